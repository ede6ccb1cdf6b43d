package com.pelvitec.vpnui.ssl;

import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.common.AppOptInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;

import java.util.ArrayList;
import java.util.List;

/** The Apps tab: the apps the engine can filter HTTPS for, and whether it does. */
public class AppsTabHandler extends InterceptTabHandler {

    @Override
    List<String> loadRows() throws Exception {
        List<String> rows = new ArrayList<String>();
        for (AppOptInfo app : AppService.getInstance().getAppOptInfos(null)) {
            rows.add(Utils.getAppName(getActivity(), app.packageName) + (app.isSslIntercept() ? " (intercepted)" : ""));
        }
        return rows;
    }
}
