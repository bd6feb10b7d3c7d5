// Stand-in for SuperToasts 2.x (com.github.johnpersano.supertoasts.library), which no registry
// serves: the look of a SuperToast (colours, text, frame, animation, gravity, duration).
package com.github.johnpersano.supertoasts.library;

import android.graphics.Color;
import android.view.Gravity;

public class Style {
    public static final int DURATION_SHORT = 2000;

    public int color = Color.argb(230, 66, 66, 66);
    public int priorityColor = Color.argb(255, 0, 0, 0);
    public int frame = 3;
    public int animations = 1;
    public int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public int duration = DURATION_SHORT;
    public int messageTextColor = Color.WHITE;
    public int messageTextSize = 14;
    public int messageTypefaceStyle = 0;
    public String message;
}
