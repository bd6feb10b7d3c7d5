/*
 * Dialog that checks a typed password against an expected one and counts failures per user in
 * shared preferences. newInstance puts the expected password and user name into the arguments, and
 * onCreate reads them back along with the stored failure count. A match reports the password to
 * GestureLockPlugin after one second and resets the count. A mismatch increments and saves the
 * count and shows how many tries are left; from the fifth failure on, it finishes the host
 * activity with result 2. The two static helpers read and write the count under the key userName +
 * "count".
 */
package com.rentedex.cmp.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.gesture.GestureLockPlugin;
import com.rentedex.cmp.utiles.SharedPreferencesUtils;

public class GestureDialogFragment extends DialogFragment {

    /**
     * Preferences file name used by both static count helpers, so reads and writes reach the same
     * store.
     */
    private final static String C_sPreferenceKey_M3_P = "m3_p";

    /**
     * Loaded from preferences in onCreate, so failures carry over between dialog instances and app
     * runs.
     */
    private int errorCount = 0;

    /**
     * 密码key
     */
    private static final String PASSWORD_KEY = "userPassword";
    private static final String USERNAME_KEY = "userName";

    /**
     * Extra key for the host's result; the value 2 means five or more failed attempts.
     */
    public static final String RESULT_INTENT_KEY = "gesture_edit_result";
    private String userPassword;
    private String userName;

    private Handler mHandler;

    /**
     * Keeping the values in the arguments lets onCreate find them again when the fragment is
     * recreated.
     */
    public static GestureDialogFragment newInstance(String password, String userName) {
        GestureDialogFragment myFragment = new GestureDialogFragment();

        Bundle args = new Bundle();
        args.putString(PASSWORD_KEY, password);
        args.putString(USERNAME_KEY, userName);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //用于比对的密码
        userPassword = getArguments().getString(PASSWORD_KEY);
        userName = getArguments().getString(USERNAME_KEY);
        //获取已输入错误次数
        errorCount = getErrorEnterPasswordCount(userName, getActivity());
        mHandler = new Handler();
    }

    /**
     * 创建密码验证dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.fragment_gesture_dialog, null);

        builder.setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        EditText editText = (EditText) view.findViewById(R.id.edit_password);
                        final String password = editText.getText().toString();

                        // If the password argument was null, equals returns false, so every
                        // attempt counts as a failure.
                        if (password.equals(userPassword)) {
                            Toast.makeText(getActivity(), "密码验证成功", Toast.LENGTH_SHORT).show();

                            // The plugin is notified 1000 ms later, while the count reset below
                            // happens at once.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GestureLockPlugin.setResultFormVerify(password);
                                }
                            },1000);

                            setErrorEnterPasswordCount(userName, 0, getActivity());
                        } else {
                            errorCount++;
                            //记录错误次数
                            setErrorEnterPasswordCount(userName, errorCount, getActivity());
                            // The count is saved before the check. For example, 3 failures shows 5
                            // - 3 = 2 tries left; at exactly 5 no toast appears.
                            if (errorCount != 5) {

                                Toast.makeText(getActivity(), "密码输入错误,你还可以输入" + (5 - (errorCount)) + "次", Toast.LENGTH_LONG).show();
                            }
                            // Using >= also covers a stored count already above 5: a stored 6
                            // becomes 7 and finishes at once.
                            if (errorCount >= 5) {

                                // The keyboard is hidden before the activity finishes.
                                hideSoftInput(editText);

                                Intent intent = new Intent();
                                //2代表验证密码错误超过5次
                                intent.putExtra(RESULT_INTENT_KEY, 2);
                                // The result is RESULT_OK; the host tells this lockout apart from
                                // success by the extra value 2.
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();

                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel adds no behaviour of its own; the dialog just closes.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        final AlertDialog dialog = builder.create();

        //- 定制button颜色
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(3, 122, 255));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(3, 122, 255));
            }
        });
        return dialog;
    }

    /**
     * 关闭输入框
     *
     * @param editText
     */
    private void hideSoftInput(EditText editText) {

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is hidden unless the input method is active and an EditText was given.
        if (inputManager.isActive() && editText != null) {

            inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Writes the count under userName + "count" (a null name gives "nullcount") and returns true
     * in every case.
     */
    public static boolean setErrorEnterPasswordCount(String userName, int count, Context context) {

        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context, C_sPreferenceKey_M3_P);

        sharedPreferencesUtils.putIntValue(userName + "count", count);


        return true;
    }

    /**
     * Returns 0 when no count has been stored for this user.
     */
    public static int getErrorEnterPasswordCount(String userName, Context context) {

        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context, C_sPreferenceKey_M3_P);

        return sharedPreferencesUtils.getIntValue(userName + "count", 0);
    }


}
