/*
 * Renders a log of blocked requests, one row per BlockDataInfo. Each row shows when the block
 * happened, which app it came from and, for each blocked object in the entry, a type label beside
 * its host name. Rows reuse convertView, but the child views are looked up again on every bind.
 * The list can be swapped through updateData, and the nested BlockTypeLabel enum turns an object's
 * data-type bit mask into the label shown.
 */
package com.pelvitec.vpnui.datablocking;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.BlockDataInfo;
import com.pelvitec.asimov.ocengine.common.BlockObjectInfo;
import com.pelvitec.util.Logger;

import java.text.DateFormat;
import java.util.List;

public class DataBlockingAdapter extends BaseAdapter {
    private static final Logger LOG = Logger.getLogger(DataBlockingAdapter.class);

    private Activity activity;
    private List<BlockDataInfo> blockDataList;
    /**
     * The locale's default date-and-time format, created once and used to print each entry's time.
     */
    private DateFormat dateFormat;

    private LayoutInflater inflater=null;

    public DataBlockingAdapter(Activity activity, List<BlockDataInfo> blockDataList) {
        this.activity = activity;
        this.blockDataList = blockDataList;
        this.dateFormat = DateFormat.getDateTimeInstance();
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Only replaces the reference; the list redraws with the new data once notifyDataSetChanged is
     * called on this adapter.
     */
    public void updateData(List<BlockDataInfo> blockDataList) {
        this.blockDataList = blockDataList;
    }

    @Override
    public int getCount() {
        return (blockDataList.size());

    }

    @Override
    public Object getItem(int position) {
        return blockDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlockDataInfo oneLogInfo = blockDataList.get(position);
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.filtering_log_blocked_item, null);
        }

        TextView timeStamp = (TextView) convertView.findViewById(R.id.textViewTimeStamp);
        ImageView imageAppIcon = (ImageView) convertView.findViewById(R.id.imageViewAppIcon);
        TextView textAppName = (TextView) convertView.findViewById(R.id.textViewAppName);
        TextView contentTypeLeft = (TextView) convertView.findViewById(R.id.textViewContentTypeLeft);
        TextView contentTypeRight = (TextView) convertView.findViewById(R.id.textViewContentTypeRight);
        BlockDataInfo blockObjectInfo = blockDataList.get(position);

        //To load App image
        if (blockObjectInfo.getAppName().equals("DNS service")) {
            imageAppIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_default));
        } else {
            // The default icon serves as the placeholder until Glide's load for the app name
            // completes.
            RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.ic_default);
            Glide.with(activity).load(blockObjectInfo.getAppName()).apply(requestOptions).into(imageAppIcon);
        }
        //Give appName
        try {
            // The package lookup gives the app's display label; if no installed package matches,
            // the raw name is shown instead.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(blockObjectInfo.getAppName() , 0);
            textAppName.setText(packageInfo.applicationInfo.loadLabel(activity.getPackageManager()));
        }catch (PackageManager.NameNotFoundException e) {
            LOG.warn("Failed to find PackageInfo of " + blockObjectInfo.getAppName(), e);
            textAppName.setText(blockObjectInfo.getAppName());
        }

        timeStamp.setText(dateFormat.format( blockObjectInfo.getTime()));

        //To get type and the host name
        StringBuilder typeSb = new StringBuilder();
        StringBuilder hostnameSb = new StringBuilder();
        // The separator goes before every object but the first, so n objects give n lines with no
        // trailing line break.
        boolean first = true;
        for (BlockObjectInfo objectInfo : blockObjectInfo.getBlockedObjList()) {
            if (first) {
                first = false;
            } else {
                // Both columns get the same separator, which keeps each type on the same line as
                // its host name.
                typeSb.append("\r\n");
                hostnameSb.append("\r\n");
            }
            typeSb.append(BlockTypeLabel.typeNameFor(objectInfo.getDataType()));
            hostnameSb.append(objectInfo.getHostName());
        }
        contentTypeLeft.setText(typeSb.toString());
        contentTypeRight.setText(hostnameSb.toString());

        return convertView;
    }

    /**
     * Maps a data-type bit mask to a display label; the order in which the constants are declared
     * decides which label wins when several bits are set.
     */
    enum BlockTypeLabel{
        ADS(0x20, "Ads"), Tracker(0x40000000, "Tracker"), VIDEO(0x4, "Video"), AUDIO(0x10, "Audio"),
        IMAGE(0x8, "Image"), APK(0x40, "Apk"), BACKGROUND(0x2, "Background"), DNS(0x80, "DNS");

        int mask;
        String label;

        BlockTypeLabel (int mask, String label) {
            this.mask = mask;
            this.label = label;
        }

        /**
         * Returns the label of the first constant, in declaration order, whose mask shares a bit
         * with type. For example, 0x24 has the Ads (0x20) and Video (0x4) bits and yields "Ads"
         * because ADS is declared first, while 0 or 0x1 match nothing and yield "Unknown".
         */
        static String typeNameFor(int type) {
            String retLabel = null;
            for (BlockTypeLabel cur : values()) {
                if ((cur.mask & type) != 0) {
                    retLabel = cur.label;
                    break;
                }
            }
            return retLabel == null ? "Unknown" : retLabel;
        }
    }
}
