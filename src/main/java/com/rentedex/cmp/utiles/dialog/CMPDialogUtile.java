/*
 * Builds and shows MaterialDialog instances from a CMPDialogEntity. Both show methods start from
 * baseBuilder for the centred title and message, then add buttons and cancel rules, and return the
 * dialog already shown. showAlertView maps up to three labels to the positive, negative and
 * neutral buttons and reports clicks by label index. showSessionAlertView always shows one
 * positive button and can be closed only by that button.
 */
package com.rentedex.cmp.utiles.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * 原生弹框：按 CMPDialogEntity 显示标题、内容和按钮。
 */
public class CMPDialogUtile {

    /**
     * 按钮点击回调，index 为按钮在 buttonTitles 中的序号
     */
    public interface DilagOnClickButton {
        void buttonOnClick(int index);
    }

    /**
     * 第一个按钮为确定按钮，第二个为取消按钮，第三个为中间按钮。
     * cancelable 为 false 时只能点按钮关闭。
     */
    public static MaterialDialog showAlertView(Context context, CMPDialogEntity entity,
                                               final DilagOnClickButton onClickButton, boolean cancelable) {
        // entity must not be null, because baseBuilder reads it at once.
        MaterialDialog.Builder builder = baseBuilder(context, entity);
        List<String> buttons = entity.getButtonTitles();
        // A null or empty list shows no buttons, leaving only the back key or an outside tap to
        // close the dialog when it is cancelable.
        if (buttons != null) {
            if (buttons.size() > 0) {
                builder.positiveText(buttons.get(0));
            }
            if (buttons.size() > 1) {
                builder.negativeText(buttons.get(1));
            }
            if (buttons.size() > 2) {
                builder.neutralText(buttons.get(2));
            }
        }
        // onAny fires for all three actions, so one callback translates each action back into its
        // list index.
        builder.onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (onClickButton == null) {
                    return;
                }
                if (which == DialogAction.POSITIVE) {
                    onClickButton.buttonOnClick(0);
                } else if (which == DialogAction.NEGATIVE) {
                    onClickButton.buttonOnClick(1);
                } else {
                    onClickButton.buttonOnClick(2);
                }
            }
        });
        // Builder cancelable controls dismissal by the back key, and setCanceledOnTouchOutside
        // below applies the same rule to outside taps.
        builder.cancelable(cancelable);
        MaterialDialog dialog = builder.build();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * 会话失效提示：只有一个按钮，必须点击按钮关闭
     */
    public static MaterialDialog showSessionAlertView(Context context, CMPDialogEntity entity,
                                                      MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = baseBuilder(context, entity);
        List<String> buttons = entity.getButtonTitles();
        String button = buttons != null && buttons.size() > 0 ? buttons.get(0) : null;
        // Uses the first label, falling back to 确定 when the list is missing or the label is empty.
        builder.positiveText(button == null || button.length() == 0 ? "确定" : button);
        if (callback != null) {
            // Only the positive action is hooked, as it is the only button.
            builder.onPositive(callback);
        }
        // Both the back key and outside taps are disabled, so the button is the only way to close
        // the dialog.
        builder.cancelable(false);
        MaterialDialog dialog = builder.build();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private static MaterialDialog.Builder baseBuilder(Context context, CMPDialogEntity entity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // A null or empty title adds no title view.
        if (entity.getTitle() != null && entity.getTitle().length() > 0) {
            builder.title(entity.getTitle()).titleGravity(GravityEnum.CENTER);
        }
        // Only null skips the message; an empty string still sets empty content.
        if (entity.getMessage() != null) {
            builder.content(entity.getMessage()).contentGravity(GravityEnum.CENTER);
        }
        return builder;
    }
}
