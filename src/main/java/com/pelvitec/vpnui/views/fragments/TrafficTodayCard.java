/*
 * Builds a standalone card view with two text blocks, Wi-Fi and mobile. A nested Builder collects
 * optional integer pairs, and the constructor inflates the layout, binds the text views and then
 * writes the text.
 */
package com.pelvitec.vpnui.views.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;

/**
 * The card has two parameters: WIFI and MOBILE. Each parameter has such values: \n
 * - dataSaved \n
 * - trafficIn \n
 * - trafficOut \n
 * What parameters should be displayed are set by Builder class using setter methods
 */

public class TrafficTodayCard {

    @BindView(R.id.content_mobile) TextView contentMobile;
    @BindView(R.id.content_wifi) TextView contentWifi;

    private Context context;
    private View cardView;
    private Builder builder;

    /**
     * Inflation and binding must come before populateText, because populateText writes into the
     * bound text views.
     */
    public TrafficTodayCard(Builder builder) {
        this.context = builder.context;
        this.builder = builder;
        inflateCard();
        populateText();
    }

    private void inflateCard() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);

        // The inflated view has no parent; the caller gets it through getCard and attaches it.
        cardView = inflater.inflate(R.layout.traffic_today_card_layout, null);

        ButterKnife.bind(this, cardView);
    }

    /**
     * A row is appended only when both its Wi-Fi and mobile values were set, so both columns
     * always list the same rows. For example, setDataSaved(5, 7) and setTrafficOut(1, 2) give the
     * Wi-Fi text the data-saved label followed by "5\n", then the traffic-out label followed by
     * "1". Traffic-out comes last and gets no trailing newline.
     */
    private void populateText() {
        StringBuilder mobileTextBuilder = new StringBuilder();
        StringBuilder wifiTextBuilder = new StringBuilder();

        if (builder.wifiDataSaved != null && builder.mobileDataSaved != null) {
            wifiTextBuilder.append(context.getString(R.string.data_saved))
                .append(builder.wifiDataSaved).append('\n');

            mobileTextBuilder.append(context.getString(R.string.data_saved))
                .append(builder.mobileDataSaved).append('\n');
        }

        if (builder.wifiTrafficIn != null && builder.mobileTrafficIn != null) {
            wifiTextBuilder.append(context.getString(R.string.traffic_in))
                .append(builder.wifiTrafficIn).append('\n');

            mobileTextBuilder.append(context.getString(R.string.traffic_in))
                .append(builder.mobileTrafficIn).append('\n');
        }

        if (builder.wifiTrafficOut != null && builder.mobileTrafficOut != null) {
            wifiTextBuilder.append(context.getString(R.string.traffic_out))
                .append(builder.wifiTrafficOut);

            mobileTextBuilder.append(context.getString(R.string.traffic_out))
                .append(builder.mobileTrafficOut);
        }

        contentMobile.setText(mobileTextBuilder);
        contentWifi.setText(wifiTextBuilder);
    }

    public View getCard() {
        return cardView;
    }

    public static class Builder {

        Context context;

        /**
         * Boxed Integer fields stay null until their setter is called, and that null is what marks
         * a row as absent.
         */
        Integer wifiDataSaved;
        Integer wifiTrafficIn;
        Integer wifiTrafficOut;

        Integer mobileDataSaved;
        Integer mobileTrafficIn;
        Integer mobileTrafficOut;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDataSaved (int dataSavedWifi, int dataSavedMobile) {
            this.wifiDataSaved = dataSavedWifi;
            this.mobileDataSaved = dataSavedMobile;
            return this;
        }

        public Builder setTrafficIn(int trafficInWifi, int trafficInMobile) {
            this.wifiTrafficIn = trafficInWifi;
            this.mobileTrafficIn = trafficInMobile;
            return this;
        }

        public Builder setTrafficOut(int trafficOutWifi, int trafficOutMobile) {
            this.wifiTrafficOut = trafficOutWifi;
            this.mobileTrafficOut = trafficOutMobile;
            return this;
        }

        public TrafficTodayCard build() {
            return new TrafficTodayCard(this);
        }
    }
}
