/*
 * Generic list row with a title, description and switch, filled from any Switchable. A touch on
 * the switch raises the touched flag. The checked-change listener reports a change to the
 * ItemSwitchListener, with the row's adapter position, only while the flag is up, and then lowers
 * it. bindToDataSource lowers the flag around its own setChecked, so updates made in code go
 * unreported.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;

public class SwitchableViewHolder <T extends SwitchableViewHolder.Switchable> extends RecyclerView.ViewHolder {

    @BindView(R.id.description)
    TextView mDescriptionView;

    @BindView(R.id.switch_button)
    SwitchCompat mSwitchButton;

    @BindView(com.pelvitec.util.R.id.title)
    TextView mTitleView;

    // Set when the user touches the switch, so only user-made changes reach the listener
    boolean touched;

    ItemSwitchListener switchListener;

    public SwitchableViewHolder(View itemView, ItemSwitchListener switchListener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        touched = false;
        this.switchListener = switchListener;

        mSwitchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touched = true;
                // Returning false leaves the event unhandled here, so the switch still processes
                // the touch and toggles.
                return false;
            }
        });
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(touched){
                if(isChecked){
                    // getAdapterPosition reads the position at the moment of the change, not at
                    // bind time. It can be RecyclerView.NO_POSITION while the row is being
                    // removed.
                    SwitchableViewHolder.this.switchListener.onSwitchEnabledAt(getAdapterPosition());
                }else{
                    SwitchableViewHolder.this.switchListener.onSwitchDisabledAt(getAdapterPosition());
                }
                touched = false;
                }
            }
        });
    }

    /**
     * The layout this holder expects; it must contain every id bound above.
     */
    public static int getViewResourceID(){
        return R.layout.switchable_list_item;
    }

    public void bindToDataSource(T ds){
        mTitleView.setText(ds.getTitle());
        mDescriptionView.setText(ds.getDescription());
        touched = false;
        mSwitchButton.setChecked(ds.isEnabled());
        // The switch is disabled only for an item titled exactly "English List", so that item
        // cannot be toggled. A null title throws here.
        mSwitchButton.setEnabled(!ds.getTitle().equals("English List"));
        touched =false;
    }

    public interface Switchable{
        String getTitle();
        String getDescription();
        boolean isEnabled();
    }

    public interface ItemSwitchListener{
        void onSwitchDisabledAt(int position);
        void onSwitchEnabledAt(int position);
    }
}
