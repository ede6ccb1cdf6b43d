/*
 * Lists apps in a RecyclerView with a checkbox per row and records which ones the user ticks. The
 * constructor sorts the supplied list in place by label. Each bind restores the checkbox from
 * selectedApps and installs a listener that adds or removes that row's app. A click anywhere on
 * the row is forwarded to the checkbox. The activity reference feeds Glide and the fade-in
 * animation, and it is dropped when the adapter detaches.
 */
package com.pelvitec.vpnui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.ReportIssueActivity;
import com.pelvitec.vpnui.util.AppViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppDialogSelectListAdapter extends
        RecyclerView.Adapter<AppDialogSelectListAdapter.AppSelectDialogViewHolder>{

  private static final Logger logger = Logger.getLogger(AppDialogSelectListAdapter.class);
  private ReportIssueActivity      activity;
  /**
   * Shared with the caller: the list is sorted in place, not copied.
   */
  public List<AppViewModel> apps;
  /**
   * Starts empty and is filled only through the checkbox listeners installed in onBindViewHolder.
   */
  public List<AppViewModel> selectedApps;
  /**
   * Highest position that has played the fade-in; it starts at -1 so that position 0 animates
   * first.
   */
  private int               lastAnimatedPosition = -1;

  public AppDialogSelectListAdapter(List<AppViewModel> apps, ReportIssueActivity activity) {
    this.apps = apps;
    setActivity(activity);
    this.selectedApps = new ArrayList<>();

    sortApps();
  }

  private void setActivity(ReportIssueActivity activity) {
    this.activity = activity;
  }

  private void clearActivity() {
    activity = null;
  }

  private void sortApps() {
      if (apps == null || apps.isEmpty()) {
          return;
      }
      // compareTo on labels is case-sensitive, so upper-case initials sort before lower-case ones.
      Collections.sort(apps, new Comparator() {
          public int compare(Object o1, Object o2) {
              return compareByLabel((AppViewModel) o1, (AppViewModel) o2);
          }

          int compareByLabel(AppViewModel o1, AppViewModel o2) {
              return o1.getAppLabel().compareTo(o2.getAppLabel());
          }
      });
  }

  @Override
  public AppSelectDialogViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
    // passed so its layout params apply.
    View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_select_app_list, viewGroup, false);
    return new AppSelectDialogViewHolder(rootView);
  }

  @Override
  public void onBindViewHolder(AppSelectDialogViewHolder holder, int position) {
    // final so the listener below captures this row's app, not whatever the recycled holder shows
    // later.
    final AppViewModel app = apps.get(position);

    holder.bindData(app, new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        logger.debug("onSwitch changed for " + app.getPackageName() + " to " + b);
        try {
          // b is the checkbox's new checked state.
          if (b) {
            selectedApps.add(app);
          } else {
            selectedApps.remove(app);
          }
        } catch (Exception e) {
          logger.error("Cannot select app", e);
        }
      }
    });
    // The package name is the Glide model, and the placeholder shows until an icon loads.
    Glide.with(activity).load(app.getPackageName()).apply(RequestOptions.placeholderOf(R.drawable.ic_default)).into(holder.appIcon);
    animateItem(holder.itemView,position);
  }

  private void animateItem(View itemView, int position) {
    // A position animates only the first time it is reached: after binding 0 to 5, scrolling back
    // to 3 does not replay the fade-in.
    if(position > lastAnimatedPosition){
      Animation animFadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
      itemView.startAnimation(animFadeIn);
      lastAnimatedPosition = position;
    }
  }

  @Override
  public int getItemCount() {
    int size = 0;

    try {
      // A null apps list throws here and the exception is swallowed, which yields 0 rows.
      size = apps.size();
    } catch (Exception e) {
    }
    return size;

  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    clearActivity();
  }

    /**
     * Inner rather than static so that bindData can read the adapter's selectedApps.
     */
    public class AppSelectDialogViewHolder extends RecyclerView.ViewHolder {

        @BindView(com.pelvitec.util.R.id.icon)
        public ImageView appIcon;
        @BindView(com.pelvitec.util.R.id.title)
        public TextView appName;
        @BindView(R.id.appCheckbox)
        public CheckBox appCheckbox;

        public AppSelectDialogViewHolder(View v) {
            super(v);
            //Bind views via ButterKnife Library
            ButterKnife.bind(this, v);

            showViews(v);
        }
    
    public void bindData(AppViewModel data,CompoundButton.OnCheckedChangeListener onSwitch) {
      appName.setText(data.getAppLabel());
      // The listener is removed first so that setChecked on a recycled holder does not fire
      // the previous row's listener.
      appCheckbox.setOnCheckedChangeListener(null);
      appCheckbox.setChecked(selectedApps.contains(data));
      appCheckbox.setOnCheckedChangeListener(onSwitch);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // performClick toggles the checkbox and fires the listener set above, so tapping the row
          // selects it just as tapping the checkbox does.
          appCheckbox.performClick();
        }
      });
    }

    /**
     * Forces the row and its three views visible, whatever visibility the layout gives them.
     */
    private void showViews(View v) {
        appIcon.setVisibility(View.VISIBLE);
        appName.setVisibility(View.VISIBLE);
        appCheckbox.setVisibility(View.VISIBLE);
        v.setVisibility(View.VISIBLE);
    }

        public void clearAnimation()
        {
            // Cancels a fade-in still running on this row.
            itemView.clearAnimation();
        }
    }
}
