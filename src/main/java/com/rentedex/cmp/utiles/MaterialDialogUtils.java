/*
 * Builds two kinds of dialog for callers. showDialog sets up a MaterialDialog.Builder with one
 * positive button, centered content and an optional centered title, then builds and shows it at
 * once. createLoadingDialog only builds a non-cancelable Dialog from a loading layout and returns
 * it unshown. A positive click is logged and then passed to a PositiveButtonCallback, whose
 * onClick receives the MaterialDialog as a plain Dialog.
 */
package com.rentedex.cmp.utiles;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.R;

/**
 * 对MaterialDialog进行了一下封装
 */

public class MaterialDialogUtils {

    /**
     * 封装MaterialDialog
     */
    public static void showDialog(Context context,String title, String content, String positiveText,  PositiveButtonCallback callback ,DialogInterface.OnDismissListener listener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                //确定的点击监听回调
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        LogUtils.i("点击了确定");
                        // A null callback is allowed; the click is then only logged.
                        if (callback != null) {
                            callback.onClick(dialog, which);
                        }
                    }
                })
                //设置关闭监听
                .dismissListener(listener);
        // With a null title no title is set at all, so the dialog shows only content and the
        // button.
        if (title != null) {
            builder = builder.title(title).titleGravity(GravityEnum.CENTER);
        }
        builder.content(content).contentGravity(GravityEnum.CENTER).positiveText(positiveText);
        MaterialDialog dialog =builder.build();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 自定义对话框按钮回调点击事件
     */
    public interface PositiveButtonCallback {
        void onClick(@NonNull Dialog dialog, @NonNull DialogAction which);
    }

    public static Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading_progress, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        Dialog loadingDialog = new Dialog(context, R.style.dialog_loading);
        // The back key cannot close it, so the caller must call dismiss() itself, and show() too,
        // since it is returned unshown.
        loadingDialog.setCancelable(false);
        // Only the inner view found by id is used as content. It was inflated with a null parent,
        // so these explicit WRAP_CONTENT params are what size it.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }
}
