package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.util.R;

/**
 * Wraps a card view that is already inflated. Every id bound below must exist in that view, or
 * binding fails in the constructor.
 */
public class MaterialCheckboxFeatureCard {
    private View cardView;
    @BindView(R.id.title)
    TextView titleView;
    @BindView(R.id.icon)
    ImageView iconView;
    @BindView(R.id.checkbox)
    CheckBox checkBoxView;
    @BindView(com.pelvitec.adclear.R.id.warning)
    TextView warningView;
    @BindView(com.pelvitec.adclear.R.id.description)
    TextView descriptionView;
    @BindView(com.pelvitec.adclear.R.id.header)
    RelativeLayout headerLayout;
    private Context context;

    public MaterialCheckboxFeatureCard(Context context, View cardView) {
        this.context = context;
        this.cardView = cardView;
        // Binding must come before any setter runs, because the view fields stay null until
        // ButterKnife fills them.
        ButterKnife.bind(this, cardView);
    }

    /**
     * Sets the principal title of card
     *
     * @param title String for card title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Sets the warning/notification message of card
     *
     * @param warning String for the warning text
     */
    public void setWarning(String warning) {
        // TextUtils.isEmpty treats null and "" alike, so both hide the warning instead of showing
        // an empty line.
        if (TextUtils.isEmpty(warning)) {
            // If no message to display, hide the view
            warningView.setVisibility(View.GONE);
        }
        else {
            // Otherwise display text
            warningView.setText(warning);
            warningView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the description text
     *
     * @param description String for description
     */
    public void setDescription(String description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any earlier listener. setChecked never calls an OnClickListener; only a user tap or
     * performClick does.
     */
    public void setCheckBoxEnabled(boolean status, View.OnClickListener onClickListener) {
        // Reset listeners & state
        checkBoxView.setOnClickListener(null);
        checkBoxView.setChecked(status);

        checkBoxView.setVisibility(View.VISIBLE);
        checkBoxView.setOnClickListener(onClickListener);
    }

    /**
     * Changes the state but keeps whatever click listener is already attached.
     */
    public void setCheckboxStatus(boolean status) {
        checkBoxView.setChecked(status);
        checkBoxView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the view icon
     *
     * @param icon  icon drawable
     * @param color Optional tint color for icon.
     */
    public void setIcon(Drawable icon, @Nullable Integer color) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(View.VISIBLE);
        // color is a color resource id resolved through the context, not an ARGB value. Null
        // leaves any existing filter in place.
        if (color != null) {
            iconView.setColorFilter(ContextCompat.getColor(context, color));
        }
    }

    /**
     * performClick toggles the box and runs the listener from setCheckBoxEnabled, as a user tap
     * would.
     */
    public void clickCheckbox() {
        if (checkBoxView != null) {
            checkBoxView.performClick();
        }
    }

    /**
     * The listener goes on the whole card root, not on the checkbox.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        cardView.setOnClickListener(onClickListener);
    }

    public CheckBox getCheckboxView()
    {
        return checkBoxView;
    }
}
