/*
 * Binds the six views of the detailed settings card to the fragment's fields by resource id and
 * clears them again on unbind. The constructor's findRequiredViewAsType calls fail when an id is
 * missing from the layout or the view has another type. unbind nulls the stored target before
 * clearing the fields, so a second call throws IllegalStateException instead of clearing twice.
 */
package com.pelvitec.vpnui.util;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pelvitec.adclear.R;

public class SettingsMenuItemDetailedAction_ViewBinding implements Unbinder {
  private SettingsMenuItemDetailedAction target;

  @UiThread
  public SettingsMenuItemDetailedAction_ViewBinding(SettingsMenuItemDetailedAction target,
      View source) {
    this.target = target;

    // The quoted field name appears in the error raised when this view cannot be bound.
    target.settingsTextViewTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings_text_view_title, "field 'settingsTextViewTitle'", TextView.class);
    target.settingsTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings_text_view, "field 'settingsTextView'", TextView.class);
    target.settingsTextViewSecondary = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings_text_view_2, "field 'settingsTextViewSecondary'", TextView.class);
    target.settingsActionButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings_action_button, "field 'settingsActionButton'", Button.class);
    target.iconView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings_icon_view, "field 'iconView'", ImageView.class);
    target.imageContentView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings_image_view, "field 'imageContentView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsMenuItemDetailedAction target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field drops the fragment's references to the views of the layout it was bound
    // to.
    target.settingsTextViewTitle = null;
    target.settingsTextView = null;
    target.settingsTextViewSecondary = null;
    target.settingsActionButton = null;
    target.iconView = null;
    target.imageContentView = null;
  }
}
