/*
 * List header row holding a Spinner: the constructor binds it, makes the spinner and the row
 * visible and stores the view's context. bindData rebuilds the adapter from a string-array
 * resource and selects a position, and setOnItemSelected attaches the listener afterwards.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;

public class AppSelectionHeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.selection_spinner)
    Spinner spinner;
    private Context context;

    public AppSelectionHeaderViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        showSpinner(view);
        context = view.getContext();
    }

    public void bindData(int stringArrayResource, int selectpos) {
        // The listener is removed first so that replacing the adapter and calling setSelection on
        // a recycled row does not report a selection to the old listener; setOnItemSelected has to
        // follow bindData.
        spinner.setOnItemSelectedListener(null);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                stringArrayResource, android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setSelection(selectpos);
    }

    private void showSpinner(View view) {
        spinner.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    public void setOnItemSelected(AdapterView.OnItemSelectedListener itemSelected) {
        spinner.setOnItemSelectedListener(itemSelected);
    }

    public Context getContext() {
        return context;
    }

    public void clearAnimation() {
        itemView.clearAnimation();
    }
}
