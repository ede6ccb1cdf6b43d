/*
 * Shared base for onboarding slides in an AppIntro pager: subclasses inflate a layout and store
 * its root in layoutContainer, which setBackgroundColor tints. onCreate fills className and LOG,
 * and the host activity reference lives only between onAttach and onDetach. showMessage keeps one
 * toast at a time by cancelling the last one before showing a new one.
 */
package com.pelvitec.vpnui.views.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.pelvitec.util.Logger;

public abstract class BaseOnboarding<T> extends Fragment implements ISlideBackgroundColorHolder, ISlidePolicy {

    /**
     * Assigned by subclasses in onCreateView; while it is null, setBackgroundColor does nothing.
     */
    protected RelativeLayout layoutContainer;
    private Toast toast;
    protected static Logger LOG;
    protected String className;
    /**
     * Host activity cast to T; null before onAttach and after onDetach.
     */
    private T activity;

    @Override
    public int getDefaultBackgroundColor() {
        return Color.parseColor("#F44336");
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        if(layoutContainer != null) {
            layoutContainer.setBackgroundColor(backgroundColor);
        }
    }

    public T getActivityInstance() {
        return activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        className = getClass().getSimpleName();
        LOG = Logger.getLogger(this.getClass());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (T) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
        // Cancelling here keeps a toast from outliving the slide.
        if (toast != null) {
            toast.cancel();
        }
    }

    protected void showMessage(String message, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), message, duration);
        toast.show();
    }
}
