package com.pelvitec.asimov.state;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

/**
 * The engine's certificate state as the China-flavour screens ask for it, read from the engine
 * through ServiceAPIManager. An engine that can't be asked reports no certificate.
 */
public class OcStateManager {

    private static final Logger LOG = Logger.getLogger(OcStateManager.class);
    private static final OcStateManager instance = new OcStateManager();

    public static OcStateManager getInstance() {
        return instance;
    }

    /** Whether the device trusts this installation's root CA. */
    public static boolean isCaInstalled() {
        try {
            return ServiceAPIManager.getInstance(Z7Shared.context).isCACertInstalled();
        } catch (Exception e) {
            LOG.warn("Can't read the CA state", e);
            return false;
        }
    }

    /** Whether the device trusts an earlier installation's root CA instead, which must be replaced. */
    public boolean isCaReinstallRequired() {
        try {
            return ServiceAPIManager.getInstance(Z7Shared.context).isCACertInvalid();
        } catch (Exception e) {
            LOG.warn("Can't read the CA state", e);
            return false;
        }
    }
}
