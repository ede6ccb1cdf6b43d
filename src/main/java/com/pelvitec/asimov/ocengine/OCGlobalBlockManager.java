/*
 * Holds one process-wide instance that decides whether data traffic is blocked: blocking is on
 * when the all-data flag is set, or when the background flag is set and screen, GPS and media are
 * all off. Each setter and state callback computes the verdict before and after changing its flag
 * and calls doBlock only when the verdict flips. onInit reads the current screen and music state
 * from system services and always pushes the verdict once. doBlock forwards to
 * OCEngine.setBlockForAllData, but only logs until onInit has stored the engine service.
 */
package com.pelvitec.asimov.ocengine;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;

public class OCGlobalBlockManager {
    private static final Logger logger = Logger.getLogger(OCGlobalBlockManager.class);

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static OCGlobalBlockManager instance = new OCGlobalBlockManager();

    private OCGlobalBlockManager() {

    }

    public static OCGlobalBlockManager getInstance() {
        return instance;
    }

    OCEngineService engineService;

    boolean blockAllData = false;
    boolean blockBackground = false;

    boolean screenOff = false;
    volatile boolean mediaOff = false;
    /**
     * Starts true and onInit never reads it, so until onGpsStateChanged runs, GPS does not prevent
     * background blocking.
     */
    volatile boolean gpsOff = true;

    public void onInit(OCEngineService engineService) {
        this.engineService = engineService;

        // Z7Shared.context must already be set when onInit runs.
        screenOff = !((PowerManager) Z7Shared.context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        mediaOff = !((AudioManager) Z7Shared.context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();

        if (Logger.isInfo()) {
            logger.info("screenStateChanged" +
                    " all_block: " + blockAllData
                    + " bg_block:" + blockBackground
                    + " screen_off:" + screenOff
            );
        }

        // The verdict is pushed even when unchanged, because flag changes made before init never
        // reached the engine.
        if (shouldBlock()) {
            doBlock(true);
        } else {
            doBlock(false);
        }
    }

    public void setBlockForAllData(boolean blocked) {
        if (Logger.isInfo()) {
            logger.info("setBlockForAllData : " + blocked);
        }

        // Example: the background flag is set, the screen and GPS are off and media is on, so
        // blockedBefore is false. Media then stops, making blockedAfter true and calling
        // doBlock(true). A repeated identical call finds both verdicts equal and does nothing.
        boolean blockedBefore = shouldBlock();

        blockAllData = blocked;

        boolean blockedAfter = shouldBlock();
        if (blockedBefore != blockedAfter) {
            doBlock(blockedAfter);
        }
    }

    public void setBlockForBackground(boolean blocked) {
        if (Logger.isInfo()) {
            logger.info("setBlockForBackground : " + blocked);
        }

        boolean blockedBefore = shouldBlock();

        blockBackground = blocked;

        boolean blockedAfter = shouldBlock();
        if (blockedBefore != blockedAfter) {
            doBlock(blockedAfter);
        }
    }

    public void screenStateChanged(boolean screenOn) {
        if (Logger.isDebug())
            logger.debug("screenStateChanged : " + screenOn);

        boolean blockedBefore = shouldBlock();

        screenOff = !screenOn;

        boolean blockedAfter = shouldBlock();
        if (blockedBefore != blockedAfter) {
            doBlock(blockedAfter);
        }
    }

    public void onGpsStateChanged(boolean gpsOn) {
        if (Logger.isInfo())
            logger.info("onGpsStateChanged : " + gpsOn);

        boolean blockedBefore = shouldBlock();

        gpsOff = !gpsOn;

        boolean blockedAfter = shouldBlock();
        if (blockedBefore != blockedAfter) {
            doBlock(blockedAfter);
        }
    }

    public void onMediaStateChanged(boolean mediaOn) {
        if (Logger.isInfo())
            logger.info("onMediaStateChanged : " + mediaOn);

        boolean blockedBefore = shouldBlock();

        mediaOff = !mediaOn;

        boolean blockedAfter = shouldBlock();
        if (blockedBefore != blockedAfter) {
            doBlock(blockedAfter);
        }
    }

    public boolean isAllBlock() {
        return blockAllData;
    }

    private boolean shouldBlock() {
        if (Logger.isDebug()) {
            logger.info("verdict block," +
                    " screen_off:" + screenOff
                    + ", gps_off:" + gpsOff
                    + ", media_focus_off:" + mediaOff
                    + ", bg_block:" + blockBackground
                    + ", all_block:" + blockAllData);
        }

        // blockAllData wins on its own. The background flag blocks only if all three device states
        // are off.
        return blockAllData
                || (blockBackground
                && (screenOff && gpsOff && mediaOff));
    }

    @Deprecated
    public void doBlock(boolean block) {
        // The engine service is set only by onInit.
        if (engineService == null) {
            if (Logger.isInfo())
                logger.info("doBlock , not init yet ");
        } else {
            if (Logger.isInfo())
                logger.info("doBlock , try system " + (block ? "block" : "unblock"));

            if (Logger.isInfo())
                logger.info("doBlock, try native block ");

            // Background blocking and full blocking both go through this all-data call.
            OCEngine.setBlockForAllData(block);
        }
    }
}
