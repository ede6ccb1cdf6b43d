/*
 * Wraps an already inflated view with a title, description, image and an optional button. The
 * button starts hidden and appears once text is set or setButtonVisibility(true) is called.
 */
package com.pelvitec.vpnui.views.cards;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;

public class SettingsCard {
    final View rootView;

    @BindView(com.pelvitec.util.R.id.title)
    TextView title;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.learn_more_btn)
    Button button;
    @BindView(com.pelvitec.util.R.id.image)
    ImageView icon;

    public SettingsCard(View rootView) {
        // Binding must come before the button access below, because the fields are null until
        // then.
        ButterKnife.bind(this, rootView);
        this.rootView = rootView;
        button.setVisibility(View.GONE);
    }

    public void setTitle(String s) {
        title.setText(s);
    }
    public void setDescription(String s) {
        description.setText(s);
    }
    public void setButtonListener(View.OnClickListener onClickListener) {
        // Setting a listener does not change visibility, so the button stays hidden until text is
        // set.
        button.setOnClickListener(onClickListener);
    }
    public void setButtonText(String s) {
        button.setVisibility(View.VISIBLE);
        button.setText(s);
    }
    public void setIcon(Drawable d) {
        icon.setImageDrawable(d);
    }
    public void setButtonVisibility(boolean isVisible) {
        // false uses GONE, so the hidden button takes no layout space.
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        button.setVisibility(visibility);
    }
}
