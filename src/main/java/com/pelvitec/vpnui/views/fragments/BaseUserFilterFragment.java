/*
 * Base screen for a user-editable list of filter rules. When the view is created it binds the
 * list, loads the rules on a background thread and hands them to the adapter. Dialogs add or edit
 * rules in the adapter's list in memory. On pause the list is saved and the service is told that
 * the extra filters changed, again off the UI thread. Subclasses decide where the rules are loaded
 * from and saved to, and which dialog texts to use.
 */
package com.pelvitec.vpnui.views.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.AdBlockUserFilters;
import com.pelvitec.vpnui.adapters.BaseUserFilterAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.List;

public abstract class BaseUserFilterFragment extends BaseFragment {

    @BindView(R.id.additional_filters_list)
    RecyclerView mRecyclerView;
    View rootView;
    protected BaseUserFilterAdapter mAdapter;
    protected String mFilterURLText = "";
    /**
     * These dialog texts are static and so are shared by every instance; setDialogStrings sets
     * them again in onCreateView and onResume, so the texts of the screen on show win.
     */
    protected static String mEnterFilter = "";
    protected static String mButtonOk = "";
    protected static String mButtonCancel = "";
    protected String mFilterItem = "";
    protected String mToggle = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRecyclerView is used right after this call, so the base class must bind the views
        // during it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setDialogStrings();
        mAdapter = new BaseUserFilterAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(llm);
        // fetchUserFilters runs off the UI thread. The result is passed to the adapter in
        // onPostExecute, back on the UI thread. THREAD_POOL_EXECUTOR lets this task run next to
        // other AsyncTasks instead of waiting in the serial queue.
        new AsyncTask<Void, Void, List<AdditionalFilter>>() {

            @Override
            protected List<AdditionalFilter> doInBackground(Void... params) {
                LOG.finetrace("onCreate() - doInBackground()");
                return fetchUserFilters();
            }

            protected void onPostExecute(List<AdditionalFilter> filters) {
                updateFilters(filters);
            }

            protected void updateFilters(List<AdditionalFilter> filters) {
                mAdapter.updateDataset(filters);
                LOG.finetrace("onPostExecute()");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogStrings();
        setFABVisibility(true);
        clearSelected();
    }

    public void clearSelected() {
        if (mAdapter != null)
            mAdapter.clearSelected();
    }

    @Override
    public void onPause() {
        setFABVisibility(true);
        clearSelected();
        super.onPause();
        // The save runs after super.onPause and on a pool thread, so pausing does not wait for it.
        // The service is notified only after saveFilters returns in the same task. A failed
        // notification is logged and the saved rules are kept.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                saveFilters();
                try {
                    ServiceAPIManager.getInstance().notifyAdditionalEasylistUpdate();
                } catch (Exception e) {
                    if (Logger.isError()) LOG.error("Failed to notifyAdditionalEasylistUpdate", e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.additional_filters_fragment;
    }

    /**
     * A rule is added only if the text is not empty. Text made only of spaces is still added,
     * because it is not trimmed. New rules start enabled.
     */
    public void addNewFilter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mEnterFilter);
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        builder.setView(input);
        builder.setPositiveButton(mButtonOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdditionalFilter newUserRule = new AdditionalFilter();
                newUserRule.setEnabled(true);
                newUserRule.setContent(input.getText().toString());
                LOG.debug("onClick(DialogInterface) newUserRule = " + newUserRule.getContent());
                if (!newUserRule.getContent().isEmpty())
                    mAdapter.add(newUserRule);
            }
        });
        builder.setNegativeButton(mButtonCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * position indexes the adapter's mFilters and must be valid when the dialog opens. On OK the
     * rule's content is replaced, even with empty text, and only that row is redrawn.
     */
    public void editFilter(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mEnterFilter);
        final AppCompatEditText input = new AppCompatEditText(getActivity());
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        input.setText(mAdapter.mFilters.get(position).getContent());
        builder.setView(input);
        builder.setPositiveButton(mButtonOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mFilterURLText = input.getText().toString();
                mAdapter.mFilters.get(position).setContent(mFilterURLText);
                mAdapter.notifyItemChanged(position);
            }
        });
        builder.setNegativeButton(mButtonCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void setFABVisibility(boolean visible) {
        FragmentActivity activity = getActivity();

        // The action button exists only in the AdBlockUserFilters activity; in any other host this
        // does nothing.
        if (activity instanceof AdBlockUserFilters) {
            AdBlockUserFilters listActivity = (AdBlockUserFilters) activity;
            listActivity.setFABVisibility(visible);
        }
    }

    protected abstract List<AdditionalFilter> fetchUserFilters();

    protected abstract void saveFilters();

    protected abstract void setDialogStrings();
}
