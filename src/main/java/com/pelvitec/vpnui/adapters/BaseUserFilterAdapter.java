/*
 * Shows user AdditionalFilter entries as cards, each with its text, an enable switch, and edit and
 * delete buttons that slide in. Every holder event goes to itemChangeHandler, which the adapter
 * implements. A tap on the text toggles selection, the two buttons delete or edit, and the switch
 * enables or disables the filter. selectedPosition marks the single row whose buttons are showing,
 * and the fragment's floating action button is hidden while a row is selected. For
 * WhiteListSSLUserFilterFragment the switch is hidden.
 */
package com.pelvitec.vpnui.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.views.fragments.BaseUserFilterFragment;
import com.pelvitec.vpnui.views.fragments.WhiteListSSLUserFilterFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseUserFilterAdapter extends RecyclerView.Adapter<BaseUserFilterAdapter.BaseUserFilterViewHolder>
      implements ItemChangeListener {

   /**
    * Public and replaced by reference in updateDataset. add recreates it if it is null.
    */
   public List<AdditionalFilter> mFilters = new ArrayList<>();

   enum FilterAction {
      DELETE,
      EDIT,
      ENABLE,
      DISABLE,
      TOGGLE_OPTIONS
   }

   /**
    * Static, so the adapter built most recently sets the slide direction that every holder uses in
    * animateButtons.
    */
   private static boolean rtl;
   private BaseUserFilterFragment fragment;
   /**
    * -1 means no row is selected.
    */
   private int selectedPosition;
   /**
    * Static and reassigned by each constructor, because the static holder class logs through it.
    */
   static Logger logger;

   public BaseUserFilterAdapter(BaseUserFilterFragment fragment) {
      rtl = fragment.getResources().getBoolean(R.bool.is_rtl);
      this.fragment = fragment;
      selectedPosition = -1;
      mFilters = new ArrayList<>();
      logger = Logger.getLogger(BaseUserFilterAdapter.class);
   }

   @Override
   public BaseUserFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_filter, parent, false);
      return new BaseUserFilterViewHolder(view, this);

   }

   @Override
   public void onBindViewHolder(BaseUserFilterViewHolder holder, int position) {
      // Buttons are hidden first because holders are recycled. Only the selected row then animates
      // them back in.
      holder.hideButtons();
      logger.finetrace("onBindViewholder() position: " + position + " mSelected: " + selectedPosition);
      holder.mFilterText.setText(mFilters.get(position).getContent());
      boolean showButtons = position == selectedPosition;
      logger.finetrace("onBindViewholder() showButtons: " + showButtons);
      if (showButtons)
         holder.setButtonsVisible(showButtons);
      if (fragment instanceof WhiteListSSLUserFilterFragment) {
         holder.mSwitch.setVisibility(View.INVISIBLE);
      } else {
         // bindSwitch clears switchTouched before setChecked, so a programmatic state change is
         // not reported as a user toggle.
         holder.bindSwitch(mFilters.get(position).isEnabled());
      }
   }

   // called from wherever we want to remove the item from the dataset
   public void remove(int position) {
      mFilters.remove(position);
      notifyItemRemoved(position);
      // The rows after the removed one are rebound, so their holders pick up their shifted
      // positions.
      notifyItemRangeChanged(position, getItemCount());
   }

   // called from wherever we want to add an item to the dataset
   public void add(AdditionalFilter filter) {
      if(mFilters == null) {
         mFilters = new ArrayList<>();
      }
      mFilters.add(filter);
      notifyItemInserted(mFilters.size() - 1);
   }

   @Override
   public int getItemCount() {
      return mFilters == null ? 0 : mFilters.size();
   }

   /**
    * Rebinds every row, which hides all buttons, and brings the action button back.
    */
   public void clearSelected() {
      selectedPosition = -1;
      notifyDataSetChanged();
      fragment.setFABVisibility(true);
   }

   @Override
   public void onViewRecycled(BaseUserFilterViewHolder holder) {
      super.onViewRecycled(holder);
   }

   @Override
   public void onViewAttachedToWindow(BaseUserFilterViewHolder holder) {
      super.onViewAttachedToWindow(holder);
   }

   public static class BaseUserFilterViewHolder extends RecyclerView.ViewHolder {

      @BindView(R.id.filter_text)
      TextView mFilterText;

      @BindView(R.id.delete_button)
      ImageView mDeleteButton;

      @BindView(R.id.edit_button)
      ImageView mEditButton;

      @BindView(R.id.filter_switch)
      SwitchCompat mSwitch;

      ItemChangeListener listener;
      private boolean buttonsVisible;
      /**
       * Set by a touch on the switch, and it lets onCheckedChanged tell user toggles apart from
       * setChecked calls.
       */
      private boolean switchTouched;

      public BaseUserFilterViewHolder(View itemView, ItemChangeListener listener) {
         super(itemView);
         ButterKnife.bind(this, itemView);
         this.listener = listener;
         buttonsVisible = false;

         mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               listener.itemChangeHandler(getAdapterPosition(), FilterAction.DELETE);
            }
         });

         mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               listener.itemChangeHandler(getAdapterPosition(), FilterAction.EDIT);
            }
         });

         mFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The holder animates its own buttons right away. The adapter then updates the
               // selection and rebinds the row that was selected before.
               setButtonsVisible(!buttonsVisible);
               listener.itemChangeHandler(getAdapterPosition(), FilterAction.TOGGLE_OPTIONS);
            }
         });

         mSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               switchTouched = true;
               // Returning false lets the switch still handle the touch and toggle.
               return false;
            }
         });
         mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Only a change that follows a touch is forwarded, and the flag is then reset for
               // the next one.
               if (switchTouched) {
                  final int index = getAdapterPosition();
                  FilterAction action = isChecked ? FilterAction.ENABLE : FilterAction.DISABLE;
                  BaseUserFilterViewHolder.this.listener.itemChangeHandler(index, action);
                  switchTouched = false;
               }
            }
         });
      }

      void setButtonsVisible(boolean show) {
         animateButtons(show, 400);
      }

      void animateButtons(boolean show, int duration) {

         // fromXDelta and toXDelta
         int x1 = show ? 2 : 0;
         // Deltas are multiples of the view's own width. Showing slides in from 2 widths to the
         // side to 0, and hiding goes from 0 to 2.
         int x2 = show ? 0 : 2;

         // In right-to-left layouts the deltas are negated, so the buttons slide from the opposite
         // side.
         if (rtl) {
            x1 *= -1;
            x2 *= -1;
         }

         int width = mDeleteButton.getWidth() + mEditButton.getWidth();
         Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, x1,
               Animation.RELATIVE_TO_SELF, x2, Animation.RELATIVE_TO_SELF, 0,
               Animation.RELATIVE_TO_SELF, 0);

         anim.setDuration(duration);
         // Buttons become visible when a show animation starts and invisible only when a hide
         // animation ends, so they stay visible for the whole slide.
         anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
               if (show) {
                  mEditButton.setVisibility(View.VISIBLE);
                  mDeleteButton.setVisibility(View.VISIBLE);
               }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               if (!show) {
                  mEditButton.setVisibility(View.INVISIBLE);
                  mDeleteButton.setVisibility(View.INVISIBLE);
               }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
         });

         anim.initialize(width, mDeleteButton.getHeight(), 0, 0);
         // Both buttons share one Animation instance and listener.
         if (show) {
            mEditButton.startAnimation(anim);
            mDeleteButton.startAnimation(anim);
         } else {
            mDeleteButton.startAnimation(anim);
            mEditButton.startAnimation(anim);
         }
         logger.finetrace("animations started");
         // The flag changes at once, not at animation end, so a quick second tap reverses the
         // slide.
         buttonsVisible = show;
      }

      void hideButtons() {
         mDeleteButton.setVisibility(View.INVISIBLE);
         mEditButton.setVisibility(View.INVISIBLE);
         buttonsVisible = false;
      }

      void bindSwitch(boolean enabled) {
         switchTouched = false;
         mSwitch.setChecked(enabled);
      }
   }

   @Override
   public void itemChangeHandler(int position, FilterAction action) {

      // NO_POSITION means the holder has no current adapter position, for example while its row is
      // being removed, so the event is ignored.
      if (position == RecyclerView.NO_POSITION) {
         return;
      }
      AdditionalFilter filter = mFilters.get(position);
      logger.debug("itemChangeHandler() postion: " + position);

      switch (action) {
         case DELETE:
            // The selected row is gone after a delete, so the selection is cleared and the action
            // button shown.
            remove(position);
            selectedPosition = -1;
            fragment.setFABVisibility(true);
            break;
         case EDIT:
            selectedPosition = -1;
            // The selection is cleared before the fragment gets the position to edit.
            fragment.editFilter(position);
            fragment.setFABVisibility(true);
            break;
         case ENABLE:
            logger.info("Enabling UserFilter: " + filter.getContent());
            // Only the model changes here, since the switch already shows the new state.
            filter.setEnabled(true);
            break;
         case DISABLE:
            logger.info("Disabling UserFilter: " + filter.getContent());
            filter.setEnabled(false);
            break;
         case TOGGLE_OPTIONS:
            logger.finetrace("TOGGLE_OPTIONS: " + "position: " + position + " prevPosition: " + selectedPosition);
            // Example: row 2 is selected and row 5 is tapped. previousPosition becomes 2, row 5
            // becomes selected, row 2 rebinds with its buttons hidden, and the action button is
            // hidden. Tapping row 5 again sets -1 and shows the button.
            if (selectedPosition == position) {
               selectedPosition = -1;
               fragment.setFABVisibility(true);
            } else {
               int previousPosition = selectedPosition;
               selectedPosition = position;
               if (previousPosition >= 0)
                  notifyItemChanged(previousPosition);
               fragment.setFABVisibility(false);
            }
      }
   }

   public void updateDataset(List<AdditionalFilter> dataset) {
      // Rebinds every row from the new list, and selectedPosition stays as it was.
      this.mFilters = dataset;
      this.notifyDataSetChanged();
   }
}
