/*
 * Shows an FAQObject as a flat list of category headers and question rows; tapping a question
 * shows its answer and an optional link button. Each row's type comes from the class of its entry
 * as a VIEW_TYPE ordinal, and only question holders get the adapter as their click listener. The
 * adapter keeps one expanded row in expandedPosition, -1 for none: a tap reaches onViewClicked(),
 * which rebinds the old and new rows and scrolls to the new one. setRecyclerView() must be called
 * before a question is tapped, and setBaseActivity() before a link is followed.
 */
package com.pelvitec.vpnui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.BaseActivity;
import com.pelvitec.vpnui.util.FAQObject;
import com.pelvitec.vpnui.views.fragments.FAQFragment;

public class FAQRecycleViewAdapter extends RecyclerView.Adapter<FAQRecycleViewAdapter.FAQViewHolder>
                                   implements ViewActionListener {
    private static final Logger logger = Logger.getLogger(FAQRecycleViewAdapter.class);
    private FAQObject dataset;
    RecyclerView recyclerView;
    /**
     * Index of the single expanded question row, or -1 when none is open.
     */
    int expandedPosition;
    BaseActivity activity;
    FAQFragment fragment;

    public static class FAQViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView titleView;
        TextView answerView;
        Button linkButton;
        boolean expanded;
        FAQObject.FAQInterface item;
        /**
         * Set only for question rows; onClick() checks the row type first, so category rows never
         * reach it.
         */
        ViewActionListener clickListener;

        public enum VIEW_TYPE {
            UNKNOWN,
            CATEGORY,
            QUESTION
        }

        public FAQViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text1);
            answerView = (TextView) itemView.findViewById(com.pelvitec.util.R.id.text2);
            linkButton = (Button) itemView.findViewById(R.id.link_button);
            itemView.setOnClickListener(this);
        }

        /**
         * Categories are checked first. An entry of neither class maps to UNKNOWN, which
         * onCreateViewHolder() rejects with an exception.
         */
        public static int getViewTypeFor(FAQObject.FAQInterface item) {
            if(item instanceof FAQObject.FAQCategory) {
                return VIEW_TYPE.CATEGORY.ordinal();
            } else if(item instanceof FAQObject.FAQCategory.FAQItem) {
                return VIEW_TYPE.QUESTION.ordinal();
            } else {
                return VIEW_TYPE.UNKNOWN.ordinal();
            }
        }

        public void setClickListener(ViewActionListener clickListener) {
            this.clickListener = clickListener;
        }

        public void bindViewHolder(final FAQObject.FAQInterface item, boolean expanded) {
            this.item = item;
            this.expanded = expanded;
            titleView.setText(item.getTitle());
            // Only questions have an answer and a link; a category row just shows its title.
            if(item instanceof FAQObject.FAQCategory.FAQItem) {
                final FAQObject.FAQCategory.FAQItem questionItem = (FAQObject.FAQCategory.FAQItem) item;
                answerView.setText(questionItem.getAnswer());
                if (questionItem.hasLink()) {
                    linkButton.setText(questionItem.getLinkTitle());
                    linkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.followLink(questionItem.getLink());
                        }
                    });
                } else {
                    // Without a link the button stays hidden, and setExpanded() leaves it that
                    // way.
                    linkButton.setVisibility(View.GONE);
                }
            }

            // Applies the state passed from onBindViewHolder(), true only for the row at
            // expandedPosition.
            setExpanded(this.expanded);
        }

        public void setExpanded(boolean expanded) {
            // Goes by the holder's view type, so it does nothing on category rows; the activated
            // state marks the open question for the row's styling.
            if(getItemViewType() == VIEW_TYPE.QUESTION.ordinal()) {
                itemView.setActivated(expanded);
                answerView.setVisibility(expanded ? View.VISIBLE : View.GONE);
                if(item instanceof FAQObject.FAQCategory.FAQItem) {
                    FAQObject.FAQCategory.FAQItem questionItem = (FAQObject.FAQCategory.FAQItem) item;
                    if (questionItem.hasLink()) {
                        linkButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            if(getItemViewType() == FAQViewHolder.VIEW_TYPE.QUESTION.ordinal()) {
                clickListener.onViewClicked(getAdapterPosition());
            }
        }
    }

    public FAQRecycleViewAdapter(FAQObject myDataset) {
        dataset = myDataset;
        expandedPosition = -1;
    }

    public void setBaseActivity(BaseActivity activity, FAQFragment fragment) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void changeDataset(FAQObject newFAQ) {
        dataset = newFAQ;
        notifyDataSetChanged();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        return FAQViewHolder.getViewTypeFor(dataset.get(position));
    }

    @Override
    public FAQViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FAQViewHolder vh;
        // Both row types use the same holder class with different layouts; only the question
        // holder gets a click listener.
        if(viewType == FAQViewHolder.VIEW_TYPE.CATEGORY.ordinal()) {
            View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.faq_header, parent, false);
            vh = new FAQViewHolder(v);
        } else if(viewType == FAQViewHolder.VIEW_TYPE.QUESTION.ordinal()) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_item, parent, false);
            vh = new FAQViewHolder(v);
            vh.setClickListener(this);
        } else {
            throw new RuntimeException("Unknown FAQ viewtype");
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(FAQViewHolder holder, int position) {
        // A row is expanded only when it is the remembered expandedPosition, so a recycled holder
        // never keeps an old expansion.
        holder.bindViewHolder(dataset.get(position), (position == expandedPosition));
    }

    @Override
    public int getItemCount() {
        return dataset == null ? 0 : dataset.size();
    }

    /**
     * For example, with row 3 open, a tap on row 5 queues a rebind of row 3, sets expandedPosition
     * to 5, queues row 5 and scrolls to it; when row 3 is rebound it no longer matches and shows
     * collapsed.
     */
    @Override
    public void onViewClicked(int position) {
        /* Make a single FAQ item follow a 1 selection model */
        if(expandedPosition == position) {
            expandedPosition = -1;
            notifyItemChanged(position);
        } else {
            int oldPosition = expandedPosition;
            // No earlier row to close when nothing was open.
            if(oldPosition >= 0) {
                notifyItemChanged(oldPosition);
            }
            expandedPosition = position;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            notifyItemChanged(position);
            layoutManager.smoothScrollToPosition(recyclerView, null, position);
        }
    }

    @Override
    public void followLink(String link) {
        // Opens the link with the activity given to setBaseActivity().
        FAQObject.followLink(link, activity);
    }
}
