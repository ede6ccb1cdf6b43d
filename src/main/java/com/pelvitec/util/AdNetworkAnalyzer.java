/*
 * Detects advertising and tracking SDKs in an Android app by substring-matching its activity class
 * names against a fixed table of package signatures held in static AdNetwork instances.
 * checkAdNetworks builds a list of the matched entries. sslRequiredAdNetworks reduces such a list
 * to one flag taken from each entry's requiresSsl field. storeAdNetworkList and
 * retrieveAdNetworkList turn the list into a JSON string with Gson and back again. Found entries
 * are the shared static instances themselves, and this code never modifies them, so list
 * membership checks depend on AdNetwork.equals comparing name, signature and requiresSsl.
 */
package com.pelvitec.util;

import android.content.pm.ActivityInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class dealing with checking known ad network signatures
 */
public class AdNetworkAnalyzer {
    private static final Logger logger = Logger.getLogger(AdNetworkAnalyzer.class);


    /**
     * Each entry pairs a display name with a substring searched for in activity class names, plus
     * whether that network is flagged as needing SSL; the order of the checks in checkAdNetworks,
     * not the order of these fields, decides precedence.
     */
    private static AdNetwork adMob = new AdNetwork("AdMob", "com.google.android.gms.ads.Ad", true);
    private static AdNetwork unityAds = new AdNetwork("Unity Ads", "com.unity3d.ads", true);
    private static AdNetwork chartboost = new AdNetwork("Chartboost", "com.chartboost.sdk", false);
    private static AdNetwork mopub = new AdNetwork("MoPub", "com.mopub", true);
    private static AdNetwork adColony = new AdNetwork("AdColony", "com.adcolony", false);
    private static AdNetwork appLovin = new AdNetwork("AppLovin", "com.applovin.sdk", false);
    private static AdNetwork vungle = new AdNetwork("Vungle", "com.vungle.publisher", false);
    private static AdNetwork appsFlyer = new AdNetwork("AppsFlyer", "com.appsflyer", false);
    private static AdNetwork inMobi = new AdNetwork("InMobi", "com.inmobi", false);
    private static AdNetwork millennialMedia = new AdNetwork("Millennial Media", "com.millennialmedia", false);
    private static AdNetwork tapjoy = new AdNetwork("Tapjoy", "com.tapjoy", false);
    private static AdNetwork adjust = new AdNetwork("Adjust", "com.adjust.sdk", false);
    private static AdNetwork amazonMobileAds = new AdNetwork("Amazon Mobile Ads", "com.amazon.device.ads", false);
    private static AdNetwork supersonic = new AdNetwork("Supersonic", "com.supersonicads", false);
    private static AdNetwork heyZap = new AdNetwork("HeyZap", "com.heyzap.sdk.ads", false);
    private static AdNetwork startApp = new AdNetwork("Startapp", "com.startapp.android.publish.ads", false);
    private static AdNetwork mobileAppTracking = new AdNetwork("MobileAppTracking", "com.tune", false);
    private static AdNetwork smaato = new AdNetwork("Smaato", "com.smaato", true);
    private static AdNetwork facebookAudienceNetwork = new AdNetwork("Facebook Audience Network", "com.facebook.ads", true);
    private static AdNetwork flurry = new AdNetwork("Flurry", "com.flurry.android.ads", true);
    private static AdNetwork adSage = new AdNetwork("adSage", "com.mobisage", false);

    /**
     * Utility method to detect the signature of the known AdNetworks from passed in activityInfo array. Only the first occurrence of
     * each type is returned.
     *
     * @param activityInfoArray the activity info array to check
     * @return the list of found Ad Networks
     */

    public static List<AdNetwork> checkAdNetworks(ActivityInfo[] activityInfoArray) {

        // Returned even for null or empty input, so callers always get a mutable list and never
        // null.
        List<AdNetwork> foundAdNetworks = new ArrayList<AdNetwork>();
        if ((activityInfoArray == null) || (activityInfoArray.length < 1)) return foundAdNetworks;

        // Log messages are labelled with the first entry's package name only.
        logger.finetrace("Start checkAdNetworks for: " + activityInfoArray[0].packageName);

        // Each activity can add at most one network, because the first branch of the else-if chain
        // that matches ends the checks for that activity.
        for (ActivityInfo activityInfo : activityInfoArray) {
            // A network already in the list is skipped, so its branch fails and the chain goes on
            // to test later signatures against the same name. For example, if AdMob was found
            // earlier, a second name containing the AdMob signature can still match a later
            // network whose signature also appears in it. Names are matched by plain substring, so
            // a name holding two signatures is credited to whichever branch comes first. Every
            // entry's name must be non-null, or the contains call throws NullPointerException.
            if (!foundAdNetworks.contains(adMob) && activityInfo.name.contains(adMob.signature)) {
                logger.finetrace("ADMOB found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(adMob);
            } else if (!foundAdNetworks.contains(unityAds) && activityInfo.name.contains(unityAds.signature)) {
                logger.finetrace("UNITYADS found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(unityAds);
            } else if (!foundAdNetworks.contains(chartboost) && activityInfo.name.contains(chartboost.signature)) {
                logger.finetrace("CHARTBOOST found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(chartboost);
            } else if (!foundAdNetworks.contains(mopub) && activityInfo.name.contains(mopub.signature)) {
                logger.finetrace("MOPUB found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(mopub);
            } else if (!foundAdNetworks.contains(adColony) && activityInfo.name.contains(adColony.signature)) {
                logger.finetrace("ADCOLONY found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(adColony);
            } else if (!foundAdNetworks.contains(appLovin) && activityInfo.name.contains(appLovin.signature)) {
                logger.finetrace("APPLOVIN found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(appLovin);
            } else if (!foundAdNetworks.contains(vungle) && activityInfo.name.contains(vungle.signature)) {
                logger.finetrace("VUNGLE found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(vungle);
            } else if (!foundAdNetworks.contains(appsFlyer) && activityInfo.name.contains(appsFlyer.signature)) {
                logger.finetrace("APPSFLYER found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(appsFlyer);
            } else if (!foundAdNetworks.contains(inMobi) && activityInfo.name.contains(inMobi.signature)) {
                logger.finetrace("INMOBI found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(inMobi);
            } else if (!foundAdNetworks.contains(millennialMedia) && activityInfo.name.contains(millennialMedia.signature)) {
                logger.finetrace("MILLENIALMEDIA found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(millennialMedia);
            } else if (!foundAdNetworks.contains(tapjoy) && activityInfo.name.contains(tapjoy.signature)) {
                logger.finetrace("TAPJOY found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(tapjoy);
            } else if (!foundAdNetworks.contains(adjust) && activityInfo.name.contains(adjust.signature)) {
                logger.finetrace("ADJUST found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(adjust);
            } else if (!foundAdNetworks.contains(amazonMobileAds) && activityInfo.name.contains(amazonMobileAds.signature)) {
                logger.finetrace("AMAZONMOBILEADS found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(amazonMobileAds);
            } else if (!foundAdNetworks.contains(supersonic) && activityInfo.name.contains(supersonic.signature)) {
                logger.finetrace("SUPERSONIC found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(supersonic);
            } else if (!foundAdNetworks.contains(heyZap) && activityInfo.name.contains(heyZap.signature)) {
                logger.finetrace("HEYZAP found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(heyZap);
            } else if (!foundAdNetworks.contains(startApp) && activityInfo.name.contains(startApp.signature)) {
                logger.finetrace("STARTAPP found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(startApp);
            } else if (!foundAdNetworks.contains(mobileAppTracking) && activityInfo.name.contains(mobileAppTracking.signature)) {
                logger.finetrace("MOBILEAPPTRACKING found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(mobileAppTracking);
            } else if (!foundAdNetworks.contains(smaato) && activityInfo.name.contains(smaato.signature)) {
                logger.finetrace("SMAATO found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(smaato);
            } else if (!foundAdNetworks.contains(facebookAudienceNetwork) && activityInfo.name.contains(facebookAudienceNetwork.signature)) {
                logger.finetrace("FACEBOOKADS found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(facebookAudienceNetwork);
            } else if (!foundAdNetworks.contains(flurry) && activityInfo.name.contains(flurry.signature)) {
                logger.finetrace("FLURRY found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(flurry);
            } else if (!foundAdNetworks.contains(adSage) && activityInfo.name.contains(adSage.signature)) {
                // This is the last branch, so an activity whose name contains none of the
                // signatures adds nothing.
                logger.finetrace("ADSAGE found in: " + activityInfo.packageName + ", activity: " + activityInfo.name);
                foundAdNetworks.add(adSage);
            }

        }
        // The list keeps discovery order, following the order of the activities rather than the
        // order of the branches.
        logger.finetrace("Finished checkAdNetworks for: " + activityInfoArray[0].packageName);
        return foundAdNetworks;
    }

    /**
     * Utility method to detect if any of the ad networks in the list
     * requires ssl.
     *
     * @param adNetworks the list of detected AdNetworks
     * @return true ssl is required, false otherwise
     */

    public static boolean sslRequiredAdNetworks(List<AdNetwork> adNetworks){
        // A missing or empty list counts as not requiring SSL.
        if ((adNetworks == null) || (adNetworks.isEmpty())) return false;
        Iterator<AdNetwork> iterator = adNetworks.iterator();
        while (iterator.hasNext()) {
            // Returns at the first flagged entry. For example, a list of Chartboost followed by
            // AdMob reads false and then true, so the result is true.
            if (iterator.next().requiresSsl) return true;
        }
        return false;
    }

    /**
     * Utility method to convert a list of Ad networks to store as a string using JSON
     *
     * @param adNetworks the list of detected AdNetworks
     * @return json representation of the list of detected AdNetworks
     */

    public static String storeAdNetworkList(List<AdNetwork> adNetworks) {
        // Gson serializes each entry's name, signature and requiresSsl fields by reflection, so
        // all three appear in the stored string.
        Gson gson = new Gson();
        return gson.toJson(adNetworks);
    }

    /**
     * Utility method to retrieve a list of ad networks from it json representation
     *
     * @param convertedString, the json representation of the Ad network list
     * @return the list of detected Ad Networks
     */
    public static List<AdNetwork> retrieveAdNetworkList(String convertedString){
        // Null or empty text gives Collections.emptyList(), which is immutable, so callers must
        // not add to the result in that case.
        if ((convertedString == null) || (convertedString.isEmpty())) return Collections.emptyList();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AdNetwork elements instead of generic objects.
        Type listType = new TypeToken<List<AdNetwork>>() {
        }.getType();

        // Entries rebuilt here are new objects, but they compare equal to the static entries
        // because equals checks all three fields.
        return gson.fromJson(convertedString, listType);
    }


    /**
     * The constructor is package-private, so code outside this package can only obtain instances
     * from checkAdNetworks or retrieveAdNetworkList.
     */
    public static class AdNetwork {
        String name;
        /**
         * A substring searched for anywhere in an activity's fully qualified class name, not only
         * as a prefix.
         */
        String signature;
        boolean requiresSsl;

        AdNetwork(String name, String signature, boolean requiresSsl) {
            this.name = name;
            this.signature = signature;
            this.requiresSsl = requiresSsl;
        }

        @Override
        public String toString() {
            // Only the display name is returned, so two entries with the same name print
            // identically.
            return name;
        }

        @Override
        public boolean equals(Object other) {
            // Comparing the name, signature and requiresSsl fields lets a list built from JSON
            // still find the shared static entries through contains.
            boolean result = false;
            // A null argument fails this instanceof test, so equals(null) returns false without
            // reading any fields.
            if (!(other instanceof AdNetwork)) {
                result = false;
            } else if (other == this) {
                result = true;
            }else {
                AdNetwork another = (AdNetwork)other;
                // All three must match. Two entries with the same signature but a different SSL
                // flag count as different networks.
                result = (this.name.equals(another.name)) && (this.signature.equals(another.signature)) && (this.requiresSsl == another.requiresSsl);
            }
            return result;
        }


    }
}
