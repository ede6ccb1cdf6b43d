/*
 * Draws a pie wedge that starts at twelve o'clock and sweeps clockwise by 360 degrees times
 * progress, filled with a red gradient. The gradient runs from the top-right corner to an end
 * point chosen by the band the progress falls in. progress is a public field, read again on each
 * draw.
 */
package com.pelvitec.vpnui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class ProgressCircle extends View {

    /**
     * Fraction of the circle to fill; 1 draws a full disc.
     */
    public float progress = 1f;

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y1 = 0, y0 = 0, x0 = 0, x1 = 0;

        // Coarse end point by quarter; 0.4, for example, falls in the second band and ends the
        // gradient at the bottom centre.
        if (progress <= 0.25) {
            x1 = getWidth();
            y1 = getHeight();
        } else if (progress <= 0.5) {
            x1 = getWidth() / 2;
            y1 = getHeight();
        } else if (progress <= 0.75) {
            x1 = 0;
            y1 = getHeight();
        } else if (progress <= 1.0) {
            x1 = 0;
            y1 = 0;
        }

        // Finer steps inside the first quarter override the choice above: 0.05 ends at a quarter
        // of the height on the right edge, 0.12 at half height.
        if (progress <= 0.1) {
            x1 = getWidth();
            y1 = getHeight() / 4;
        } else if (progress <= 0.15) {
            x1 = getWidth();
            y1 = getHeight() / 2;
        } else if (progress <= 0.25) {
            x1 = getWidth();
            y1 = getHeight();
        }

        int color1 = ContextCompat.getColor(getContext(),
                android.R.color.holo_red_dark);
        int color0 = ContextCompat.getColor(getContext(),
                android.R.color.holo_red_light);

        Shader shader = new LinearGradient(getWidth(), y0, x1, y1, color0,
                color1, Shader.TileMode.CLAMP);

        Paint paint = new Paint();
        paint.setDither(true);
        // Shader
        paint.setShader(shader);

        // The bounds cover the whole view, so a non-square size draws an oval.
        final RectF rectF = new RectF(x0, y0, getWidth(), getHeight());
        final float startAngle = -90f;
        // Example: progress 0.4 sweeps 144 degrees and ends between three and six o'clock.
        final float sweepAngle = 360f * progress;
        // useCenter closes the arc through the centre, giving a filled wedge rather than a ring
        // segment.
        final boolean useCenter = true;

        canvas.drawArc(rectF, startAngle, sweepAngle, useCenter, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the width spec for both dimensions, so the height follows the width.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }

}
