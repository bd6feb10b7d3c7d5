/*
 * Shows a floating button image that the user can drag within its parent and that acts as a
 * launcher when tapped. Touch events drive the whole cycle: a press records the start point and
 * swaps in the pressed drawable, each move shifts the view by the finger's delta, and the release
 * snaps it to the nearer side edge or handles a tap. The edges computed during a drag are kept in
 * the public my* fields, and onLayout reads them back and turns them into RelativeLayout margins.
 * A tap reads a stored result code and message from LocalDataUtile and either opens SpeechActivity
 * or shows a dialog.
 */
package com.rentedex.speech.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentedex.cmp.R;
import com.rentedex.cmp.manager.xiaozi.SpeechRobotSettingManager;
import com.rentedex.cmp.plugins.xunfei.entity.SpeechRobotSettingEntity;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.speech.SpeechActivity;
import com.rentedex.speech.model.myserver.SpeechOffTimeBrodcast;

/**
 * It must sit inside a ViewGroup whose layout params are RelativeLayout.LayoutParams, because both
 * onTouchEvent and onLayout cast to those types.
 */
public class MoveImageView extends ImageView {

    private static final String TAG = "WatermarkImageView";

    private WindowManager mWMManager= null;
    /**
     * Raw screen coordinates of the press, kept unchanged until release so the total travel can be
     * measured.
     */
    private float x,y;
    /**
     * Raw coordinates of the last handled event, updated after every move so each move applies
     * only the new delta.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Travel in pixels below which a release counts as a tap rather than a drag.
     */
    private int controlledSpace = 20;
    private OnClickListener mClickListener;
    int bott = 0;
    /**
     * Distance from the parent's bottom edge to the bottom of the screen, used to turn mybottom
     * into a bottom margin.
     */
    int tobottom = 0;
    /**
     * Edges of the view's current position in parent coordinates, written during drags and read by
     * onLayout instead of the edges the framework passes in.
     */
    public int myleft;
    public int mytop;
    public int myright;
    public int mybottom;
    /**
     * Stays true until the first move or release, so the margins are left alone until the user has
     * touched the view.
     */
    public boolean isfirst = true;
    Context mContext;
    /**
     * Every constructor sets mContext, mWMManager and the screen size before init().
     */
    public MoveImageView(Context context) {
        super(context);
        mContext = context;
        mWMManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // init needs the context from the super call, so it runs last and may hide the view
        // straight away.
        init();
    }

    public MoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mWMManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        /**屏幕宽度（像素）*/
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        /**屏幕高度（像素）*/
        screenHeight = dm.heightPixels;
        init();
    }

    public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mWMManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        init();
    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Swaps in the pressed image; ACTION_UP restores the default image on both the tap
                // and the drag path.
                setImageResource(R.drawable.speech_robort_click);

                x = event.getRawX();
                y = event.getRawY();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta since the previous event, not since the press, because lastX and lastY
                // advance on every move.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                isfirst = false;
                myleft = getLeft() + dx;
                mytop = getTop() + dy;
                myright = getRight() + dx;
                mybottom = getBottom() + dy;
                // Clamped horizontally to the screen width and vertically to the parent height,
                // keeping the size unchanged: with screenWidth 1080 and width 100, a left of 1010
                // gives a right of 1110, so right becomes 1080 and left becomes 980.
                if(myleft<0){
                    myleft = 0;
                    myright = myleft + this.getWidth();
                }
                if(myright>screenWidth){
                    myright = screenWidth;
                    myleft = myright - this.getWidth();
                }
                if(mytop<0) {
                    mytop = 0;
                    mybottom = mytop + this.getHeight();
                }
                ViewGroup parent = (ViewGroup) getParent();
                bott = parent.getHeight();
                tobottom = screenHeight - parent.getBottom();
                if (mybottom > bott) {
                    mybottom = bott;
                    mytop = mybottom - this.getHeight();
                }
                // Places the view at once; onLayout later receives these same edges through the
                // fields.
                layout(myleft, mytop, myright, mybottom);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                break;
            case MotionEvent.ACTION_UP:
                isfirst = false;
                dx = (int) event.getRawX() - lastX;
                dy = (int) event.getRawY() - lastY;
                parent = (ViewGroup) getParent();
                bott = parent.getHeight();
                tobottom = screenHeight - parent.getBottom();

                myleft = getLeft() + dx;
                mytop = getTop() + dy;
                myright = getRight() + dx;
                mybottom = getBottom() + dy;
                // Snaps to the nearer side: with screenWidth 1080 and width 100, left 300 gives 0
                // to 100, and left 700 fails this test but passes the next one, giving 980 to
                // 1080.
                if (myleft < screenWidth / 2) {
                    myleft = 0;
                    myright = myleft + this.getWidth();

                }
                if (myright > screenWidth / 2) {
                    myright = screenWidth;
                    myleft = myright - this.getWidth();
                }
                if (mytop < 0) {
                    mytop = 0;
                    mybottom = mytop + this.getHeight();

                }
                // The bottom limit is the parent's height, not the screen, so the view cannot
                // leave its container.
                if (mybottom > bott) {
                    mybottom = bott;
                    mytop = mybottom - this.getHeight();
                }



                // Barely moved: treat as a tap
                if(Math.abs(x-lastX)<controlledSpace&&Math.abs(y-lastY)<controlledSpace)
                {
                    // Stays 44004 when the stored code cannot be parsed, including when no value
                    // is stored, because Integer.valueOf throws NumberFormatException for null.
                    int code = 44004;
                    String message = "";

                    // The tap measures x and y against the position of the last move, not the
                    // release point, so a drag that ends where it began can still count as a tap.
                    final String codes = LocalDataUtile.getDataForKey("speesh_n");
                    message = LocalDataUtile.getDataForKey("speesh_meesage_n");
                    AlertDialog.Builder build = new AlertDialog.Builder(mContext, 3);
                    build.setMessage(message);
                    build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        }
                    });
                    try {
                        code = Integer.valueOf(codes);
                   } catch (NumberFormatException e) {
                       e.printStackTrace();
                         }
                    // A missing message gets a general fallback, and code 44004 gets its own text.
                    if (message == null) {
                       message = "未知错误";
                        if (code == 44004) {
                             message = "没有小致插件";
                               }
                       }
                   build.setMessage(message);
                    // Only 200 and 44002 open the speech screen and 44001 does nothing, while
                    // every other code, listed or not, shows the dialog.
                    switch (code) {
                       case 200:
                           case 44002:

                               // Broadcasts SPEECH_OFF with isshow false before the activity is
                               // started.
                               Intent mIntent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
                               mIntent.putExtra("isshow",false);
                               mContext.sendBroadcast(mIntent);
                                     Intent intent = new Intent(mContext, SpeechActivity.class);
                               // REORDER_TO_FRONT moves an existing SpeechActivity to the top
                               // instead of stacking another one.
                               intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                               mContext.startActivity(intent);
                               break;
                           case 44001:
                               break;
                           case 44003:
                            build.show();
                                         break;
                           case 44004:
                            build.show();
                               break;
                           case 44005:
                            build.show();
                               break;
                           case 500002:
                            build.show();
                               break;
                           case -3003:
                             build.show();
                               break;
                           default:
                            build.show();
                               break;
                       }

                }else {
                    // A drag commits the snapped edges; a tap keeps the position reached during
                    // the moves.
                    layout(myleft, mytop, myright, mybottom);
                }
                setImageResource(R.drawable.speech_robort_default);
                break;
        }
        // Every event is consumed, so the view keeps receiving the move and up events that follow
        // a press.
        return true;
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Passes the stored edges, so a relayout of the parent keeps the dragged position rather
        // than the one the parent computed.
        super.onLayout(changed, myleft, mytop, myright, mybottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if(!isfirst){
            // Turns the edges into margins from the bottom and right: with screenHeight 1920,
            // mybottom 1500 and tobottom 100, bottomMargin is 320.
            layoutParams.bottomMargin = screenHeight - mybottom - tobottom;
            layoutParams.rightMargin = screenWidth - myright;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public OnClickListener getmClickListener() {
        return mClickListener;
    }

    public void setmClickListener(OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    private void init() {
        // The view is visible only when a setting exists and both its flags are on; a null setting
        // hides it.
        SpeechRobotSettingEntity speechRobotSetting = SpeechRobotSettingManager.getSpeechRobotSetting();
        if (speechRobotSetting == null) {
            this.setVisibility(View.GONE);
        } else {
            if (speechRobotSetting.isOnOff() && speechRobotSetting.isOnShow()) {
                this.setVisibility(View.VISIBLE);
            } else
                this.setVisibility(View.GONE);
        }
    }

    /**屏幕宽度（像素）*/
    private int screenWidth;
    /**屏幕高度（像素）*/
    private int screenHeight;
}
