/*
 * Collects a message, tag, optional icon and optional button labels, then build inflates the
 * bottom tip layout, fills it in and wraps it in a TipsDialog. The icon and buttons are touched
 * only when they were supplied, so omitted parts keep whatever visibility the layout gives them.
 * Each setter returns the builder for chaining and can be called in any order before build.
 */
package com.pelvitec.vpnui.views.dialogs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvitec.adclear.R;

public class TipsDialogBuilder {
    private String message;
    private Context context;
    private Drawable icon;
    private String negativeButtonText;
    private String positiveButtonText;
    private String tag;

    public TipsDialogBuilder(Context context, String message, String tag) {
        this.context = context;
        this.message = message;
        this.tag = tag;
    }

    public TipsDialogBuilder setNegativeButton(String negativeButtonText){
        this.negativeButtonText = negativeButtonText;
        return this;
    }

    public TipsDialogBuilder setPositiveButton(String positiveButtonText){
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    public TipsDialogBuilder setIcon(Drawable icon){
        this.icon = icon;
        return this;
    }

    /**
     * Each call inflates a fresh layout and creates a new dialog, so one builder can produce
     * several independent dialogs.
     */
    public TipsDialog build(){
        TipsDialog dialog = new TipsDialog(this.context, tag);
        View contentView = LayoutInflater.from(context).inflate(R.layout.bottom_tip_layout, null);
        ((TextView) ButterKnife.findById(contentView, R.id.description)).setText(message);

        if (icon != null){
            // The icon view is looked up with an id from the com.pelvitec.util resource class, not
            // from this app's R.
            ImageView image = ButterKnife.findById(contentView, com.pelvitec.util.R.id.icon);
            image.setImageDrawable(icon);
            image.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty treats both null and "" as absent, so setNegativeButton("") skips this
        // block just like never calling it.
        if (!TextUtils.isEmpty(negativeButtonText)){
            Button negativeBtn = ButterKnife.findById(contentView, R.id.negative_button);
            negativeBtn.setText(negativeButtonText);
            negativeBtn.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(positiveButtonText)){
            Button positiveBtn = ButterKnife.findById(contentView, R.id.positive_button);
            positiveBtn.setText(positiveButtonText);
            positiveBtn.setVisibility(View.VISIBLE);
            // Only the positive button gets the light blue background tint.
            ViewCompat.setBackgroundTintList(positiveBtn, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLightBlue)));
        }

        // Going through TipsDialog.setContentView stores the view, which the dialog's button
        // listener setters need to find these buttons later.
        dialog.setContentView(contentView);
        return dialog;
    }
}
