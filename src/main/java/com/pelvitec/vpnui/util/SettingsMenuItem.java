/*
 * A settings row fragment that shows an icon, a title, an optional description and an optional
 * divider, and passes clicks on to a listener. Builder values go into the arguments bundle as
 * resource ids and a flag, but the click listener is held only in the clickHandler field.
 * onCreateView reads the arguments back to fill the bound views, then puts the listener on the
 * whole row.
 */
package com.pelvitec.vpnui.util;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.views.fragments.BaseFragment;

/**
 * Simple fragment for creating Settings Menu Item.
 */

public class SettingsMenuItem extends BaseFragment {

    private static String KEY_TITLE = "TITLE";
    private static String KEY_STATUS = "STATUS";
    private static String KEY_ICON_ID = "ICON_ID";
    private static String KEY_SHOW_DIVIDER = "SHOW_DIVIDER";

    /**
     * Not stored in the arguments, so a fragment recreated from its bundle alone has no click
     * handler.
     */
    View.OnClickListener clickHandler;

    @BindView(R.id.settings_icon_view)
    ImageView mIconView;

    @BindView(R.id.settings_text_view_title)
    TextView mTitleView;

    @BindView(R.id.settings_text_view_description)
    TextView mDescriptionView;

    @BindView(R.id.settings_divider)
    View divider;

    View rootView;

    @Override
    public String getToolbarTitle() {
        return null;
    }

    public SettingsMenuItem() {
    }

    /**
     * A statusID of -1 means no description. The STATUS key is then left out, and setupDescription
     * tests for it with containsKey.
     */
    private static SettingsMenuItem newInstance(boolean showDivider, int titleID, int iconID, int statusID, View.OnClickListener clickHandler) {
        SettingsMenuItem fragment = new SettingsMenuItem();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleID);
        args.putInt(KEY_ICON_ID, iconID);
        if(statusID != -1) {
            args.putInt(KEY_STATUS, statusID);
        }
        args.putBoolean(KEY_SHOW_DIVIDER, showDivider);
        fragment.setArguments(args);
        fragment.setClickHandler(clickHandler);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.settings_item;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        mTitleView.setText(getTitle());
        mIconView.setImageResource(getIconID());
        updateDividerVisibility();
        setupDescription();

        // The listener goes on the root view, so a tap anywhere on the row triggers it.
        rootView.setOnClickListener(clickHandler);
        return rootView;
    }

    private void updateDividerVisibility() {
        boolean showDivider = getArguments().getBoolean(KEY_SHOW_DIVIDER);
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: a Builder with no description() call keeps statusStringId at -1. No STATUS key is
     * stored, so the description view is hidden.
     */
    public void setupDescription() {
        final Bundle arguments = getArguments();

        if(arguments.containsKey(KEY_STATUS)) {
            mDescriptionView.setText(getString(arguments.getInt(KEY_STATUS)));
            mDescriptionView.setVisibility(View.VISIBLE);
        } else {
            mDescriptionView.setVisibility(View.GONE);
        }
    }

    public void setClickHandler(View.OnClickListener clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * TITLE must hold a string resource id. Builder leaves titleId at 0 when title() is never
     * called, and that 0 is passed to getString unchanged.
     */
    public String getTitle() {
        return getString(getArguments().getInt(KEY_TITLE));
    }

    public int getIconID() {
        return getArguments().getInt(KEY_ICON_ID);
    }

    /**
     * Logs the title, then calls clickHandler when one is set.
     */
    public void onClick(View v) {
        LOG.debug("settingsMenuItem.onClick(): "+getTitle());
        if (clickHandler != null) {
            clickHandler.onClick(v);
        }
    }

    public static class Builder {
        private int titleId;
        private int iconId;
        private int statusStringId;
        private View.OnClickListener clickListener;
        private boolean showDivider;

        /**
         * showDivider starts true and statusStringId starts at -1, the no-description marker.
         * titleId and iconId stay 0 until they are set.
         */
        public Builder() {
            showDivider = true;
            statusStringId = -1;
        }

        public Builder title(int titleID) {
            titleId = titleID;
            return this;
        }

        public Builder icon(int iconID) {
            iconId = iconID;
            return this;
        }

        public Builder onClick(View.OnClickListener clickHandler) {
            clickListener = clickHandler;
            return this;
        }

        public Builder description(int statusStringID) {
            statusStringId = statusStringID;
            return this;
        }

        public Builder divider(boolean showDivider) {
            this.showDivider = showDivider;
            return this;
        }

        public SettingsMenuItem build() {
            SettingsMenuItem fragment
                    = SettingsMenuItem.newInstance(showDivider, titleId, iconId, statusStringId, clickListener);
            return fragment;
        }
    }
}
