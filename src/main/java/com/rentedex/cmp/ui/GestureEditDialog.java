/*
 * Dialog that sets a gesture password in two passes: the user draws a pattern whose code has at
 * least four characters, then draws it again to confirm. Each finished drawing comes back through
 * GestureContentView's callback. That callback keeps the first code in mFirstPassword and uses
 * mIsFirstInput to tell setup from confirmation, and the reset text sends the user back to the
 * first pass. Every outcome (confirmed pattern, skip or back) goes to
 * GestureEditResultCallback.success as a typed GestureEditResult, and autoHide decides whether the
 * dialog then dismisses itself. setGestureEditResultCallback must be called before the user can
 * reach any of these, since the callback is invoked without a null check.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.gesture.widget.GestureContentView;
import com.rentedex.cmp.plugins.gesture.widget.GestureDrawline;
import com.rentedex.cmp.plugins.gesture.widget.LockIndicator;

public class GestureEditDialog extends Dialog implements View.OnClickListener {

    private Button passBy;
    private ImageView imgBack;
    private TextView mTextTip;//头部信息提示区，显示手势绘制错误信息
    private FrameLayout mGestureContainer;//手势容器
    private GestureContentView mGestureContentView;//手势组件view
    private TextView mTextReset;//重置按钮
    private boolean mIsFirstInput = true;//首次进入设置窗口标记
    private String mFirstPassword = null;//第一次输入手势密码
    private LockIndicator mLockIndicator;//手势锁屏指示重置控件
    private View mainView;
    private LayoutInflater inflater;
    private View rlProg;

    private boolean isShowLeftArrow;
    private boolean autoHide;
    private String username;

    private GestureEditResultCallback gestureEditResultCallback;

    /**
     * context must be an Activity because it is cast for setOwnerActivity; any other Context
     * throws ClassCastException. setUpViews runs after setContentView because the dialog's
     * findViewById searches the content view set there.
     */
    public GestureEditDialog(Context context,boolean isShowLeftArrow, boolean autoHide, String username){
        super(context, R.style.style_gesture_dialog);
        this.setOwnerActivity((Activity) context);
        this.isShowLeftArrow = isShowLeftArrow;
        this.autoHide = autoHide;
        this.username = username;
        mainView = LayoutInflater.from(context).inflate(R.layout.activity_gesture_edit, null);
        setContentView(mainView);
        setUpViews();
        setUpListeners();
    }

    public void setGestureEditResultCallback(GestureEditResultCallback fGestureEditResultCallback) {
        this.gestureEditResultCallback = fGestureEditResultCallback;
    }

    private void setUpViews() {
        rlProg = findViewById(R.id.rl_gesture_edit_progess);
        // 拦截进度遮罩上的点击
        rlProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        passBy = (Button) findViewById(R.id.passBy);
        imgBack = (ImageView) findViewById(R.id.img_back);
        // Only one of the back arrow and the skip button is visible. Both get listeners, but an
        // invisible view receives no touches, so only the shown one can report.
        if (isShowLeftArrow) {
            imgBack.setVisibility(View.VISIBLE);
            passBy.setVisibility(View.INVISIBLE);
        } else {
            imgBack.setVisibility(View.INVISIBLE);
            passBy.setVisibility(View.VISIBLE);
        }
        passBy.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        mTextReset = (TextView) findViewById(R.id.text_reset);
        mTextReset.setClickable(false);
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        // 初始化一个显示各个点的viewGroup
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        // 初始化一个GestureContentView
        mGestureContentView = new GestureContentView(getContext(), false, username, "", new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {
                // A code that is too short shows the tip in red and clears the drawing at once.
                // mIsFirstInput is left alone, so the user stays on the same pass.
                if (!isInputPassValidate(inputCode)) {
                    mTextTip.setTextColor(Color.rgb(255, 96, 96));
                    mTextTip.setText(getContext().getString(R.string.set_gesture_tip));
                    mGestureContentView.clearDrawlineState(0L);
                } else {
                    // First pass: keep the code, show it on the lock indicator, enable reset and
                    // prompt in grey for a repeat.
                    if (mIsFirstInput) {
                        mFirstPassword = inputCode;
                        updateCodeList(inputCode);
                        mGestureContentView.clearDrawlineState(0L);
                        mTextReset.setClickable(true);
                        mTextReset.setText(getContext().getString(R.string.reset_gesture_code));
                        mTextTip.setTextColor(Color.rgb(153, 153, 153));
                        mTextTip.setText(getContext().getString(R.string.set_getsture_pattern_repeat));
                    } else {
                        // Confirmation. A match shows the progress overlay, which swallows clicks,
                        // and reports OK with the code. A mismatch shakes the red tip and clears
                        // with 1300L instead of 0L. mFirstPassword is kept, so the next attempt is
                        // compared to it again.
                        if (inputCode.equals(mFirstPassword)) {
                            mGestureContentView.clearDrawlineState(0L);
                            rlProg.setVisibility(View.VISIBLE);
                            GestureEditResult gestureEditResult = new GestureEditResult();
                            gestureEditResult.setType(GestureEditResult.C_iGestureEditResult_OK);
                            gestureEditResult.setResult(inputCode);
                            gestureEditResultCallback.success(gestureEditResult);
                            if (autoHide) {
                                dismiss();
                            }
                        } else {
                            mTextTip.setTextColor(Color.rgb(255, 96, 96));
                            mTextTip.setText(getContext().getResources().getString(R.string.set_gesture_fial_tip));
                            Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                            mTextTip.startAnimation(shakeAnimation);
                            mGestureContentView.clearDrawlineState(1300L);
                        }
                    }
                    // Set after every valid code, so all later valid drawings count as
                    // confirmations until reset sets the flag back to true.
                    mIsFirstInput = false;
                }
            }

            @Override
            public void checkedFail(String password) {

            }

            @Override
            public void checkedSuccess() {

            }
        });
        // 设置手势解锁显示到控件中
        mGestureContentView.setParentView(mGestureContainer);
        // Starts the indicator with an empty path.
        updateCodeList("");
    }

    private void setUpListeners() {
        mTextReset.setOnClickListener(this);
    }

    private void updateCodeList(String inputCode) {
        // 更新选择的图案
        mLockIndicator.setPath(inputCode);
    }

    @Override
    public void onClick(View v) {
        // Skip and back report Skip and Cancel with a null result string. Reset only resets the
        // flag, the indicator and the tip. mFirstPassword keeps its old value until the next
        // first-pass drawing overwrites it.
        switch (v.getId()) {
            // 点击跳过
            case R.id.passBy:
                // Reported through success too; the type field tells the outcomes apart.
                GestureEditResult gestureEditResult = new GestureEditResult();
                gestureEditResult.setType(GestureEditResult.C_iGestureEditResult_Skip);
                gestureEditResultCallback.success(gestureEditResult);
                if (autoHide) {
                    dismiss();
                }
                break;
            // 点击返回
            case R.id.img_back:
                GestureEditResult gestureEditResult1 = new GestureEditResult();
                gestureEditResult1.setType(GestureEditResult.C_iGestureEditResult_Cancel);
                gestureEditResultCallback.success(gestureEditResult1);
                if (autoHide) {
                    dismiss();
                }
                break;
            // 重新绘制
            case R.id.text_reset:
                mIsFirstInput = true;
                updateCodeList("");
                mTextTip.setTextColor(Color.rgb(153, 153, 153));
                mTextTip.setText(getContext().getString(R.string.set_gesture_pattern));
                break;
            default:
                break;
        }
    }

    /**
     * <p>
     * 绘制的密码是否合法
     * </p>
     */
    private boolean isInputPassValidate(String inputPassword) {
        // For example, a code of four characters passes, while three characters, an empty string
        // or null fails.
        if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
            return false;
        } else {
            return true;
        }
    }

    public interface GestureEditResultCallback {
        void success(GestureEditResult gestureEditResult);
    }

    /**
     * Non-static inner class, so every instance needs an enclosing dialog; this dialog creates all
     * of them itself.
     */
    public class GestureEditResult {
        /**
         * Type codes: OK carries the confirmed code in result; Cancel and Skip leave result null.
         */
        public static final int C_iGestureEditResult_OK = 1;
        public static final int C_iGestureEditResult_Cancel = 2;
        public static final int C_iGestureEditResult_Skip = 3;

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

}
