/*
 * Turns a Profile into the JSON body of an update request and, once the request completes, has the
 * profile persist its key. Download success and failure are ignored.
 */
package com.pelvitec.asimov.update.downloader.profile;

import android.net.Uri;

import com.pelvitec.asimov.update.downloader.DownloaderDataProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateRequestBodyProvider implements DownloaderDataProvider {

    private Profile profile;

    public UpdateRequestBodyProvider(Profile profile) {
        this.profile = profile;
    }

    /**
     * Each call queries the profile again, so the first call may create and store the device
     * identifier. With a HashMap the field order in the JSON is not fixed.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", profile.getImei());
        params.put("signature", profile.getSignature());
        params.put("brand", profile.getBrand());
        params.put("vendor", profile.getDeviceVendor());
        params.put("model", profile.getModel());
        params.put("os", profile.getOs());
        params.put("osVersion", profile.getOsVersion());
        params.put("version", profile.getClientVersion());
        params.put("packageName", profile.getPackageName());
        params.put("key", profile.getKey());
        return params;
    }

    @Override
    public String getData() {
        JSONObject json = new JSONObject(buildRequestParams());
        return json.toString();
    }

    @Override
    public void downloadCompleted(Uri destination) {
        // Do nothing
    }

    @Override
    public void downloadFailed() {
        // Do nothing
    }

    /**
     * Saving here rather than when the profile is built means the stored key is the one that went
     * out in a completed request.
     */
    @Override
    public void requestCompleted() {
        profile.storePrivateKey();
    }

}
