package com.pelvitec.vpnui.util;

import com.pelvitec.vpnui.service.BaseAccessibilityService;

/**
 * The ad-data clearing part of BaseAccessibilityService. The service only creates it; no step of
 * it runs yet.
 */
public class ClearAdHelper {
    private final BaseAccessibilityService service;

    public ClearAdHelper(BaseAccessibilityService service) {
        this.service = service;
    }
}
