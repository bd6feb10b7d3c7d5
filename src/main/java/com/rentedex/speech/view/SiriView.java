/*
 * Draws a voice waveform of three sine curves whose height follows the last reported volume. Each
 * go call stores the volume and centre line, advances the phase and asks for a redraw, so the wave
 * only moves as often as go is called.
 */
package com.rentedex.speech.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.rentedex.cmp.R;

/**
 * 说话时的声波：振幅随音量变化的几条正弦线，每次 go 推进一格相位
 */
public class SiriView extends View {

    private static final int LINES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude = 0;
    /**
     * Negative means no centre line has been given yet, so onDraw uses half the view height.
     */
    private float centerY = -1;
    private float phase = 0;

    public SiriView(Context context) {
        super(context);
        init();
    }

    public SiriView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SiriView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(getResources().getColor(R.color.speech_wave));
    }

    /**
     * volume 为识别引擎报的音量（0-30），startY 为波形中线的纵坐标
     */
    public void go(int volume, float startY) {
        centerY = startY;
        // The volume is clamped to 0..30 and scaled to 0..1; e.g. 15 gives 0.5 and 45 gives 1.
        amplitude = Math.min(30, Math.max(0, volume)) / 30f;
        phase += 0.5f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float mid = centerY >= 0 ? centerY : getHeight() / 2f;
        // A floor of 0.08 keeps a small wave visible at zero volume; at full volume the first line
        // reaches half the view height.
        float maxAmp = getHeight() / 2f * Math.max(0.08f, amplitude);
        for (int line = 0; line < LINES; line++) {
            // Each following line is smaller and fainter: scales 1, 0.7, 0.4 and alpha 255, 185,
            // 115.
            float scale = 1f - line * 0.3f;
            paint.setAlpha(255 - line * 70);
            path.reset();
            for (int x = 0; x <= width; x += 4) {
                // max(1, width) avoids dividing by zero before layout has given the view a width.
                double t = (double) x / Math.max(1, width);
                // 两端收拢的包络，中间最大
                double envelope = Math.sin(Math.PI * t);
                // Draws 1.5 cycles across the width, and adding the line index shifts each curve's
                // phase so the three lines do not overlap.
                float y = (float) (mid + maxAmp * scale * envelope * Math.sin(2 * Math.PI * 1.5 * t + phase + line));
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
