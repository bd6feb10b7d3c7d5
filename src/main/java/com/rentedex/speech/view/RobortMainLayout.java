/*
 * Shows a translucent full-screen overlay holding an animated robot figure and a bottom panel with
 * a microphone bar and a content area, and drives them from callbacks of the MyContorller
 * singleton. The attribute-set constructor registers this view with the controller and installs a
 * sound listener. That listener maps numeric type codes to robot images and to the microphone,
 * waveform and offline views, always on the UI thread. initrobort must be called to build
 * anything. Its appearing-animation listener first adds the bottom panel, then fills it through
 * bottomInitView, which starts listening and the idle jump loop. Incoming view models set type to
 * 1 and flow through refreshView into a reused SendSynergyLayout, and closeDialog resets the
 * controller and stops the jump loop.
 */
package com.rentedex.speech.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.speech.SpeechActivity;
import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.controller.MyContorller;
import com.rentedex.speech.model.bean.BaseViewModel;
import com.rentedex.speech.model.bean.ReciveFormController;
import com.rentedex.speech.model.myinterface.ReciveTypeInterface;
import com.rentedex.speech.model.myinterface.SoundSizeInterface;

import org.json.JSONObject;

/**
 * Implements ReciveTypeInterface so the controller can push view models, close requests and web
 * actions to this view.
 */
public class RobortMainLayout extends RelativeLayout implements ReciveTypeInterface {
    private static String TAG = RobortMainLayout.class.getSimpleName();

    ReciveStepInterface reciveStepInterface;
    /**
     * Receives "unline" when a type-4 sound event arrives and "close" two seconds after a
     * close-dialog view model. MyOnclick calls it directly, so it must be set before either can
     * happen.
     */
    MyOnclickLisener myOnclickLisener;

    //小致就在我身边虚拟机器人部分
    public static int swidth, sheight;

    //底部内容
    public LinearLayout bottomlayout, microphonelayout, contentlyout;
    ImageView ivmicrophone, ivwave;
    SiriView ivsound;
    TextView unline;//断网按钮

    //动画部分
    LayoutTransition layoutTransition = new LayoutTransition();
    /**
     * Applied to bottomlayout so its content area and microphone bar slide in. layoutTransition
     * animates this layout's own children.
     */
    LayoutTransition bottomTransition = new LayoutTransition();
    ObjectAnimator addAnimator, bottomaddAnimator;
    /**
     * anim is the current jump animation, kept so stopjump can halt it. wavewanim stays null until
     * startwave first runs, which is why callers test it before calling stopwave.
     */
    AnimationDrawable anim, wavewanim;

    //滑动部分
    int toY = 0;

    //释放底部界面
    private boolean addcontent = true;

    WindowManager wm;
    /**
     * Overwritten in the two-argument constructor. The other constructors keep the value from
     * getContext().
     */
    Context mContext = getContext();
    private float bottomhei = 0;

    //自动跳动的handler
    Handler jumphandler, jumphandertwo;
    Runnable jumprunn, jumprunntwo;
    /**
     * isjump gates the idle jump animation. isfly is true while the robot's flight animation runs,
     * so the jump runnable leaves the body image alone.
     */
    boolean isjump = true, isfly = false, iswave = true;
    View flyrobort;
    TextView robortflyunline;
    /**
     * Starting translation of the robot, captured right after inflation. The flight animation
     * rises from it to -200 px and returns to it.
     */
    float curTranslationY;
    ImageView robortbody, robortcloud;
    int robortbodyhei;
    /**
     * Created on the first refresh with a non-zero type and reused afterwards. closeDialog nulls
     * it so the next session builds a fresh one.
     */
    public SendSynergyLayout SynergyLayout;

    //开始类型为开始
    int type = 0;

    //自己的控制器
    MyContorller myContorller;


    /**
     * Leaves the controller unregistered. Only the attribute-set constructor connects this view to
     * MyContorller and reads the screen size.
     */
    public RobortMainLayout(Context context) {
        super(context);
    }


    public RobortMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Registers this view as the controller's receiver for view models, close requests and URL
        // actions.
        myContorller = MyContorller.getInstance(mContext);
        myContorller.setReciveTypeInterface(this);
        // Sound events carry a type code and are converted to view changes on the UI thread. size
        // is read only for type 2 and error only for type 4.
        myContorller.setSoundSizeInterface(new SoundSizeInterface() {
            @Override
            public void soundzise(final int size, final int type, final JSONObject error) {
                ((SpeechActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both views are created in bottomInitView, so an event that arrives
                        // before the bottom panel is built is dropped.
                        if (ivmicrophone != null && ivsound != null) {
                            // Type 1 is the idle state: the jump stops, the offline labels hide,
                            // the microphone button replaces the sound view and the body shows the
                            // not-activated image.
                            if (type == 1) {

                                stopjump();
                                unline.setVisibility(View.GONE);
                                robortflyunline.setVisibility(View.GONE);
                                ivmicrophone.setVisibility(View.VISIBLE);
                                ivsound.setVisibility(View.GONE);
                                robortbody.setImageResource(R.drawable.speech_iv_robort_not_activation);

                                if (wavewanim != null) {
                                    stopwave();
                                }
                            } else {
                                // Type 2 means listening with a volume level. The sound view draws
                                // size around half its height; for example, a 200 px tall view
                                // gets starY 100, because the integer division happens before
                                // widening to float. isjump is re-enabled.
                                if (type == 2) {
                                    unline.setVisibility(View.GONE);
                                    robortflyunline.setVisibility(View.GONE);
                                    ivmicrophone.setVisibility(View.GONE);
                                    ivsound.setVisibility(View.VISIBLE);
                                    robortbody.setImageResource(R.drawable.speech_iv_robort_activation);
                                    float starY = ivsound.getHeight() / 2;
                                    ivsound.go(size, starY);
                                    isjump = true;

                                    if (wavewanim != null) {
                                        stopwave();
                                    }
                                } else if (type == 3) {
                                    // Type 3 is the thinking state: startwave hides both the
                                    // microphone and the sound view behind the wave frame
                                    // animation.
                                    stopjump();
                                    unline.setVisibility(View.GONE);
                                    robortflyunline.setVisibility(View.GONE);
                                    robortbody.setImageResource(R.drawable.speech_iv_robort_think);
                                    startwave();
                                } else if (type == 4) {
                                    // Type 4 shows the exception image and passes "unline" with
                                    // the error JSON to the click listener. The bottom offline
                                    // label's visibility is not changed here.
                                    stopjump();
                                    if (wavewanim != null) {
                                        stopwave();
                                    }
                                    ivmicrophone.setVisibility(View.VISIBLE);
                                    ivsound.setVisibility(View.GONE);

                                    new MyOnclick("unline", error);
                                    robortflyunline.setVisibility(View.GONE);
                                    robortbody.setImageResource(R.drawable.speech_iv_robort_exception);
                                } else if (type == 5) {
                                    // Type 5 shows the question image with the microphone button
                                    // available.
                                    stopjump();
                                    if (wavewanim != null) {
                                        stopwave();
                                    }
                                    unline.setVisibility(View.GONE);
                                    ivmicrophone.setVisibility(View.VISIBLE);
                                    ivsound.setVisibility(View.GONE);
                                    robortflyunline.setVisibility(View.GONE);
                                    robortbody.setImageResource(R.drawable.speech_iv_robort_question);
                                } else if (type == 6) {
                                    // Type 6 leaves the same view state as type 1.
                                    stopjump();
                                    if (wavewanim != null) {
                                        stopwave();
                                    }
                                    unline.setVisibility(View.GONE);
                                    robortflyunline.setVisibility(View.GONE);
                                    ivmicrophone.setVisibility(View.VISIBLE);
                                    ivsound.setVisibility(View.GONE);
                                    robortbody.setImageResource(R.drawable.speech_iv_robort_not_activation);
                                } else if (type == 7) {
                                    // Type 7 shows the exception image like type 4, but hides both
                                    // offline labels and does not notify the listener.
                                    if (wavewanim != null) {
                                        stopwave();
                                    }
                                    stopjump();
                                    ivmicrophone.setVisibility(View.VISIBLE);
                                    ivsound.setVisibility(View.GONE);
                                    unline.setVisibility(View.GONE);
                                    robortflyunline.setVisibility(View.GONE);
                                    robortbody.setImageResource(R.drawable.speech_iv_robort_exception);
                                }
                            }
                        }
                    }
                });
            }
        });
        this.setBackgroundColor(mContext.getResources().getColor(R.color.speech_black));
        // An alpha of 100 out of 255 makes the black backdrop about 39% opaque.
        this.getBackground().setAlpha(100);
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Static, so these values are shared by every instance. sheight sets the slide-in offsets
        // and the bottom panel height.
        swidth = wm.getDefaultDisplay().getWidth();
        sheight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Like the one-argument constructor, this does not register with the controller or read the
     * screen size.
     */
    public RobortMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resets to type 0, so refreshView takes its first-awaken branch, which does not read the
     * model built here.
     */
    public void setfirst() {
        type = 0;
        BaseViewModel viewModel = new BaseViewModel();
        viewModel.setWord("");
        viewModel.setAppending(false);
        viewModel.setIsPerson(true);
        viewModel.setNodeType(EngineToDo.FIRST_NOTE);
        refreshView(viewModel);
    }

    /**
     * Builds the robot figure and arms the appearing transition. The bottom panel, listening and
     * the jump loop all start from this transition's listener, so nothing works until this runs.
     */
    public void initrobort() {
        toY = 50;
        // New children slide up from sheight pixels below their place to 0; on a 1920 px screen
        // they start 1920 px lower. The duration reuses the transition's default appearing
        // duration.
        addAnimator = ObjectAnimator.ofFloat(null, "translationY", sheight, 0).setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
        layoutTransition.setAnimator(LayoutTransition.APPEARING, addAnimator);
        this.setLayoutTransition(layoutTransition);
        addAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs at the start of each appearing animation.
                robortbodyhei = robortbody.getHeight() / 2;
                if (bottomlayout != null) {
                    // On the first start bottomlayout is null, so addbottom below adds it. Once
                    // bottomlayout exists, every start of this animator calls bottomInitView, and
                    // addcontent stays false so addbottom never runs again.
                    bottomInitView(robortbodyhei);
                    addcontent = false;
                }
                if (addcontent) {
                    addbottom();
                    addcontent = false;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the cloud once the panel has been added. It is shown again only during a
                // flight.
                if (!addcontent) {
                    robortcloud.setVisibility(View.INVISIBLE);
                    robortcloud.setFocusable(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Fills the whole layout, and its three views are looked up before adding so later code
        // can reach them.
        flyrobort = View.inflate(mContext, R.layout.speech_layout_fly, null);
        LayoutParams flyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flyParams.addRule(CENTER_IN_PARENT);
        flyrobort.setLayoutParams(flyParams);
        robortflyunline = (TextView) flyrobort.findViewById(R.id.tv_fly_unline);
        robortbody = (ImageView) flyrobort.findViewById(R.id.iv_robort_body);
        robortcloud = (ImageView) flyrobort.findViewById(R.id.iv_robort_cloud);
        addView(flyrobort);

        curTranslationY = robortbody.getTranslationY();
        // Tapping the body makes the robot fly: it shows the hearing image and sets isfly so the
        // jump loop pauses its animation.
        robortbody.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                robortbody.setImageResource(R.drawable.speech_iv_robort_hear);
                isfly = true;
                // Moves the whole flying view, not just the body, to 200 px above its start.
                final ObjectAnimator Animatorup = ObjectAnimator.ofFloat(flyrobort, "translationY", curTranslationY, -200);

                Animatorup.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Disabling clicks during the flight stops a second tap from starting an
                        // overlapping animation set.
                        robortbody.setClickable(false);
                        robortcloud.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        robortcloud.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                final ObjectAnimator Animatordown = ObjectAnimator.ofFloat(flyrobort, "translationY", -200, curTranslationY);
                Animatordown.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        robortcloud.setVisibility(View.INVISIBLE);
                        robortcloud.setFocusable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the end of the descent restores clicks, the activated image and
                        // isfly.
                        robortbody.setClickable(true);
                        robortbody.setImageResource(R.drawable.speech_iv_robort_activation);
                        isfly = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                AnimatorSet animatorSet = new AnimatorSet();
                // The descent waits for the rise to finish.
                animatorSet.play(Animatordown).after(Animatorup);
                // Applies to each child animator, so the rise and the descent take 500 ms each, 1
                // s in total.
                animatorSet.setDuration(500);
                animatorSet.start();
            }
        });
    }


    //单独的底部内容
    private void addbottom() {
        // Adds an empty, transparent vertical panel at the bottom. Adding it triggers the
        // appearing transition that leads to bottomInitView.
        bottomlayout = new LinearLayout(mContext);
        // Integer division comes first: 1920 / 20 * 11 = 96 * 11 = 1056 px, about 55% of the
        // screen.
        LayoutParams bottomparms = new LayoutParams(LayoutParams.MATCH_PARENT, sheight / 20 * 11);
        bottomparms.addRule(ALIGN_PARENT_BOTTOM);
        bottomlayout.setLayoutParams(bottomparms);
        bottomlayout.setBackgroundColor(mContext.getResources().getColor(R.color.speech_back));
        bottomlayout.setGravity(Gravity.CENTER);
        // Only the panel's children are visible, not its own background.
        bottomlayout.getBackground().setAlpha(0);
        bottomlayout.setOrientation(LinearLayout.VERTICAL);

        addView(bottomlayout);
    }


    /**
     * Fills the bottom panel with the content area and the microphone bar, wires their touch
     * handlers, shows the first-awaken content, starts listening and starts the jump loop.
     */
    public void bottomInitView(final int top) {
        //内容的动画
        bottomlayout.setLayoutTransition(bottomTransition);
        // Bottom-panel children start sheight / 2 + 100 px lower; for sheight 1920 that is 1060
        // px. They use the same duration as the main transition.
        bottomaddAnimator = ObjectAnimator.ofFloat(null, "translationY", (sheight / 2) + 100, 0).setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
        bottomTransition.setAnimator(LayoutTransition.APPEARING, bottomaddAnimator);
        bottomaddAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //主要结构
        contentlyout = new LinearLayout(mContext);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        contentlyout.setLayoutParams(contentParams);
        contentlyout.setBackgroundResource(R.drawable.speech_iv_main_back);
        contentlyout.setAlpha(1);
        bottomlayout.addView(contentlyout);

        //底部的语音导航
        microphonelayout = (LinearLayout) View.inflate(mContext, R.layout.speech_layout_microphone, null);
        microphonelayout.setAlpha(1);
        unline = (TextView) microphonelayout.findViewById(R.id.tv_unline);
        ivmicrophone = (ImageView) microphonelayout.findViewById(R.id.btn_microphone);
        ivwave = (ImageView) microphonelayout.findViewById(R.id.iv_wave);

        // Shown while listening, in place of the microphone button.
        ivsound = (SiriView) microphonelayout.findViewById(R.id.iv_sound);
        bottomlayout.addView(microphonelayout);

        // A manual microphone tap re-enables jumping, swaps in the sound view and starts listening
        // with false, unlike the automatic start below.
        ivmicrophone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isjump = true;
                ivmicrophone.setVisibility(View.GONE);
                ivsound.setVisibility(View.VISIBLE);
                //语音监听开启
                myContorller.startListener(false);
            }
        });
        // Only swaps the pressed and released images. Returning false lets the click listener
        // above still receive the tap.
        ivmicrophone.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ivmicrophone.setImageResource(R.drawable.speech_microphone);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        ivmicrophone.setImageResource(R.drawable.speech_microphone_click);
                        break;
                }
                return false;
            }
        });
        // Tapping the sound view stops listening and brings back the microphone button.
        ivsound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ivmicrophone.setVisibility(View.VISIBLE);
                ivsound.setVisibility(View.GONE);
                //语音监听关闭
                myContorller.stopListener(false);
            }
        });

        // contentlyout must already exist because refreshView's type-0 branch clears it and adds
        // to it.
        setfirst();
        //开始动画开始语音监听
        myContorller.startListener(true);
        //控制麦和波形的状态
        ivmicrophone.setVisibility(View.VISIBLE);
        // The automatic start leaves the microphone button showing until a type-2 sound event
        // switches to the sound view.
        ivsound.setVisibility(View.GONE);
        // Starts the idle jump loop. It keeps rescheduling itself until closeDialog removes its
        // callbacks.
        jump();
    }


    public void initDate() {
    }


    //触摸屏幕
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bottomlayout != null) {
            bottomhei = bottomlayout.getTop();
        } else {
            bottomhei = 30;
        }
        float startx = event.getRawX();
        float starty = event.getRawY();
        float toTop = starty - SpeechActivity.getStatusBarHeight(mContext) - SpeechActivity.totop;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getRawX();
                event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float upx = event.getRawX();
                float upy = event.getRawY();
                if (startx == upx && starty == upy && toTop < bottomhei) {
                }
                break;
        }
        // Every touch on this layout is consumed here and not passed back to parent views.
        return true;
    }

    //刷新UI
    public void refreshView(BaseViewModel viewModel) {
        BaseViewModel my = viewModel;
        // Type 0 shows the first-awaken screen. Any other value, which getMesToRefresh sets to 1,
        // routes the model into the synergy layout.
        switch (type) {
            case 0:
                contentlyout.removeAllViews();
                contentlyout.setGravity(Gravity.CENTER);
                // Replaces whatever the content area held with a fresh FirstAwakenLayout on a
                // speech_back background.
                LinearLayout linearLayout = new FirstAwakenLayout(mContext, "");
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.speech_back));
                contentlyout.addView(linearLayout);
                break;
            default:
                // The content area is cleared only when the synergy layout is first created. Later
                // models are handed to the existing instance.
                if (SynergyLayout == null) {
                    contentlyout.removeAllViews();
                    SynergyLayout = new SendSynergyLayout(mContext, bottomlayout);
                    LayoutParams SynergyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    SynergyLayout.setLayoutParams(SynergyParams);
                    SynergyLayout.setOrientation(LinearLayout.VERTICAL);
                    contentlyout.addView(SynergyLayout);
                }
                SynergyLayout.initData(my);
                // When the model asks to close the dialog, the close request is delayed so the
                // last message stays visible. The request is posted with a 2 s delay so the UI
                // thread stays free meanwhile.
                if (EngineToDo.CLOSEDIALOG.equals(viewModel.getNodeType())) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Creating MyOnclick sends "close" with no error to the click
                            // listener.
                            new MyOnclick("close", null);
                        }
                    }, 2000);
                }
                break;
        }
    }

    //空间二次销毁
    public boolean activityFinish() {
        //关闭语音识别
        myContorller.stopListener(false);
        // Stops recognition and returns the controller's hasSence result to the caller.
        return myContorller.hasSence();
    }

    //关闭弹窗
    @Override
    public void closeDialog(final CloseRobotEvent callbackEvent) {
        // Listening stops before any decision, so the dialog is not shown over an active
        // recognizer.
        myContorller.stopListener(false);
        if (myContorller.hasSence()) {
            // The confirmation dialog appears only when the controller reports hasSence. Otherwise
            // the session is torn down immediately in the else branch.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("提示");
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Cancel keeps the session but leaves listening stopped, and passes
                            // the choice back through cancel().
                            myContorller.stopListener(false);
                            if (callbackEvent != null) {
                                callbackEvent.cancel();
                            }
                        }
                    });
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Confirm resets the controller, drops the synergy layout and stops
                            // the jump loop before reporting close().
                            myContorller.reset();
                            SynergyLayout = null;
                            stopjump();
                            // Removing both pending runnables ends the jump loop, since each run
                            // reschedules the other.
                            jumphandler.removeCallbacks(jumprunn);
                            jumphandertwo.removeCallbacks(jumprunntwo);
                            if (callbackEvent != null) {
                                callbackEvent.close();
                            }
                        }
                    });
            builder.setMessage("您是否确定退出小致？");
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {

            // Same teardown as confirming the dialog. The handler checks cover a session whose
            // jump loop never started.
            myContorller.reset();
            SynergyLayout = null;
            stopjump();
            if (jumphandler != null) {
                jumphandler.removeCallbacks(jumprunn);
            }
            if (jumphandertwo != null) {
                jumphandertwo.removeCallbacks(jumprunntwo);
            }
            if (callbackEvent != null) {
                callbackEvent.close();
            }
        }
    }

    //接收数据
    @Override
    public void getMesToRefresh(final BaseViewModel viewModel) {
        ((SpeechActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting type to 1 makes this and every later refresh use the synergy branch
                // until setfirst resets it.
                type = 1;
                refreshView(viewModel);
            }
        });
    }

    //加载网页
    @Override
    public void loadUrl(final ReciveFormController.NetAction action) {
        // Posted through the view's handler so the activity starts from the UI thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(mContext, WebViewActivity.class);
                intent.putExtra("isH5", true);
                // Fills the placeholders from the action's params, each cast to String; for
                // example, "q=$subject&c=$content" with subject "a" and content "b" becomes
                // "q=a&c=b".
                intent.putExtra("url", action.getUrl().replace("$subject", (String) action.getParams().get("subject"))
                        .replace("$content", (String) action.getParams().get("content"))
                        .replace("$members", (String) action.getParams().get("members")));
                // Needed because the activity may be started from a context that is not an
                // activity task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Schedules one jump cycle. jumprunn runs after 500 ms, then jumprunntwo runs after another
     * 600 ms and calls jump again, so one cycle takes about 1.1 s. Each runnable is created only
     * once.
     */
    private void jump() {
        if (jumphandler == null)
            jumphandler = getHandler();
        if (jumphandertwo == null)
            jumphandertwo = getHandler();
        if (jumprunntwo == null) {
            jumprunntwo = new Runnable() {
                @Override
                public void run() {
                    jump();
                }
            };
        }
        if (jumprunn == null) {
            jumprunn = new Runnable() {
                @Override
                public void run() {
                    // The loop keeps running while jumping is disabled; only the animation is
                    // skipped when flying or when isjump is false.
                    if (!isfly && isjump) {
                        robortbody.setImageResource(R.drawable.speech_animation_jump);
                        anim = (AnimationDrawable) robortbody.getDrawable();
                        if (anim != null) {
                            // One-shot, so each cycle plays the jump once rather than looping it.
                            anim.setOneShot(true);
                            anim.start();
                        }
                    }
                    jumphandertwo.postDelayed(jumprunntwo, 600);
                }
            };
        }
        if (jumphandler != null) {
            jumphandler.postDelayed(jumprunn, 500);
        }
    }

    /**
     * Stops the current jump animation and clears isjump, but the loop keeps scheduling itself. A
     * type-2 event or a microphone tap sets isjump again.
     */
    private void stopjump() {
        if (anim != null) {
            anim.stop();
        }
        isjump = false;
    }

    /**
     * Replaces the microphone and sound views with the wave frame animation and keeps it in
     * wavewanim for stopwave.
     */
    public void startwave() {
        ivmicrophone.setVisibility(View.GONE);
        ivsound.setVisibility(View.GONE);
        ivwave.setVisibility(View.VISIBLE);
        ivwave.setImageResource(R.drawable.speech_animtion_wave);
        wavewanim = (AnimationDrawable) ivwave.getDrawable();
        wavewanim.start();
    }

    /**
     * Requires startwave to have run, since it stops wavewanim without a null check.
     */
    public void stopwave() {
        wavewanim.stop();
        ivwave.setVisibility(View.GONE);
    }



    public MyOnclickLisener getMyOnclickLisener() {
        return myOnclickLisener;
    }

    public void setMyOnclickLisener(MyOnclickLisener myOnclickLisener) {
        this.myOnclickLisener = myOnclickLisener;
    }

    public ReciveStepInterface getReciveStepInterface() {
        return reciveStepInterface;
    }

    public void setReciveStepInterface(ReciveStepInterface reciveStepInterface) {
        this.reciveStepInterface = reciveStepInterface;
    }

    /**
     * The type string is "unline" for type-4 sound errors, with their JSON, and "close" after a
     * close-dialog model, with null.
     */
    public interface MyOnclickLisener {
        public void MyOnclick(String type, JSONObject error);
    }

    /**
     * Stored through its accessors only; this class never calls it.
     */
    public interface ReciveStepInterface {
        public void recive(int step, String result);
    }

    /**
     * Passed to closeDialog: close() follows a completed teardown and cancel() follows a declined
     * confirmation.
     */
    public interface CloseRobotEvent {
        void close();

        void cancel();
    }

    /**
     * Used as a call, not an object: constructing it forwards type and error straight to
     * myOnclickLisener.
     */
    public class MyOnclick {
        public MyOnclick(String type, JSONObject error) {
            myOnclickLisener.MyOnclick(type, error);
        }
    }


}
