/*
 * Builds a full-window popup that hosts a DrawSignView between a cancel bar and a confirm bar. The
 * constructor inflates the layout, puts the drawing view's root into its content frame, routes
 * both bars to onClick and sizes the popup to the activity's visible display frame. The drawing
 * view's result callback is wrapped: it stores the path and name, tells the caller's IReturnDate,
 * then dismisses the popup. showSignPopWindow must be called afterwards to display it.
 */
package com.rentedex.cmp.plugins.signature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.signature.entity.HanderSignatureParm;

import org.json.JSONException;

/**
 * 签章弹出框.
 */
public class SignPopWindow implements View.OnClickListener{

    private Activity baseActivity;

    private LayoutInflater mInflater;

    private View v;

    private View dv;

    private TextView tvReturn;

    private TextView btnOK;
    
    private String path = "";
    
    private String signName = "";
    
    /**
     * Measured once in the constructor and used for both the popup's size and its show position.
     */
    Rect frame = new Rect(); 

    PopupWindow pop;

    DrawSignView dr;

    public SignPopWindow(Activity baseActivityy,  HanderSignatureParm hp, final DrawSignView.IReturnDate returnDate) {
        baseActivity = baseActivityy;
        mInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = mInflater.inflate(R.layout.sg_view_sign_pop, null);
        dr = new DrawSignView(this.mInflater, hp ,baseActivityy);
        dv = dr.getView();
        FrameLayout fl = (FrameLayout)v.findViewById(R.id.fl_sign_content);
        fl.addView(dv);
        tvReturn = (TextView)v.findViewById(R.id.tv_bar_cancle);
        btnOK = (TextView)v.findViewById(R.id.tv_bar_btnitem);

        tvReturn.setOnClickListener(this);
        btnOK.setOnClickListener(this);

        // The visible frame leaves out window decorations such as the status bar. For example, a
        // 1080x1920 screen with a 72-pixel bar gives top 72 and height 1848.
        baseActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int height = frame.bottom - frame.top;
        int width  = frame.right  - frame.left;

        if (dr != null) {
            pop = new PopupWindow(v, width, height, true);
            dr.setReturn(new DrawSignView.IReturnDate() {
                @Override
                public void selectDate(String path, String signName) throws JSONException {
                    SignPopWindow.this.path = path;
                    SignPopWindow.this.signName =  signName;
                    returnDate.selectDate(path, signName);
                    pop.dismiss();
                }
                
                @Override
				public void selectCancle() {
					returnDate.selectCancle();
					pop.dismiss();
				}
            });
            // The colour has zero alpha, so this background is fully transparent; it only gives
            // the popup a non-null background.
            ColorDrawable cd = new ColorDrawable(0x000000);
            pop.setBackgroundDrawable(cd);
        }
    }

    public void showSignPopWindow(View pView) {
        if (dr != null) {
            // With no gravity, frame.left and frame.top act as offsets that match the area the
            // size was measured from.
            pop.showAtLocation(pView, Gravity.NO_GRAVITY, frame.left, frame.top);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == tvReturn) {
            if (dr != null) {
                dr.cancle();
            }
        } else if (v == btnOK) {
            if (dr != null) {
                dr.confirm();
                
            }
        }

    }

}
