/*
 * Draws a ring of two stroked arcs: a full background circle and, over it, an arc whose sweep
 * equals the current angle in degrees. CircleAngleAnimation moves that angle through setAngle, and
 * setEnabling swaps the two colours and restarts progress at zero.
 */
package com.pelvitec.vpnui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvitec.adclear.R;

public class Circle extends View {

    /**
     * Static, so every Circle draws the same sweep; resetProgress clears it together with the
     * animation's static start and end angles.
     */
    private static float angle = 0;

    private Canvas canvas;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF arcBounds;
    private Context context;
    private Boolean enabling = false;


    public Circle(Context context) {
        super(context);
        this.context = context;
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

    }

    public Circle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        setAttributes(attrs);
    }

    private void setAttributes(AttributeSet attrs) {

        // TODO: get some custom attributes here, like size, progress color, background color
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        this.canvas = canvas;

        // Both paints are built on the first draw and reused; only their colours are set again on
        // every draw.
        if(progressPaint == null){
            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(60);
        }

        if (backgroundPaint == null) {
            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(60);
        }

        // Enabling draws a gray arc over a primary-coloured ring; otherwise a primary arc over
        // gray.
        if(getEnabling()) {
           progressPaint.setColor(this.context.getResources().getColor(R.color.Color_Gray));
           backgroundPaint.setColor(this.context.getResources().getColor(com.pelvitec.util.R.color.colorPrimary));
        } else {
            progressPaint.setColor(this.context.getResources().getColor(com.pelvitec.util.R.color.colorPrimary));
            backgroundPaint.setColor(this.context.getResources().getColor(R.color.Color_Gray));
        }

        // The 30-pixel inset is half of the 60-pixel stroke, which is centred on the path, so on a
        // 300x300 canvas the path spans 30 to 270 and the stroke reaches 0 to 300. Bounds are
        // computed on the first draw only.
        if(arcBounds == null) {
            arcBounds = new RectF(30, 30, canvas.getWidth()-30, canvas.getHeight()-30);
        }

        // Draw background
        canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);

        // Draw progress
        canvas.drawArc(arcBounds, 0, angle, false, progressPaint);
    }

    public float getAngle() {
        return this.angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Progress is reset before the new mode is stored, so the next draw starts from an empty arc
     * in the new colours.
     */
    public void setEnabling(Boolean enabling) {

        resetProgress();

        this.enabling = enabling;
    }

    public Boolean getEnabling() {
        return this.enabling;
    }

    private static void resetProgress(){

        angle = 0;
        CircleAngleAnimation.resetAngle();
    }

}
