/* Stand-in for the Instabug SDK (outside bug-report service): told when its report is done. */
package com.instabug.library;

import com.instabug.library.bugreporting.model.Bug;

public interface OnSdkDismissedCallback {

    enum DismissType { SUBMIT, CANCEL }

    void onSdkDismissed(DismissType dismissType, Bug.Type reportType);
}
