/*
 * Bottom-sheet dialog that keeps the view given to setContentView so the two listener setters can
 * find the positive and negative buttons inside it. It also carries a caller-supplied tag string,
 * which getTag returns. The listener setters only work after content has been set, as
 * TipsDialogBuilder.build does.
 */
package com.pelvitec.vpnui.views.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.pelvitec.adclear.R;

public class TipsDialog extends BottomSheetDialog {
    View contentView;
    private String tag;
    public TipsDialog(@NonNull Context context, String tag) {
        super(context);
        this.tag = tag;
    }


    /**
     * The button is looked up in contentView on each call, so contentView must already hold the
     * layout with this id.
     */
    public void setOnPositiveButtonClick(View.OnClickListener listener){
        Button positiveBtn = ButterKnife.findById(contentView, R.id.positive_button);
        positiveBtn.setOnClickListener(listener);
    }

    public void setOnNegativeButtonClick(View.OnClickListener listener){
        Button negativeBtn = ButterKnife.findById(contentView, R.id.negative_button);
        negativeBtn.setOnClickListener(listener);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
    }

    public String getTag() {
        return tag;
    }
}
