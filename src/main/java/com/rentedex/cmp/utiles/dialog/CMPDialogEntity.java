/*
 * Plain data holder for a native dialog: the title, the message and the button labels, read by
 * CMPDialogUtile to build the dialog.
 */
package com.rentedex.cmp.utiles.dialog;

import java.util.List;

/**
 * 原生弹框的内容：标题、内容和按钮文字（按显示顺序）。
 */
public class CMPDialogEntity {

    private String title;
    private String message;
    /**
     * Order matters: index 0 becomes the positive button, 1 the negative and 2 the neutral.
     * showAlertView ignores any labels after the third.
     */
    private List<String> buttonTitles;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getButtonTitles() {
        return buttonTitles;
    }

    public void setButtonTitles(List<String> buttonTitles) {
        this.buttonTitles = buttonTitles;
    }
}
