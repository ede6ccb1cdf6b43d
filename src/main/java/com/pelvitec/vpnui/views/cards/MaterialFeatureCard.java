package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;

/**
 * Inflates its own view from base_card_layout. Callers get it through getCard() and add it to a
 * container themselves.
 */
public class MaterialFeatureCard {

    private Builder builder;

    private Context context;
    private View cardView;

    @BindView(com.pelvitec.util.R.id.title)
    TextView titleView;
    @BindView(com.pelvitec.util.R.id.icon)
    ImageView iconView;
    @BindView(R.id.action_view)
    ViewStub actionPlaceholder;
    @BindView(R.id.warning)
    TextView warningView;
    @BindView(R.id.description)
    TextView descriptionView;
    @BindView(R.id.header)
    RelativeLayout headerLayout;
    @BindView(R.id.custom_content)
    RelativeLayout customLayout;
    // Inflated action view
    View inflatedActionView;

    /**
     * Card view init
     *
     * @param builder helper {@link Builder} to configure card
     */
    private MaterialFeatureCard(Builder builder) {

        // Order matters. Inflating needs the builder's context, and the builder values need the
        // bound views to exist.
        applyBuilder(builder);

        // Create card content
        inflateCard();
        // Apply builder values
        applyBuilderValues();
    }

    private void applyBuilder(Builder builder) {
        this.builder = builder;

        this.context = builder.context;
    }

    /**
     * Prepare the layout
     */
    private void inflateCard() {
        // Inflate a new view from layout
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );

        // Inflated with no parent, so layout params on the root tag take effect only once the
        // caller adds the view to a container.
        cardView = inflater.inflate(R.layout.base_card_layout, null);
        ButterKnife.bind(this, cardView);
    }


    private void applyBuilderValues() {

        // If action button defined, inflate it. If both not present, hide header
        if (builder.actionView != null && builder.actionListener != null) {
            actionPlaceholder.setLayoutResource(builder.actionView);
            // A ViewStub can be inflated only once. After this the stub has left the hierarchy,
            // and a second inflate() on it throws.
            inflatedActionView = actionPlaceholder.inflate();
            if (builder.actionListener != null) {
                inflatedActionView.setOnClickListener(builder.actionListener);
            }
        }

        // With a title it is shown, with an optional colour. With no title and no action the whole
        // header is hidden. With no title but an action, the title is hidden and the stub is
        // inflated.
        if (builder.title != null) {
            titleView.setText(builder.title);
            if (builder.titleColor != null) {
                titleView.setTextColor(ContextCompat.getColor(context, builder.titleColor));
            }
        }
        else if (builder.actionView == null) {
            headerLayout.setVisibility(View.GONE);
        }

        else {
            // No title: hide it and inflate the action placeholder instead
            titleView.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            // Unless the action was inflated above, the stub inflates the layout given in
            // base_card_layout, and no listener is attached to it.
            if (inflatedActionView == null) {
                inflatedActionView = actionPlaceholder.inflate();
            }
        }

        // Colour values here are color resource ids resolved through ContextCompat.getColor, not
        // ARGB ints.
        if (builder.icon != null) {
            iconView.setImageDrawable(builder.icon);
            iconView.setVisibility(View.VISIBLE);

            if (builder.iconTintColor != null) {
                iconView.setColorFilter(ContextCompat.getColor(context, builder.iconTintColor));
            }
        }

        // Unset warning and description keep their layout visibility. An empty string still counts
        // as set and makes the view visible.
        if (builder.warning != null) {
            warningView.setText(builder.warning);
            warningView.setVisibility(View.VISIBLE);
            if (builder.warningColor != null) {
                warningView.setTextColor(ContextCompat.getColor(context, builder.warningColor));
            }
        }

        if (builder.description != null) {
            descriptionView.setText(builder.description);
            descriptionView.setVisibility(View.VISIBLE);
            if (builder.descriptionColor != null) {
                descriptionView.setTextColor(ContextCompat.getColor(context, builder.descriptionColor));
            }
        }

        // A View can have only one parent, so one custom view cannot be given to two built cards.
        if (builder.customView != null) {
            customLayout.setVisibility(View.VISIBLE);
            customLayout.addView(builder.customView);
        }

    }

    public View getCard() {
        return cardView;
    }


    /**
     * Changes the text only; visibility stays as applyBuilderValues left it.
     */
    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setWarning(String warning) {
        warningView.setText(warning);
    }

    /**
     * Null is ignored. Otherwise any earlier custom view is removed first, so only one is ever
     * shown.
     */
    public void setCustomView(View view) {
        if (view != null) {
            customLayout.setVisibility(View.VISIBLE);
            customLayout.removeAllViews();
            customLayout.addView(view);
        }
    }

    /**
     * Builder class for the card
     */
    public static class Builder {

        /**
         * Every field starts null, and applyBuilderValues reads null as "not configured".
         */
        protected Context context;
        protected String title;
        protected String warning;
        protected String description;
        protected Drawable icon;
        /**
         * Layout resource id for the stub, not a view id.
         */
        protected Integer actionView;
        protected View.OnClickListener actionListener;
        /**
         * Color resource ids, resolved only at build time through the context.
         */
        protected Integer titleColor;
        protected Integer warningColor;
        protected Integer descriptionColor;
        protected Integer iconTintColor;
        protected View customView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set card title
         *
         * @param title Card title
         * @return The Builder instance
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set warning message of card
         *
         * @param warning Description text
         * @return The Builder instance
         */
        public Builder setWarning(String warning) {
            this.warning = warning;
            return this;
        }

        /**
         * Set description of card (appears beneath header row)
         *
         * @param description Description text
         * @return The Builder instance
         */
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Set view icon
         *
         * @param icon   icon drawable
         * @return The Builder instance
         */
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Set action button
         *
         * @param actionView Action button res id
         * @param listener   listener for onClick
         * @return
         */
        public Builder setAction(Integer actionView, View.OnClickListener listener) {
            // A null listener keeps the action layout from being applied.
            this.actionView = actionView;
            this.actionListener = listener;
            return this;
        }

        /**
         * Set title text color
         *
         * @param color
         * @return
         */
        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /**
         * Set warning text color
         *
         * @param color
         * @return
         */
        public Builder setWarningColor(int color) {
            this.warningColor = color;
            return this;
        }

        /**
         * Set description text color
         *
         * @param color
         * @return
         */
        public Builder setDescriptionColor(int color) {
            this.descriptionColor = color;
            return this;
        }

        /**
         * Set icon tint color
         *
         * @param color
         * @return
         */
        public Builder setIconTint(int color) {
            this.iconTintColor = color;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Each call inflates a new card from the current builder values.
         */
        public MaterialFeatureCard build() {
            return new MaterialFeatureCard(this);
        }

    }
}
