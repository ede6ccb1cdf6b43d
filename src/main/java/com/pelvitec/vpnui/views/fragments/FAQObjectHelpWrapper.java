/*
 * Shows a dialog listing the FAQ entries selected by one FAQ id. getInstance stores the id in the
 * fragment arguments. onCreateView builds an empty LinearLayout container and starts buildContent,
 * which fetches the FAQ asynchronously. On success the result is filtered to that id and turned by
 * wrapFAQ, wrapFAQCategory and wrapFAQItem into a SettingsMenu, which is placed into the container
 * as a child fragment. On failure a no-internet alert is shown and this dialog is dismissed.
 */
package com.pelvitec.vpnui.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.FAQObject;
import com.pelvitec.vpnui.util.SettingsMenuCategory;
import com.pelvitec.vpnui.util.SettingsMenuItemDetailedAction;

/**
 * This Fragment taking the responsibility of fetching the faq object, wrap it into a SettingsMenu object
 * and passing it to SettingsMenu class for UI generation.
 */

public class FAQObjectHelpWrapper extends DialogFragment {
    protected final static String className = FAQObjectHelpWrapper.class.getName();
    private static Logger logger = Logger.getLogger(FAQObjectHelpWrapper.class);

    /**
     * Argument key under which getInstance stores the FAQ id and buildContent reads it back.
     */
    public static final String ARGS_FAQ_ID = "FAQ_ID";

    /**
     * Created in onCreateView; its id is the container the child SettingsMenu is placed into, so
     * it must exist before the fetch callback runs.
     */
    LinearLayout contentLayout;

    /**
     * The id goes into the arguments Bundle rather than a field, so a fragment recreated by the
     * framework still has it.
     */
    public static FAQObjectHelpWrapper getInstance(String faqId) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_FAQ_ID, faqId);
        FAQObjectHelpWrapper fragment = new FAQObjectHelpWrapper();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void buildContent() {
        // Reads the argument without a null check, so the fragment must have been created through
        // getInstance.
        final String faqId = getArguments().getString(ARGS_FAQ_ID);
        new FAQObject.FAQFetcher(getActivity().getApplicationContext()).getFAQ(false, new FAQObject.FAQCallbackHandler() {
            @Override
            public void onSuccess(FAQObject faqObject) {
                // The fetch can finish after the fragment has been detached or its activity
                // destroyed; this check skips all UI work in that case.
                if (getActivity() != null && isAdded()) {
                    FAQObject object = faqObject.filterFAQ(faqId);
                    SettingsMenu settingsMenu = wrapFAQ(object);
                    // commitAllowingStateLoss does not throw if the activity state was already
                    // saved, unlike commit; the replacement may then be lost when the state is
                    // restored.
                    getChildFragmentManager().beginTransaction().replace(contentLayout.getId(), settingsMenu).commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure() {
                if (getActivity() != null && isAdded()) {
                    // The alert is a separate dialog on the activity, so it stays visible after
                    // dismiss closes this one.
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.no_internet).show();
                    dismiss();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentLayout = new LinearLayout(getActivity());
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Fragment transactions need a container id, so a fixed framework id is assigned to the
        // programmatically built layout.
        contentLayout.setId(android.R.id.list_container);
        // The fetch starts on every view creation, and the view is returned before the callback
        // fills it.
        buildContent();
        return contentLayout;
    }


    /**
     * Adds one menu category per FAQ category, in the order getCategories returns them; no
     * categories gives an empty menu.
     */
    public SettingsMenu wrapFAQ(FAQObject faqObject) {
        SettingsMenu.Builder builder = new SettingsMenu.Builder();
        for (FAQObject.FAQCategory category : faqObject.getCategories()) {
            builder.addCategory(wrapFAQCategory(category));
        }
        return builder.build();
    }

    /**
     * The category title is taken from the FAQ category, and each question becomes one item in
     * order.
     */
    public SettingsMenuCategory wrapFAQCategory(FAQObject.FAQCategory category) {
        SettingsMenuCategory.Builder builder = new SettingsMenuCategory.Builder();
        builder.title(category.getTitle());
        builder.hideCard();
        for (FAQObject.FAQCategory.FAQItem item : category.getQuestions()) {
            builder.addItem(wrapFAQItem(item));
        }
        return builder.build();
    }

    /**
     * The question title becomes the item title and the answer string becomes its content.
     */
    public SettingsMenuItemDetailedAction wrapFAQItem(FAQObject.FAQCategory.FAQItem item) {
        return new SettingsMenuItemDetailedAction.Builder().title(item.getTitle())
                .content(item.getAnswerAsString()).build();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
