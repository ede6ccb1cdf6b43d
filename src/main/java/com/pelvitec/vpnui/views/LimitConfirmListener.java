package com.pelvitec.vpnui.views;

import android.content.DialogInterface;

import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.datacontrol.CategoryTrafficInfo;

/**
 * OK of the limit dialog: the ticked limits go to the engine as the category's restriction mask,
 * bit i for option i (the order getRestrictionFlags reads them back in).
 */
class LimitConfirmListener implements DialogInterface.OnClickListener {
    private final DataManagerFragment fragment;
    private final boolean[] flags;
    private final CategoryTrafficInfo info;

    LimitConfirmListener(DataManagerFragment fragment, boolean[] flags, CategoryTrafficInfo info) {
        this.fragment = fragment;
        this.flags = flags;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int mask = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                mask |= 1 << i;
            }
        }
        try {
            AppService.getInstance().setRestrictionFlags(info.getCategory(), mask);
        } catch (Exception e) {
            DataManagerFragment.logger.error("setRestrictionFlags failed", e);
        }
        fragment.updateBadges();
        fragment.updateVpnState();
    }
}
