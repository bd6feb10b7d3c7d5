/*
 * Small working replacement for KProgressHUD (com.kaopiz:kprogresshud), which Maven Central does not serve:
 * only the members the app calls. A non-cancelable dialog with a determinate progress bar, a label and a
 * details label.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        ANNULAR_DETERMINATE
    }

    private final Context context;
    private Dialog dialog;
    private ProgressBar progressBar;
    private Style style = Style.ANNULAR_DETERMINATE;
    private String label;
    private String detailsLabel;
    private int maxProgress = 100;
    private int progress = 0;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * The style is only stored here: show always builds a horizontal progress bar, unlike the
     * library, where ANNULAR_DETERMINATE draws a ring.
     */
    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    /**
     * Label and details are read only when show first builds the dialog, so setting them
     * afterwards changes nothing on screen, unlike the library, which updates a shown label.
     */
    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        this.detailsLabel = detailsLabel;
        return this;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public KProgressHUD show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(40, 40, 40, 40);
            box.setBackgroundColor(Color.parseColor("#B0000000"));
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
            box.addView(progressBar, new LinearLayout.LayoutParams(240, ViewGroup.LayoutParams.WRAP_CONTENT));
            addText(box, label, 16);
            addText(box, detailsLabel, 13);
            dialog.setContentView(box);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void addText(LinearLayout box, String text, int size) {
        if (text == null || text.equals("")) {
            return;
        }
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(size);
        tv.setGravity(Gravity.CENTER);
        box.addView(tv);
    }
}
