/*
 * Reads and writes the white and additional filter text files and the JSON list config, and turns
 * active-state changes into engine notifications. The filter files live under the OC home path and
 * go straight through plain readers and writers. Config access goes through EasyListUtil: reads
 * hold the shared read lock, and the two activation methods hold the write lock across load,
 * change and save, so no other locked reader sees the file mid-write. Changed items are then
 * posted to NotifyHandler, which calls OCEngine for each item on the shared block handler thread
 * rather than on the caller's thread.
 */
package com.pelvitec.asimov.easylist;

import android.os.Looper;
import android.os.Message;

import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.util.HandlerWithLogging;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EasyListManager {
    private static final Logger logger = Logger.getLogger(EasyListManager.class);
    /**
     * Created eagerly when the class loads; building it also creates the handler on the shared
     * block handler thread's looper.
     */
    private static final EasyListManager instance = new EasyListManager();
    /**
     * Receives what-0 messages carrying the changed EasyListItem list from setEasyListActive and
     * updateEasyListActive.
     */
    private EasyListManager.NotifyHandler handler;

    private EasyListManager() {
        this.handler = this.new NotifyHandler(Utils.getSharedBlockHandlerThread().getLooper(), logger);
    }

    public static EasyListManager getInstance() {
        return instance;
    }

    /**
     * Parses white_easy_list.txt into filters, keeping only the text between the last "@@||" and
     * the last "^$document"; "@@||example.com^$document" yields enabled content "example.com". A
     * missing file gives an empty list, and a read error is logged and returns the filters
     * gathered so far.
     */
    public List<AdditionalFilter> loadWhiteListFilters() {
        List<AdditionalFilter> filters = new ArrayList();
        String filePath = Configuration.getOCHomePath() + File.separator + "white_easy_list.txt";
        File file = new File(filePath);
        if (file.exists()) {
            BufferedReader bufferedReader = null;

            String line;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));

                while((line = bufferedReader.readLine()) != null) {
                    // The last "@@||" is used. A line starting with "!", as saveWhiteListFilters
                    // writes a disabled entry, loads disabled.
                    int startIndex = line.lastIndexOf("@@||");
                    if (startIndex >= 0) {
                        String content = line.substring(startIndex + "@@||".length());
                        int endIndex = content.lastIndexOf("^$document");
                        // endIndex must be above 0, so an entry with empty content such as
                        // "@@||^$document" is dropped, as is any line lacking the suffix.
                        if (endIndex > 0) {
                            String filterContent = content.substring(0, endIndex);
                            AdditionalFilter filter = new AdditionalFilter();
                            filter.setEnabled(!line.startsWith("!"));
                            filter.setContent(filterContent);
                            filters.add(filter);
                        }
                    }
                }

                // Closed here and set to null so the finally block closes the reader only when an
                // exception skipped this step.
                bufferedReader.close();
                bufferedReader = null;
            } catch (Exception e) {
                if (logger.isError()) {
                    logger.error("Can't load additional easylist file:" + filePath, e);
                }
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException closeException) {
                        logger.error(closeException);
                    }
                }

            }
        }

        return filters;
    }

    /**
     * Reads additional_easy_list.txt as one trimmed line per filter, ignoring blank lines and
     * lines starting with "[". A missing file returns an empty list, and a read error keeps the
     * filters read before it.
     */
    public List<AdditionalFilter> loadAdditionalFilters() {
        List<AdditionalFilter> filters = new ArrayList();
        String filePath = Configuration.getOCHomePath() + File.separator + "additional_easy_list.txt";
        File file = new File(filePath);
        if (file.exists()) {
            BufferedReader bufferedReader = null;

            String line;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));

                while((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    if (!line.startsWith("[") && line.length() > 0) {
                        AdditionalFilter filter = new AdditionalFilter();
                        // A leading "!" marks a disabled filter and is stripped, so "!ads.example"
                        // loads as disabled content "ads.example", matching what
                        // saveAdditionalFilters writes.
                        if (line.startsWith("!")) {
                            filter.setEnabled(false);
                            line = line.substring(1);
                        } else {
                            filter.setEnabled(true);
                        }

                        filter.setContent(line);
                        filters.add(filter);
                    }
                }

                bufferedReader.close();
                bufferedReader = null;
            } catch (Exception e) {
                if (logger.isError()) {
                    logger.error("Can't load additional easylist file:" + filePath, e);
                }
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException closeException) {
                        logger.error(closeException);
                    }
                }

            }
        }

        return filters;
    }

    /**
     * Overwrites additional_easy_list.txt with one line per filter in list order, prefixing
     * disabled ones with "!". Errors are logged, not thrown, and the debug count reports how many
     * lines were written before any failure.
     */
    public void saveAdditionalFilters(List<AdditionalFilter> list) {
        String filePath = Configuration.getOCHomePath() + File.separator + "additional_easy_list.txt";
        BufferedWriter writer = null;
        int numRules = 0;

        try {
            writer = new BufferedWriter(new FileWriter(filePath));
            Iterator filterIterator = list.iterator();

            while(filterIterator.hasNext()) {
                AdditionalFilter filter = (AdditionalFilter)filterIterator.next();
                String line = filter.getContent();
                if (!filter.isEnabled()) {
                    line = "!" + line;
                }

                writer.write(line);
                writer.newLine();
                ++numRules;
            }

            writer.close();
            writer = null;
        } catch (Exception e) {
            if (logger.isError()) {
                logger.error("Can't load additional easylist file:" + filePath, e);
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException closeException) {
                    logger.error(closeException);
                }
            }

        }

        if (logger.isDebug()) {
            logger.debug("Saved " + numRules + " rules");
        }

    }

    /**
     * Overwrites white_easy_list.txt, skipping filters with null or empty content and wrapping the
     * rest so that loadWhiteListFilters can parse them back.
     */
    public void saveWhiteListFilters(List<AdditionalFilter> list) {
        String filePath = Configuration.getOCHomePath() + File.separator + "white_easy_list.txt";
        BufferedWriter writer = null;
        int numRules = 0;

        try {
            writer = new BufferedWriter(new FileWriter(filePath));
            Iterator filterIterator = list.iterator();

            while(filterIterator.hasNext()) {
                AdditionalFilter filter = (AdditionalFilter)filterIterator.next();
                String line = filter.getContent();
                if (line != null && line.length() > 0) {
                    // Prefix and suffix are added only when absent, so "example.com" and
                    // "@@||example.com^$document" save as the same line; a disabled filter then
                    // gets "!" in front of the whole line.
                    if (!line.startsWith("@@||")) {
                        line = "@@||" + line;
                    }

                    if (!line.endsWith("^$document")) {
                        line = line + "^$document";
                    }

                    if (!filter.isEnabled()) {
                        line = "!" + line;
                    }

                    writer.write(line);
                    writer.newLine();
                    ++numRules;
                }
            }

            writer.close();
            writer = null;
        } catch (Exception e) {
            if (logger.isError()) {
                logger.error("Can't load additional easylist file:" + filePath, e);
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException closeException) {
                    logger.error(closeException);
                }
            }

        }

        if (logger.isDebug()) {
            logger.debug("Saved " + numRules + " rules");
        }

    }

    /**
     * Parses the config under the read lock and maps every item to an EasyListInfo, passing active
     * as 1 or 0. The lock covers only the file read, because the loop works on the object just
     * parsed for this call.
     */
    public List<EasyListInfo> getEasyListInfo() {
        List<EasyListInfo> easyListInfoList = new ArrayList();
        EasyListUtil.lockEasyList(0);
        EasyListConfig easyListConfig = EasyListUtil.getLocalEasyListConfig(Configuration.getAdsEasylistConfigPath());
        EasyListUtil.unLockEasyList(0);
        Iterator itemIterator = easyListConfig.getEasylists().iterator();

        while(itemIterator.hasNext()) {
            EasyListItem item = (EasyListItem)itemIterator.next();
            EasyListInfo easyListInfo = new EasyListInfo(item.getId(), item.getName(), item.isActive() ? 1 : 0, item.getDesc(), item.getLastUpdateTime(), item.getLocales());
            easyListInfoList.add(easyListInfo);
        }

        return easyListInfoList;
    }

    /**
     * Returns the items whose locales contain at least one of the given tags, using exact
     * List.contains matching. Null or empty tags return an empty list without reading the config
     * file.
     */
    public List<EasyListInfo> getEasyListInfoForLanguageTags(List<String> languageTags) {
        List<EasyListInfo> easyListInfoList = new ArrayList();
        if (languageTags != null && !languageTags.isEmpty()) {
            EasyListUtil.lockEasyList(0);
            EasyListConfig easyListConfig = EasyListUtil.getLocalEasyListConfig(Configuration.getAdsEasylistConfigPath());
            EasyListUtil.unLockEasyList(0);
            Iterator itemIterator = easyListConfig.getEasylists().iterator();

            while(true) {
                EasyListItem item;
                // Skips items whose locales list is null; the outer loop ends only through the
                // return once the iterator is exhausted.
                do {
                    if (!itemIterator.hasNext()) {
                        return easyListInfoList;
                    }

                    item = (EasyListItem)itemIterator.next();
                } while(item.getLocales() == null);

                if (!item.getLocales().isEmpty()) {
                    Iterator tagIterator = languageTags.iterator();

                    while(tagIterator.hasNext()) {
                        String languageTag = (String)tagIterator.next();
                        if (item.getLocales().contains(languageTag)) {
                            EasyListInfo easyListInfo = new EasyListInfo(item.getId(), item.getName(), item.isActive() ? 1 : 0, item.getDesc(), item.getLastUpdateTime(), item.getLocales());
                            easyListInfoList.add(easyListInfo);
                            // Stops at the first matching tag so that an item is added once; with
                            // tags ["de", "fr"] and locales ["fr", "de"], the item still appears
                            // only once.
                            break;
                        }
                    }
                }
            }
        } else {
            return easyListInfoList;
        }
    }

    /**
     * Under the write lock, deactivates active items whose id is in the deny list and activates
     * inactive items whose id is in the accept list; either list may be null. The config is saved
     * and a notification posted only when something changed.
     */
    public void setEasyListActive(List<String> listAcceptEasyList, List<String> listDenyEasyList) {
        EasyListUtil.lockEasyList(1);
        EasyListConfig localEasyListConfig = EasyListUtil.getLocalEasyListConfig(Configuration.getAdsEasylistConfigPath());
        List<EasyListItem> changedItemList = new ArrayList();
        Iterator itemIterator = localEasyListConfig.getEasylists().iterator();

        while(itemIterator.hasNext()) {
            EasyListItem item = (EasyListItem)itemIterator.next();
            if (listDenyEasyList != null && listDenyEasyList.contains(item.getId()) && item.isActive()) {
                item.setActive(false);
                changedItemList.add(item);
            }

            // The accept check runs after the deny check, so an active id found in both lists ends
            // up active but is added to changedItemList twice, once for each flip.
            if (listAcceptEasyList != null && listAcceptEasyList.contains(item.getId()) && !item.isActive()) {
                item.setActive(true);
                changedItemList.add(item);
            }
        }

        // With no changes, the file stays untouched and no message is sent. With changes, the save
        // happens before the write lock is released and the message is posted after.
        if (changedItemList.size() <= 0) {
            EasyListUtil.unLockEasyList(1);
        } else {
            EasyListUtil.saveEasyListConfig(localEasyListConfig, Configuration.getAdsEasylistConfigPath());
            EasyListUtil.unLockEasyList(1);
            this.handler.obtainMessage(0, changedItemList).sendToTarget();
        }
    }

    /**
     * Applies the active flags from infoList to config items with the same id, where active is
     * true only when info.active is 1. A null or empty list returns without taking the lock.
     */
    public void updateEasyListActive(List<EasyListInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            logger.debug("updateEasylistActivie., infoList.size: " + infoList.size());
            EasyListUtil.lockEasyList(1);
            EasyListConfig localEasyListConfig = EasyListUtil.getLocalEasyListConfig(Configuration.getAdsEasylistConfigPath());
            List<EasyListItem> changedItemList = new ArrayList();
            Iterator infoIterator = infoList.iterator();

            nextInfo:
            while(infoIterator.hasNext()) {
                EasyListInfo info = (EasyListInfo)infoIterator.next();
                Iterator itemIterator = localEasyListConfig.getEasylists().iterator();

                // Scans the items for this info and stops once an item is flipped; a matching item
                // already in the requested state lets the scan go on to any later item with the
                // same id.
                while(true) {
                    EasyListItem item;
                    do {
                        if (!itemIterator.hasNext()) {
                            continue nextInfo;
                        }

                        item = (EasyListItem)itemIterator.next();
                    } while(!info.id.equals(item.getId()));

                    boolean isActive = false;
                    if (info.active == 1) {
                        isActive = true;
                    }

                    if (isActive != item.isActive()) {
                        item.setActive(isActive);
                        changedItemList.add(item);
                        break;
                    }
                }
            }

            // Follows the same commit rule as setEasyListActive: save and notify only when at
            // least one item flipped, and release the write lock either way.
            if (changedItemList.size() <= 0) {
                logger.warn("No easylist item needs to update");
                EasyListUtil.unLockEasyList(1);
            } else {
                EasyListUtil.saveEasyListConfig(localEasyListConfig, Configuration.getAdsEasylistConfigPath());
                EasyListUtil.unLockEasyList(1);
                this.handler.obtainMessage(0, changedItemList).sendToTarget();
            }
        }
    }

    /**
     * Delivers change lists to OCEngine on the handler's looper thread; only what 0 is known, and
     * any other value throws IllegalArgumentException.
     */
    private final class NotifyHandler extends HandlerWithLogging {
        NotifyHandler(Looper looper, Logger logger) {
            super(looper, logger);
        }

        /**
         * Names message codes; 0 is the easylist update notification.
         */
        protected String whatToString(int what) {
            switch(what) {
                case 0:
                    return "NOTIFY_EASYLIST_UPDATE";
                default:
                    throw new IllegalArgumentException("Unknown what: " + what);
            }
        }

        protected void doHandle(Message msg) {
            switch(msg.what) {
                case 0:
                    // If the engine has not started when the message runs, the change list is
                    // dropped without retry, even though the config file already holds the new
                    // state.
                    if (OCEngine.isOCEngineStarted()) {
                        if (Logger.isDebug()) {
                            EasyListManager.logger.debug("notifyEasylistUpdate after setEasyListActive");
                        }

                        List<EasyListItem> easyList = (List)msg.obj;

                        for (EasyListItem easyListItem : easyList) {
                            if (Logger.isDebug()) {
                                EasyListManager.logger.debug("Notify dynamic easylist " + easyListItem.getId() + " update, version: " + easyListItem.getVersion() + ", isActive " + easyListItem.isActive());
                            }

                            // Sends each changed item's id, name, version and new active flag, one
                            // call per list entry, so a duplicated entry notifies twice.
                            OCEngine.notifyEasylistUpdate(easyListItem.getId(), easyListItem.getName(), easyListItem.getVersion(), easyListItem.isActive());

                            if (Logger.isDebug()) {
                                EasyListManager.logger.debug("Notify dynamic easylist DONE " + easyListItem.getId() + " update, isActive " + easyListItem.isActive());
                            }
                        }
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown what: " + msg.what);
            }

        }
    }
}
