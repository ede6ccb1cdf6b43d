/*
 * Holds a help/FAQ document: categories of question items, deserialized from server JSON by Gson.
 * The categories are read as one flat list in which each category is a header row followed by its
 * questions; size and get walk that list, and filterFAQ narrows it to one item id. FAQFetcher
 * keeps the last server copy as JSON in default SharedPreferences. It reuses that copy unless the
 * device, SDK level, manufacturer, fixed app value or lifetime no longer match, and otherwise
 * refetches through Retrofit. Item links are sorted by prefix into web, store, activity, fragment
 * or settings targets, and followLink opens each kind its own way.
 */
package com.pelvitec.vpnui.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.BaseActivity;
import com.pelvitec.vpnui.service.RetrofitService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FAQObject {

    private static Logger logger = Logger.getLogger(FAQObject.class);

    public static final String FAQ_PREF_NAME = "faq_object_cache";
    /**
     * 7 days × 86,400,000 ms per day = 604,800,000 ms.
     */
    public static final int ONE_WEEK_IN_MILLI = 604800000;
    private List<FAQCategory> categories;
    /**
     * Gson runs the no-arg constructor, so this "" stays when the JSON has no carrier field, and
     * categories likewise starts as an empty list.
     */
    private String carrier = "";
    private int appVersion;
    private String device;
    private int androidVersion;
    private String platform;
    /**
     * Added to fetchedAt in getFAQ to get the cache's expiry time.
     */
    private long lifetimeMillis;
    private Date fetchedAt;

    public enum ITEM_ID {
        USER_FILTERS("user_filters"),
        HTTPS_FILTERING("https_certificate"),
        EASY_LIST("easylist_filters"),
        UPGRADE_EXPLAIN("upgrade_explanation"),
        UPGRADE_AUTO_DOWNLOAD("upgrade_auto_download");

        String key;

        ITEM_ID(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }


    public FAQObject() {
        categories = new ArrayList<>();
    }

    /**
     * Prefixes are tested in a fixed order and the first match wins. Example: "market:x" fails the
     * WEB test and passes PLAYSTORE. Anything matching no prefix becomes NONE. link must be
     * non-null, since stringIsType reads its length.
     */
    public static FAQInterface.LINK_TYPE getLinkType(String link) {
        FAQInterface.LINK_TYPE type;
        if (FAQInterface.LINK_TYPE.WEB.stringIsType(link)) {
            logger.debug("getLinkType: WEB");
            type = FAQInterface.LINK_TYPE.WEB;
        } else if (FAQInterface.LINK_TYPE.PLAYSTORE.stringIsType(link)) {
            logger.debug("getLinkType: PLAYSTORE");
            type = FAQInterface.LINK_TYPE.PLAYSTORE;
        } else if (FAQInterface.LINK_TYPE.ACTIVITY.stringIsType(link)) {
            logger.debug("getLinkType: ACTIVITY");
            type = FAQInterface.LINK_TYPE.ACTIVITY;
        } else if (FAQInterface.LINK_TYPE.FRAGMENT.stringIsType(link)) {
            logger.debug("getLinkType: FRAGMENT");
            type = FAQInterface.LINK_TYPE.FRAGMENT;
        } else if (FAQInterface.LINK_TYPE.SYSTEM_SETTINGS.stringIsType(link)) {
            logger.debug("getLinkType: SYSTEM_SETTINGS");
            type = FAQInterface.LINK_TYPE.SYSTEM_SETTINGS;
        } else {
            logger.debug("getLinkType: NONE");
            type = FAQInterface.LINK_TYPE.NONE;
        }
        return type;
    }

    /**
     * Each link type opens a different way: an ACTIVITY link is a full class name loaded by
     * reflection; a FRAGMENT link goes to Utils.startSettingsActivity; a SYSTEM_SETTINGS link is
     * used as the intent action; NONE does nothing.
     */
    public static void followLink(String link, BaseActivity activity) {
        logger.debug("followLink() link: " + link);
        FAQInterface.LINK_TYPE linkType = getLinkType(link);

        if (linkType.equals(FAQInterface.LINK_TYPE.ACTIVITY)) {
            try {
                Class<?> cls = Class.forName(link);
                activity.startActivity(new Intent(activity, cls));
            } catch (ClassNotFoundException e) {
                // A class name that does not resolve is only logged, and no screen opens.
                logger.error("followLink() Failed to find activity", e);
            }
        } else if (linkType.equals(FAQInterface.LINK_TYPE.WEB)) {
            // Only a link exactly equal to PRIVACY opens in the in-app webview, with the link
            // passed as both arguments. Every other web link goes to an external ACTION_VIEW.
            if (FAQInterface.LINK_TYPE.shouldBeInternal(link)) {
                activity.showWebview(link, link);
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }

        } else if (linkType.equals(FAQInterface.LINK_TYPE.PLAYSTORE)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            activity.startActivity(intent);

        } else if (linkType.equals(FAQInterface.LINK_TYPE.FRAGMENT)) {
            Utils.startSettingsActivity(link, activity);

        } else if (linkType.equals(FAQInterface.LINK_TYPE.SYSTEM_SETTINGS)) {
            activity.startActivity(new Intent(link));

        }
    }

    public String getPlatform() {
        return platform;
    }

    public List<FAQCategory> getCategories() {
        return categories;
    }

    public void addCategory(FAQCategory category) {
        categories.add(category);
    }

    /**
     * Counts flat rows, one header per category plus its questions. Example: categories with 2 and
     * 3 questions give 3 + 4 = 7.
     */
    public int size() {
        int sum = 0;
        for (FAQCategory category : categories) {
            sum += category.size();
        }
        return sum;
    }

    /**
     * Walks categories while keeping a running offset. Example: with sizes 3 and 4, location 4
     * skips the first category (4 < 3 fails, scanned becomes 3) and returns the second category's
     * get(1), its first question. Location 3 returns that category itself, and 7 or more throws.
     */
    public FAQInterface get(int location) {
        int scanned = 0;
        for (FAQCategory category : categories) {
            if (location < scanned + category.size()) {
                return category.get(location - scanned);
            }
            scanned += category.size();
        }
        throw new IndexOutOfBoundsException("FAQ index exception");
    }

    /**
     * The result keeps only categories holding a matching item, each cut down to the matching
     * questions. Its other fields keep their defaults.
     */
    public FAQObject filterFAQ(String itemID) {
        FAQObject retObj = new FAQObject();
        retObj.categories = new ArrayList<>();
        for (FAQCategory category : categories) {
            if (category.containsItemID(itemID)) {
                retObj.categories.add(category.filterFAQ(itemID));
            }
        }
        return retObj;
    }

    public static class FAQFetcher {

        SharedPreferences preferences;

        public FAQFetcher(Context context) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }

        /**
         * A missing preference reads as "{}", and an empty object means there is no cache, so the
         * server is the only source. In that case a failure reaches callbackHandler.onFailure
         * directly.
         */
        public void getFAQ(final boolean forceRefresh, final FAQCallbackHandler callbackHandler) {
            final Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject asJsonObject = parser.parse(preferences.getString(FAQ_PREF_NAME, "{}")).getAsJsonObject();
            // We don't have a cached version
            if (asJsonObject.equals(parser.parse("{}").getAsJsonObject())) {
                fetchFromServer(callbackHandler);
                AnalyticsLogger.logContentSelected("FAQ fetched from server", "has_cached_version:false " + "user_forced_refresh:" + forceRefresh);
            } else {
                final FAQObject cached = gson.fromJson(asJsonObject, FAQObject.class);
                int androidVersion = Build.VERSION.SDK_INT;
                String device = Build.MODEL;
                String language = Locale.getDefault().getLanguage();
                String carrierName = Build.MANUFACTURER;
                // Example: fetched at time T with lifetimeMillis 604800000, the cache expires one
                // week after T.
                Date expirationDate = new Date(cached.fetchedAt.getTime() + cached.lifetimeMillis);

                logger.debug("Checking faq status");
                logger.debug("Device currentLanguage: " + language);
                logger.debug("Buildtype: release");
                logger.debug("flavor: chinaBaidu");

                // Each check ORs into shouldChange, so any one mismatch forces a refetch.
                boolean shouldChange = cached.androidVersion != androidVersion;
                logger.finetrace("FAQ androidVersion: " + cached.androidVersion + " currentAndroidVersion:  " + androidVersion + " shouldChange = " + shouldChange);
                // The cached carrier is compared with the device manufacturer, the same value
                // fetchFromServer sends.
                shouldChange |= !cached.carrier.equals(carrierName);
                logger.finetrace("FAQ carrierName: " + cached.carrier + " currentCarrier: " + carrierName + " shouldChange = " + !cached.carrier.equals(carrierName));
                // saveFaq stamps this same constant into appVersion, so a stored copy matches
                // until the constant changes.
                shouldChange |= 800506408 != cached.appVersion;
                logger.finetrace("FAQ adclearBuild " + cached.appVersion + " currentVersion: 800506408 shouldChange = " + (800506408 != cached.appVersion));
                shouldChange |= expirationDate.compareTo(new Date()) < 0;
                logger.finetrace("FAQ expirationDate: " + expirationDate + " current date: " + new Date() + " shouldChange = " + (expirationDate.compareTo(new Date()) < 0));
                shouldChange |= !cached.device.equals(device);
                logger.finetrace("FAQ device: " + cached.device + " currentDevice: " + device + " shouldChange = " + !cached.device.equals(device));
                logger.debug("FAQ forceRefresh: " + forceRefresh);
                logger.debug("Cached faq Expired: " + shouldChange);
                logger.debug("User forced faq refresh: " + forceRefresh);

                // We need to refresh the cache
                if (shouldChange || forceRefresh) {
                    AnalyticsLogger.logContentSelected("FAQ fetched from server", "cached_faq_expired:" + shouldChange + " user_forced_refresh:" + forceRefresh);
                    // On server failure the stale cached copy is delivered through onSuccess, so
                    // on this path the caller never gets onFailure.
                    fetchFromServer(new FAQCallbackHandler() {
                        @Override
                        public void onSuccess(FAQObject faqObject) {
                            if (callbackHandler != null) {
                                callbackHandler.onSuccess(faqObject);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (callbackHandler != null) {
                                callbackHandler.onSuccess(cached);
                            }
                        }
                    });
                } else {
                    // Here the callback runs immediately on the calling thread; server results
                    // arrive later through Retrofit's enqueue.
                    if (callbackHandler != null) {
                        callbackHandler.onSuccess(cached);
                    }
                    logger.debug("using cached faq");
                }
            }
        }

        private void fetchFromServer(final FAQCallbackHandler callbackHandler) {

            int androidVersion = Build.VERSION.SDK_INT;
            String model = Build.MODEL;
            String language = Locale.getDefault().getLanguage();
            String manufacturer = Build.MANUFACTURER;

            // These are the same device values getFAQ compares against the cached copy.
            Call<FAQObject> call = RetrofitService.createService(RetrofitService.FAQService.class).fetchFAQ(language, androidVersion, manufacturer, model, 800506408, "chinaBaidu");
            call.enqueue(new Callback<FAQObject>() {
                @Override
                public void onResponse(Call<FAQObject> call, Response<FAQObject> response) {

                    // The body is saved before the callback runs. A save error is only logged and
                    // the caller still gets the fresh object.
                    if (response.isSuccessful()) {
                        FAQObject body = response.body();
                        try {
                            saveFaq(body);
                        } catch (IOException e) {
                            logger.error("onFAQResponse: ", e);
                        }
                        if (callbackHandler != null) {
                            callbackHandler.onSuccess(body);
                        }
                        logger.debug("faq successfully fetched from server");
                    } else {
                        if (callbackHandler != null) {
                            callbackHandler.onFailure();
                        }
                        logger.error("onResponse(): isSuccessful = false");
                    }
                }

                @Override
                public void onFailure(Call<FAQObject> call, Throwable t) {
                    if (callbackHandler != null) {
                        callbackHandler.onFailure();
                    }
                    logger.error("failed to fetch faq from server: ", t);
                }
            });

        }

        private void saveFaq(FAQObject faqObject) throws IOException {
            // Stamping fetchedAt and appVersion here is what makes the next getFAQ's expiry and
            // version checks work. androidVersion, device and carrier come only from the server
            // JSON.
            faqObject.fetchedAt = new Date();
            faqObject.appVersion = 800506408;
            // Writes go to the default preferences of Z7Shared.context, while reads use the
            // preferences taken from the constructor's context. apply() saves in the background.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Z7Shared.context).edit();
            edit.putString(FAQ_PREF_NAME, new Gson().toJson(faqObject));
            edit.apply();
        }
    }

    /**
     * An inner class, so each category is tied to an FAQObject instance. In the flat list it
     * occupies one row for itself, then one per question.
     */
    public class FAQCategory implements FAQInterface {
        private String id;
        private String categoryName;
        private List<FAQItem> questions;

        public String getId() {
            return id;
        }

        public FAQItem createItem(String question, String answer) {
            return new FAQItem(question, answer);
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String name) {
            this.categoryName = name;
        }

        public List<FAQItem> getQuestions() {
            return questions;
        }

        public void addQuestion(FAQItem faq) {
            questions.add(faq);
        }

        @Override
        public String getTitle() {
            return categoryName;
        }

        @Override
        public int size() {
            // Null questions still count as one row, the header.
            return 1 + (questions == null ? 0 : questions.size());
        }

        @Override
        public FAQInterface get(int location) {
            // Index 0 is the category header; index n is question n−1.
            return location == 0 ? this : questions.get(location - 1);
        }

        public boolean containsItemID(String itemID) {
            if (questions == null) {
                return false;
            }
            for (FAQItem faqItem : questions) {
                if (faqItem.hasItemID(itemID)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Kept items are the same objects, not copies. questions must be non-null;
         * FAQObject.filterFAQ only calls this after containsItemID returned true, which ensures
         * it.
         */
        public FAQCategory filterFAQ(String itemID) {
            FAQCategory retCategory = new FAQCategory();
            retCategory.questions = new ArrayList<>();
            retCategory.categoryName = categoryName;
            retCategory.id = id;
            for (FAQItem faqItem : questions) {
                if (faqItem.hasItemID(itemID)) {
                    retCategory.questions.add(faqItem);
                }
            }
            return retCategory;
        }

        public class FAQItem implements FAQInterface {
            private String id;
            private String linkTitle;
            private String question;
            private String answer;
            private String link;

            public FAQItem(String question, String answer) {
                this.question = question;
                this.answer = answer;
            }

            public String getLinkTitle() {
                return linkTitle;
            }

            public void setLinkTitle(String linkTitle) {
                this.linkTitle = linkTitle;
            }

            /**
             * Example: "<p>Hi<br>there</p>" becomes "<p>Hi\nthere\n", then "Hi\nthere\n" once the
             * remaining tags are stripped. Only the exact text "<br>" gives a newline; "<br/>" is
             * removed without one. HTML entities stay as written.
             */
            public String getAnswerAsString() {
                // Turn line breaks into newlines
                String replaceBR = answer.replaceAll("<br>", "\n");
                String replaceP = replaceBR.replaceAll("</p>", "\n");
                // Remove the rest of the html tags
                String parsed = replaceP.replaceAll("<.*?>", "");
                return parsed;
            }

            public String getId() {
                return id;
            }

            public String getQuestion() {
                return question;
            }

            public CharSequence getAnswer() {
                // Wrapping in a paragraph and passing through Html.fromHtml turns the HTML into
                // styled text.
                return Html.fromHtml("<p>" + answer + "</p>");
            }

            public String getLink() {
                return link;
            }

            public boolean hasLink() {
                return link != null && !link.isEmpty();
            }

            @Override
            public String getTitle() {
                return question;
            }

            @Override
            public int size() {
                // A question is always exactly one row, and get returns the item itself whatever
                // index it is given.
                return 1;
            }

            @Override
            public FAQInterface get(int location) {
                return this;
            }

            public boolean hasItemID(String itemID) {
                // A null id never matches, not even a null itemID.
                return id != null && id.equals(itemID);
            }
        }
    }

    /**
     * The row abstraction shared by categories and items: a title, a row count and a way to fetch
     * a row within that count.
     */
    public interface FAQInterface {

        final String PRIVACY = "http://www.vendor.example/privacy/";

        String getTitle();

        int size();

        FAQInterface get(int location);

        public enum LINK_TYPE {
            WEB ("http"),
            ACTIVITY ("com.pelvitec.vpnui.activity"),
            FRAGMENT ("com.pelvitec.vpnui.views.fragments"),
            PLAYSTORE ("market"),
            SYSTEM_SETTINGS("android.app.action"),
            NONE ("NONE");

            String prefix;

            LINK_TYPE(String prefix) {
                this.prefix = prefix;
            }

            public static boolean shouldBeInternal(String linkString) {
                // Exact string equality, so a link differing from PRIVACY in any character stays
                // external.
                return PRIVACY.equals(linkString);
            }

            public boolean stringIsType(String str) {
                // A plain prefix test. Example: "market:x" has length 8 ≥ 6, and its first six
                // characters equal "market", so it is PLAYSTORE.
                return str.length() >= prefix.length() && str.substring(0, prefix.length()).equals(prefix);
            }
        }
    }

    public interface FAQCallbackHandler {
        void onSuccess(FAQObject faqObject);

        void onFailure();
    }
}
