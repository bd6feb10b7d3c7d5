/*
 * Builds, shows and returns an AlertDialog whose buttons share one listener. That listener
 * dismisses the dialog first and then forwards the pressed button's constant to the callback,
 * which may be null.
 */
package com.rentedex.uc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rentedex.cmp.R;

/**
 * 几种样式的确认框：type 1 只有确定，type 2 确定和取消
 */
public class ShowDifferentTypeDialog {

    /**
     * 按下的按钮(DialogInterface.BUTTON_POSITIVE/NEGATIVE)
     */
    public interface DialogCallBack {
        void dialogToDo(int whichButton);
    }

    public static AlertDialog createDialogByType(Activity activity, int type, String title, String message,
                                                 final DialogCallBack callBack) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.dialogToDo(which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null or empty title leaves the dialog without a title area.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.AddressBook_Sure, listener);
        // Any type other than 2, not only 1, gets just the confirm button.
        if (type == 2) {
            builder.setNegativeButton(R.string.uc_cancel, listener);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
