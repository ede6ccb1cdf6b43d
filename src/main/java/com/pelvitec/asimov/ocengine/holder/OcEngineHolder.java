package com.pelvitec.asimov.ocengine.holder;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

/**
 * The connection to the engine, as the China-flavour screens tell it of changes; through
 * ServiceAPIManager.
 */
public class OcEngineHolder {

    private static final Logger LOG = Logger.getLogger(OcEngineHolder.class);
    private static final OcEngineHolder instance = new OcEngineHolder();

    public static OcEngineHolder getInstance() {
        return instance;
    }

    /** Tells the engine its root CA is now trusted, so it can filter HTTPS. */
    public void onCaInstalled() {
        try {
            ServiceAPIManager.getInstance(Z7Shared.context).setOCRootCAStatus(true);
        } catch (Exception e) {
            LOG.warn("Can't tell the engine of the CA", e);
        }
    }
}
