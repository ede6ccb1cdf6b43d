package com.pelvitec.vpnui.profilingNprivacy;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.NewItem;
import com.pelvitec.asimov.ocengine.profilingNprivacy.State;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;

/** The "Block" button of the new-item dialog: takes the item and blocks it. */
class BlockDialogListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final TYPE type;
    private final NewItem newItem;

    BlockDialogListener(Context context, TYPE type, NewItem newItem) {
        this.context = context;
        this.type = type;
        this.newItem = newItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        App app = NewItemActivity.loadAppForItem(context, type, newItem);
        if (app != null) {
            NewItemActivity.applyNewState(State.Disabled, type, newItem, app);
        }
    }
}
