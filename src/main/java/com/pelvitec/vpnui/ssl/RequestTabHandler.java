package com.pelvitec.vpnui.ssl;

import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;

import java.util.ArrayList;
import java.util.List;

/** The Request tab: the hosts the engine saw secure requests to, per app. */
public class RequestTabHandler extends InterceptTabHandler {

    @Override
    List<String> loadRows() {
        List<String> rows = new ArrayList<String>();
        for (App app : AppService.getInstance().getApps(TYPE.SSL_intercept)) {
            for (Host host : app.getHosts()) {
                rows.add(host.getName() + "\n" + app.getName());
            }
        }
        return rows;
    }
}
