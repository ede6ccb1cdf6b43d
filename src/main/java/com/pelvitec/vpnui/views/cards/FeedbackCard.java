/*
 * Wraps an already inflated feedback layout: ButterKnife fills the annotated fields through
 * FeedbackCard_ViewBinding, the layout is made visible, and setters write title, description,
 * content, icon and button; hideSelf removes it from the layout.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;

public class FeedbackCard {
    /**
     * Bound fields are not private because the generated binding assigns them directly.
     */
    @BindView(com.pelvitec.util.R.id.icon)
    public ImageView icon;

    @BindView(com.pelvitec.util.R.id.title)
    public TextView title;

    @BindView(R.id.description)
    public TextView description;

    @BindView(R.id.content)
    public TextView contentText;

    @BindView(R.id.button)
    Button button;

    Context context;

    private View layout;

    public FeedbackCard(View view){

        // Binding must come first, since every setter dereferences the bound views; a missing
        // required view fails here.
        ButterKnife.bind(this, view);
        context = view.getContext();

        layout = view;

        layout.setVisibility(View.VISIBLE);
    }

    public void setTitle(String titleText){
        title.setText(titleText);
    }

    public void setDescription(String descriptionText){
        description.setText(descriptionText);
    }

    public void setContent(String contentMessage){
        contentText.setText(contentMessage);
    }

    public void setIcon(Drawable drawable){

        // A null drawable leaves the current icon; otherwise the new one is tinted with the
        // primary colour.
        if(drawable != null){
            icon.setImageDrawable(drawable);

            DrawableCompat.setTint(icon.getDrawable(),
                    ContextCompat.getColor(context, com.pelvitec.util.R.color.colorPrimary));
        }
    }


    public void setButton(String buttonText, View.OnClickListener onClickListener){

        button.setText(buttonText);
        button.setOnClickListener(onClickListener);
        // The button becomes visible only once this call gives it a label and listener.
        button.setVisibility(View.VISIBLE);

    }

    /**
     * GONE rather than INVISIBLE, so the card takes no space.
     */
    public void hideSelf(){
        layout.setVisibility(View.GONE);
    }

}
