/*
 * Wraps a feedback layout holding a title, description, list and button; the constructor binds the
 * views, gives the list a vertical linear layout and shows the card, after which callers supply an
 * adapter and button.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;

/**
 * Generic Feedback Card class
 * Shows a title, a description and a list
 */

public class FeedbackListCard {
    @BindView(com.pelvitec.util.R.id.title)
    public TextView title;

    @BindView(R.id.description)
    public TextView description;

    @BindView(R.id.recycleView)
    public RecyclerView recyclerView;

    @BindView(R.id.button)
    public Button button;

    Context context;

    private View layout;

    public FeedbackListCard(View view){

        ButterKnife.bind(this, view);
        context = view.getContext();
        view.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size tells RecyclerView that adapter changes do not alter the list's own
        // dimensions, so it can skip relayout of its parent.
        recyclerView.setHasFixedSize(true);


        layout = view;

        layout.setVisibility(View.VISIBLE);
    }

    public void setTitle(String titleText){
        title.setText(titleText);
    }

    public void setDescription(String descriptionText){
        description.setText(descriptionText);
    }

    public void setRecyclerView(RecyclerView.Adapter adapter){

        // Replacing an adapter uses swapAdapter with true, which removes and recycles the old
        // adapter's views; the first adapter is simply set.
        if (recyclerView.getAdapter() != null) {
            recyclerView.swapAdapter(adapter, true);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Unlike FeedbackCard.setButton, visibility is left as the layout defines it.
     */
    public void setButton(String buttonText, View.OnClickListener onClickListener){
        button.setText(buttonText);
        button.setOnClickListener(onClickListener);
    }

    public void hideSelf(){
        layout.setVisibility(View.GONE);
    }

}
