/*
 * Shows a gesture-unlock dialog with the user's avatar and name, checks the drawn pattern through
 * GestureContentView against the gesture password given to the constructor, and reports the
 * outcome through GestureVerifyResultCallback. The constructor inflates the layout and wires the
 * views and click listeners, so the dialog is ready as soon as it is built. The callback must be
 * set with setGestureVerifyResultCallback before a result fires. A success, running out of
 * attempts, or the other-account link each wrap a type code in a GestureVerifyResult and pass it
 * to the callback, and may also dismiss the dialog. The count of remaining attempts is held by the
 * dialog and carries across failed draws.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.gesture.GestureLockPlugin;
import com.rentedex.cmp.plugins.gesture.widget.GestureContentView;
import com.rentedex.cmp.plugins.gesture.widget.GestureDrawline;
import com.rentedex.cmp.utiles.picasso.PicassoUtils;

public class GestureVerifyDialog extends Dialog implements View.OnClickListener{
        private TextView mTextTip;
        private FrameLayout mGestureContainer;

        private boolean autoHide;
        private String username;
        private String mParamPhoneNumber;
        private String mParamPassword;
        private ImageView mImgUserLogo;
        private TextView mTextUsername;
        private GestureContentView mGestureContentView;
        private boolean isInputValidate;
        private TextView mTextForget, mTextOther;
        private String userpassword;// 登录密码
        /**
         * Attempts left before the error result. It starts at 4 and is lowered only by failed
         * draws that pass the length check.
         */
        private int count;
        private String imgUrl;

        private View rlProg;

    private View mainView;
    private GestureVerifyResultCallback gestureVerifyResultCallback;
    /**
     * gPassWord is the gesture code the drawing is compared with. fAutoHide decides whether a
     * successful check also dismisses the dialog.
     */
    public GestureVerifyDialog(Context context,String gPassWord,boolean fAutoHide,String fImageUrl,String userName,String userpassword) {
            super(context, R.style.style_gesture_dialog);
            this.username = userName;
            this.autoHide = fAutoHide;
            this.imgUrl = fImageUrl;
            this.mParamPassword = gPassWord;
            this.userpassword = userpassword;
            this.count = 4;

            // The context is cast to Activity, so a non-Activity context throws ClassCastException
            // here.
            setOwnerActivity((Activity) context);
            mainView = LayoutInflater.from(context).inflate(R.layout.activity_gesture_verify,null);
            setContentView(mainView);

            setUpViews();
            setUpListeners();

        }
    public void setGestureVerifyResultCallback(GestureVerifyResultCallback callBack){
        gestureVerifyResultCallback = callBack;
    }
        /**
         * 用户信息
         */
        private void setUpViews() {
            rlProg = findViewById(R.id.rl_gesture_v_progess);
            // The progress mask takes every click and does nothing, which blocks the views beneath
            // it while verification is in progress.
            rlProg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 遮罩不进行任何操作
                }
            });
            mImgUserLogo = (ImageView) findViewById(R.id.user_logo);
            if(imgUrl != null){
                PicassoUtils.loadWithSession(this.getContext(),imgUrl,mImgUserLogo);
            }
            mTextUsername = (TextView) findViewById(R.id.text_username);
            if(username != null){
                mTextUsername.setText(username);
            }

            mTextTip = (TextView) findViewById(R.id.text_tip);
            mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
            mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
            mTextOther = (TextView) findViewById(R.id.text_other_account);

            // 初始化一个显示各个点的viewGroup
            mGestureContentView = new GestureContentView(this.getContext(), true,username, mParamPassword, new GestureDrawline.GestureCallBack() {

                @Override
                public void onGestureCodeInput(String inputCode) {

                }

                @Override
                public void checkedSuccess() {
                    // On success the lines are cleared at once and the progress mask is shown.
                    // With no callback set, nothing else happens and the mask stays visible.
                    mGestureContentView.clearDrawlineState(0L);
                    //进行中
                    rlProg.setVisibility(View.VISIBLE);

                    if (gestureVerifyResultCallback != null){
                        if (autoHide){
                            setResult(GestureVerifyDialog.GestureVerifyResult.C_iGestureVerifyResult_OK,true);
                        } else {
                            setResult(GestureVerifyDialog.GestureVerifyResult.C_iGestureVerifyResult_OK,false);
                        }
                    }
                }

                @Override
                public void checkedFail(String password) {
                    // A draw shorter than four points is not counted as an attempt. The tip turns
                    // red, the lines clear at once and count stays unchanged.
                    if (!isInputPassValidate(password)) {
                        mTextTip.setTextColor(Color.rgb(255, 96, 96));
                        mTextTip.setText(getContext().getResources().getString(R.string.set_gesture_tip));
                        mGestureContentView.clearDrawlineState(0L);
                        isInputValidate = false;
                    } else {
                        // A 1300 ms delay keeps the wrong pattern visible for a while before it is
                        // cleared.
                        mGestureContentView.clearDrawlineState(1300L);
                        mTextTip.setVisibility(View.VISIBLE);
                        if (count <= 0) {

                            // This is reached once earlier failures have brought count down to 0.
                            // The dialog reports Error and dismisses itself.
                            setResult(GestureVerifyDialog.GestureVerifyResult.C_iGestureVerifyResult_Error,true);
                        } else {
                            Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                            mTextTip.startAnimation(shakeAnimation);
                            // The post-decrement shows the value before it is lowered. Valid
                            // failures show 4, 3, 2 and 1, leaving count at 0, so the fifth valid
                            // failure reports Error.
                            mTextTip.setText(getContext().getString(R.string.verify_fail) + (count--) + getContext().getString(R.string.verify_count));
                        }
                    }
                }
            });
            // 设置手势解锁视图的属性
            mGestureContentView.setParentView(mGestureContainer);
        }

    private void setUpListeners() {
        mTextForget.setOnClickListener(this);
        mTextOther.setOnClickListener(this);
    }

    /**
     * Masks the middle of an 11-digit number. For example, "12345678901" becomes "123****8901".
     * Any characters past index 10 are dropped. Null, empty or shorter input gives "".
     */
    private String getProtectedMobile(String phoneNumber) {
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
                StringBuilder builder = new StringBuilder();
                builder.append(phoneNumber.subSequence(0, 3))
                        .append("****")
                        .append(phoneNumber.subSequence(7, 11));
                return builder.toString();
            }
            return "";
        }

    @Override
    public void onClick(View v) {
            // The forget link hands an empty string to GestureLockPlugin and leaves the dialog
            // open. The other-account link reports Change and dismisses whatever autoHide is.
            switch (v.getId()) {
                case R.id.text_forget_gesture:// 忘记手势密码
                    if (autoHide){
                        GestureLockPlugin.setResultFormVerify("");
                    } else {
                        GestureLockPlugin.setResultFormVerify("");
                    }
                    break;
                case R.id.text_other_account:
                    if (autoHide){
                        setResult(GestureVerifyDialog.GestureVerifyResult.C_iGestureVerifyResult_Change,true);
                    } else {
                        setResult(GestureVerifyDialog.GestureVerifyResult.C_iGestureVerifyResult_Change,true);
                    }
                    break;
                default:
                    break;
            }
        }

    /**
     * The result string is left null, so receivers can rely only on the type code.
     */
    private void setResult(int type,boolean isDismiss){
            GestureVerifyDialog.GestureVerifyResult gestureVerifyResult = new GestureVerifyDialog.GestureVerifyResult();
            gestureVerifyResult.setType(type);
            gestureVerifyResultCallback.success(gestureVerifyResult);
        if (isDismiss){
            this.dismiss();
        }
    }
        public void showInputDialog() {
        }
        private boolean isInputPassValidate(String inputPassword) {
            // Four points is the minimum length of a drawn gesture that counts as a real attempt.
            return !TextUtils.isEmpty(inputPassword) && inputPassword.length() >= 4;
        }

    /**
     * The empty override keeps the back key from closing the dialog, so it leaves only through a
     * result path.
     */
    @Override
    public void onBackPressed() {
    }

    public class GestureVerifyResult{

            public static final int C_iGestureVerifyResult_OK = 1;
            public static final int C_iGestureVerifyResult_Forget = 2;
            public static final int C_iGestureVerifyResult_Error = 3;
            public static final int C_iGestureVerifyResult_Change = 4;
        private int type;
        private String result;
        public int getType() {
            return type;
        }
        public void setType(int type) {
            this.type = type;
        }
        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

    public interface GestureVerifyResultCallback{
            void success(GestureVerifyResult result);
    }
}
