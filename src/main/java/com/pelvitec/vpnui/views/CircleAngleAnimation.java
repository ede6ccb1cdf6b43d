/*
 * Animates a Circle's sweep by interpolating linearly from the angle it had at construction to a
 * target angle, pushing each value into the circle; start and end are static, so Circle's reset
 * clears them for every instance.
 */
package com.pelvitec.vpnui.views;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleAngleAnimation extends Animation {

    private Circle circle;

    private static float fromAngle=0;
    private static float toAngle=0;

    public CircleAngleAnimation(Circle circle, int newAngle) {
        this.fromAngle = circle.getAngle();
        this.toAngle = newAngle;
        this.circle = circle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        float angle = fromAngle + ((toAngle - fromAngle) * interpolatedTime);

        circle.setAngle(angle);
        circle.requestLayout();
    }

    public static void resetAngle(){

        fromAngle = 0;
        toAngle = 0;

    }

}
