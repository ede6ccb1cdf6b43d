package com.pelvitec.vpnui.profilingNprivacy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvitec.asimov.ocengine.profilingNprivacy.NewItem;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;

/** The "More.." button of the new-item dialog: the item's own screen decides it. */
class MoreDialogListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final TYPE type;
    private final NewItem newItem;

    MoreDialogListener(Context context, TYPE type, NewItem newItem) {
        this.context = context;
        this.type = type;
        this.newItem = newItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, NewItemActivity.class);
        intent.putExtra("NewItemID", newItem.getId());
        intent.putExtra("Type", type.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
