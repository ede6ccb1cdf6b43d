/*
 * Holds the views of a single panel with a title, description, icon, button and clickable
 * container; it is not a RecyclerView row. The caller keeps the root view and can get it back from
 * getView. bindData fills the title, description and button label from an HSUpdateViewModel. The
 * other setters let the caller override the text, icon and click handlers.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.util.HSUpdateViewModel;

public class HSUpdateViewHolder {
  @BindView(R.id.update_info_container)
  View container;

  @BindView(com.pelvitec.util.R.id.title)
  TextView title;

  @BindView(R.id.description)
  TextView description;

  @BindView(R.id.button)
  Button button;

  @BindView(com.pelvitec.util.R.id.icon)
  ImageView icon;

  private final View rootView;

  public HSUpdateViewHolder(View view) {
    // Checked before binding, so a null view fails at once with a clear message.
    if (view == null) {
      throw new IllegalArgumentException("View may not be null");
    }
    ButterKnife.bind(this, view);
    rootView = view;
  }

  public void bindData(HSUpdateViewModel hsUpdateViewModel) {
    setTitle(hsUpdateViewModel.getName());
    setDescription(hsUpdateViewModel.getDescription());
    // This label comes from a resource id, whereas setButtonText takes a ready string. Whichever
    // of the two is called last decides the text.
    if (hsUpdateViewModel.isNeedsInstall()) {
      button.setText(com.pelvitec.proxy.R.string.install_btn);
    } else {
      button.setText(com.pelvitec.proxy.R.string.download_btn);
    }
  }

  public void setContainerListener(View.OnClickListener listener) {
    container.setOnClickListener(listener);
  }

  public void setButtonText(String buttonText) {
    button.setText(buttonText);
  }

  public void setButtonListener(View.OnClickListener listener) {
    button.setOnClickListener(listener);
  }

  public void setIcon(Drawable drawable) {
    icon.setImageDrawable(drawable);
  }

  public void setTitle(String titleText) {
    title.setText(titleText);
  }

  public void setDescription(String descriptionText) {
    description.setText(descriptionText);
  }

  public View getView() {
    return rootView;
  }
}
