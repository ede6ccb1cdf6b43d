/*
 * Shared base for the profiling and privacy screens: it wires buttons by id when the layout has
 * them and sets the title for a TYPE.
 */
package com.pelvitec.vpnui.profilingNprivacy;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;

public class BaseActivity extends Activity {
    /**
     * A layout without the given button is skipped without error.
     */
    protected final void setButtonClickListener(int id, View.OnClickListener listener) {
        Button button = (Button)findViewById(id);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * Any TYPE other than Privacy or Profiling leaves the title unchanged.
     */
    protected final void applyTitleForType(TYPE type) {
        if (type == TYPE.Privacy) {
            setTitle(R.string.pp_safe_browsing);
        } else if (type == TYPE.Profiling){
            setTitle("Application Profiling / Security");
        }
    }
}
