/*
 * A settings card fragment with a title, an icon, one or two content texts, an optional image and
 * an optional action button. Builder passes every value to newInstance, which records each choice
 * in the arguments bundle. Text and resource id share one key, and optional parts are left out
 * entirely when unset. onCreateView then fills the bound views from those arguments. bindButton
 * shows the button only when the Builder was given a click listener, which is held in a field
 * rather than in the bundle.
 */
package com.pelvitec.vpnui.util;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.views.fragments.BaseFragment;

/**
 * Simple fragment for creating Settings Menu Item with a detailed description on on UIaction button.
 */

public class SettingsMenuItemDetailedAction extends BaseFragment {
    private static String KEY_TITLE = "TITLE";
    private static String KEY_CONTENT = "CONTENT";
    private static String KEY_CONTENT_2 = "CONTENT_2";
    private static String KEY_CONTENT_IMAGE = "CONTENT_IMAGE";
    private static String KEY_ICON = "ICON";
    private static String KEY_BUTTON_TEXT = "BUTTON_TEXT";

    @BindView(R.id.settings_text_view_title)
    TextView settingsTextViewTitle;

    @BindView(R.id.settings_text_view)
    TextView settingsTextView;

    @BindView(R.id.settings_text_view_2)
    TextView settingsTextViewSecondary;

    @BindView(R.id.settings_action_button)
    Button settingsActionButton;

    @BindView(R.id.settings_icon_view)
    ImageView iconView;

    @BindView(R.id.settings_image_view)
    ImageView imageContentView;

    private View.OnClickListener clickListener;

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.settings_item_detailed_action;
    }

    /**
     * Title, content and secondary content each go under one key, as either a non-empty string or
     * an int id. Title and content always get a key, so content may be stored as -1. Secondary
     * content and the image are left out when their id is -1 and no text is given. Icon and button
     * text ids are always stored.
     */
    private static SettingsMenuItemDetailedAction newInstance(int titleID, String titleText, int contentID,
                                      String contentText, int secondaryContentID, String secondaryContentString,
                                      int contentImage, int icon, int buttonTextID, View.OnClickListener listener) {
        SettingsMenuItemDetailedAction fragment = new SettingsMenuItemDetailedAction();
        Bundle args = new Bundle();
        if (titleText != null && !titleText.isEmpty()) {
            args.putString(KEY_TITLE, titleText);
        } else {
            args.putInt(KEY_TITLE, titleID);
        }

        if (contentText != null && !contentText.isEmpty()) {
            args.putString(KEY_CONTENT, contentText);
        } else {
            args.putInt(KEY_CONTENT, contentID);
        }

        if (secondaryContentString != null && !secondaryContentString.isEmpty()) {
            args.putString(KEY_CONTENT_2, secondaryContentString);
        } else if (secondaryContentID != -1) {
            args.putInt(KEY_CONTENT_2, secondaryContentID);
        }

        args.putInt(KEY_ICON, icon);
        if (contentImage != -1) {
            args.putInt(KEY_CONTENT_IMAGE, contentImage);
        }
        args.putInt(KEY_BUTTON_TEXT, buttonTextID);
        // Held on the instance only, so a fragment rebuilt from its arguments alone has no
        // listener, and bindButton hides the button.
        fragment.clickListener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        iconView.setImageResource(getIconID());
        bindContent();
        bindButton();
        bindTitle();
        return rootView;
    }

    /**
     * Writes straight to the bound button, whose field is null until the views are bound. The next
     * view creation resets the text through bindButton.
     */
    public void setButtonText(String text) {
        settingsActionButton.setText(text);
    }

    public String getTitle() {
        final Bundle arguments = getArguments();
        return arguments.get(KEY_TITLE) instanceof String ?
                arguments.getString(KEY_TITLE) : getString(arguments.getInt(KEY_TITLE));
    }

    /**
     * Content stored as the int -1 yields an empty string instead of a getString lookup. This is
     * the Builder default when neither content overload was used or content("") was given.
     * Example: Builder().title(R.string.x).build() shows empty content.
     */
    public String getContent() {
        final Bundle arguments = getArguments();
        if (!(arguments.get(KEY_CONTENT) instanceof String) && arguments.getInt(KEY_CONTENT) == -1) {
            return "";
        }
        return arguments.get(KEY_CONTENT) instanceof String ?
                arguments.getString(KEY_CONTENT) : getString(arguments.getInt(KEY_CONTENT));
    }

    /**
     * Called only from bindContent after it has checked that KEY_CONTENT_2 is present; without the
     * key, getInt would return 0.
     */
    public String getSecondaryContent() {
        final Bundle arguments = getArguments();
        return arguments.get(KEY_CONTENT_2) instanceof String ?
                arguments.getString(KEY_CONTENT_2) : getString(arguments.getInt(KEY_CONTENT_2));
    }

    /**
     * Each optional view is shown only when newInstance stored its key, and set to GONE otherwise.
     */
    private void bindContent() {
        settingsTextView.setText(getContent());
        final Bundle arguments = getArguments();
        if(arguments.containsKey(KEY_CONTENT_2)) {
            settingsTextViewSecondary.setText(getSecondaryContent());
            settingsTextViewSecondary.setVisibility(View.VISIBLE);
        } else {
            settingsTextViewSecondary.setVisibility(View.GONE);
        }

        if(arguments.containsKey(KEY_CONTENT_IMAGE)) {
            imageContentView.setImageResource(arguments.getInt(KEY_CONTENT_IMAGE));
            imageContentView.setVisibility(View.VISIBLE);
        } else {
            imageContentView.setVisibility(View.GONE);
        }
    }

    public int getIconID() {
        return getArguments().getInt(KEY_ICON);
    }

    /**
     * newInstance always puts KEY_BUTTON_TEXT. An id of 0, as left when no buttonText was set,
     * falls back to the default text.
     */
    public String getButtonText() {
        return getArguments().getInt(KEY_BUTTON_TEXT) != 0 ?
                getString(getArguments().getInt(KEY_BUTTON_TEXT)) : "BUTTON TEXT";
    }

    private void bindTitle() {
        // Compares the resolved title with the default title text, so a card built without a title
        // hides its heading.
        if (getTitle().equals(getString(R.string.pref_details_default_title))) {
            settingsTextViewTitle.setVisibility(View.GONE);
        } else {
            settingsTextViewTitle.setText(getTitle());
            settingsTextViewTitle.setVisibility(View.VISIBLE);
        }
    }

    private void bindButton() {
        // A listener turns the button on with its text and accent tint. Without one, the button is
        // hidden and any earlier listener is removed.
        if (clickListener != null) {
            settingsActionButton.setOnClickListener(clickListener);
            settingsActionButton.setText(getButtonText());
            settingsActionButton.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(settingsActionButton,
                    ColorStateList.valueOf(
                            ContextCompat.getColor(getContext(),R.color.colorAccent)));
        } else {
            settingsActionButton.setVisibility(View.GONE);
            settingsActionButton.setOnClickListener(null);
        }
    }

    public static class Builder {
        private int titleId;
        private int iconId;
        private int contentId;
        private int secondaryContentId;
        private String secondaryContentText;
        private int contentImageId;
        private int buttonTextId;
        private View.OnClickListener buttonListener;
        private String contentText;
        private String titleText;

        /**
         * Defaults are the default title, which bindTitle hides, a fixed drawable as icon, and -1
         * for content, secondary content and image, which newInstance treats as unset.
         * buttonTextId stays 0, which getButtonText turns into its fallback text.
         */
        public Builder() {
            titleId = R.string.pref_details_default_title;
            iconId = R.drawable.ic_widgets_black_24dp;
            contentImageId = -1;
            secondaryContentId = -1;
            contentId = -1;
        }

        public Builder title(int titleID) {
            titleId = titleID;
            return this;
        }

        /**
         * A non-empty string title wins over any id whatever the call order. An empty string falls
         * back to titleId.
         */
        public Builder title(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder icon(int iconID) {
            iconId = iconID;
            return this;
        }

        public Builder content(int contentID) {
            contentId = contentID;
            return this;
        }

        /**
         * Follows the same rule as title: non-empty text beats contentId, and otherwise contentId
         * is stored, -1 by default.
         */
        public Builder content(String contentString) {
            this.contentText = contentString;
            return this;
        }

        /**
         * The two secondaryContent overloads reset each other, so the last call wins. For example,
         * secondaryContent("a") followed by secondaryContent(R.string.b) stores the id.
         */
        public Builder secondaryContent(int contentID) {
            secondaryContentId = contentID;
            this.secondaryContentText = null;
            return this;
        }

        public Builder secondaryContent(String contentString) {
            secondaryContentId = -1;
            this.secondaryContentText = contentString;
            return this;
        }

        public Builder contentImage(int imageID) {
            contentImageId = imageID;
            return this;
        }

        public Builder buttonText(int buttonTextID) {
            buttonTextId = buttonTextID;
            return this;
        }

        public Builder buttonListener(View.OnClickListener listener) {
            buttonListener = listener;
            return this;
        }

        public SettingsMenuItemDetailedAction build() {
            SettingsMenuItemDetailedAction fragment
                    = SettingsMenuItemDetailedAction.newInstance(
                    titleId, titleText, contentId, contentText, secondaryContentId, secondaryContentText,
                                contentImageId, iconId, buttonTextId, buttonListener);
            return fragment;
        }
    }
}
