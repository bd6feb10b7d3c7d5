/*
 * An EditText that draws its left compound drawable as a square sized from a dimension resource.
 * It shifts its drawing horizontally so that the icon plus the hint appear centred in the field.
 */
package com.rentedex.cmp.plugins.offlinecontacts.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.EditText;

import com.rentedex.cmp.R;

public class EditTextCenterIcon extends EditText {
    public EditTextCenterIcon(Context context) {
        super(context);
    }

    public EditTextCenterIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextCenterIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public Drawable[] getCompoundDrawables() {
        // Bounds are set each time the drawables are read, and onDraw reads them, so the square
        // size is applied before every draw.
        Drawable[] drawables = super.getCompoundDrawables();
        if(drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float height = this.getResources().getDimension(R.dimen.search_icon_height);
                drawableLeft.setBounds(0,0,(int)height,(int)height);
            }
        }
        return drawables;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = this.getCompoundDrawables();

        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                // Width is measured from the hint, not the typed text; a missing hint counts as
                // zero width.
                CharSequence hint = this.getHint();
                // The centring uses the drawable's intrinsic width, not the resized bounds.
                float textWidth = hint == null ? 0 : this.getPaint().measureText(hint.toString());
                int drawablePadding = this.getCompoundDrawablePadding();
                int drawableWidth  = drawableLeft.getIntrinsicWidth();
                float bodyWidth =  textWidth + drawableWidth + drawablePadding ;
                // Example: width 400, hint 100, drawable 40, padding 10, left and right padding 20
                // each, gives (400 - 150 - 40) / 2 = 105 pixels of shift.
                canvas.translate((this.getWidth() - bodyWidth  - this.getPaddingLeft() - this.getPaddingRight()) / 2, 0);
            }
        }

        super.onDraw(canvas);
    }
}
