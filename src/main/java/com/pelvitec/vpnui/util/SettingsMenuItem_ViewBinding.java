/*
 * Connects a SettingsMenuItem to its layout. The constructor finds the title, icon, description
 * and divider views inside the source view by resource id and stores them in the item's fields.
 * unbind sets those fields back to null. Each binding can be cleared only once: the target
 * reference is dropped first, so a second unbind call throws.
 */
package com.pelvitec.vpnui.util;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pelvitec.adclear.R;

public class SettingsMenuItem_ViewBinding implements Unbinder {
    private SettingsMenuItem target;

    @UiThread
    public SettingsMenuItem_ViewBinding(SettingsMenuItem target, View source) {
        this.target = target;

        // Each required lookup throws an exception naming the field if the id is not found in
        // source or the view has a different type.
        target.mTitleView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings_text_view_title, "field 'mTitleView'", TextView.class);
        target.mIconView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings_icon_view, "field 'mIconView'", ImageView.class);
        target.mDescriptionView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings_text_view_description, "field 'mDescriptionView'", TextView.class);
        target.divider = butterknife.internal.Utils.findRequiredView(source, R.id.settings_divider, "field 'divider'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsMenuItem target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mIconView = null;
        target.mDescriptionView = null;
        target.divider = null;
    }
}
