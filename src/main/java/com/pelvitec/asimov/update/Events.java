package com.pelvitec.asimov.update;

/**
 * Asimov-Update events.
 */
public interface Events {

    /**
     * Intent triggering a polling based update check.
     */
    static final String UPDATE_CHECK_TRIGGERED = "com.pelvitec.asimov.update.UPDATE_CHECK";


    /**
     * Intent broadcast after the configuration has been changed.
     */
    static final String CONFIGURATION_CHANGED = "com.pelvitec.asimov.update.CONFIG_CHANGED";

    /**
     * Intent broadcast after device boot is completed.
     */
    static final String BOOT_COMPLETED = "com.pelvitec.asimov.update.BOOT_COMPLETED";

	/**
	 * Action string for a finished APK download, namespaced like the other update events.
	 */
	static final String APK_DOWNLOADED = "com.pelvitec.asimov.update.APK_DOWNLOADED";

}
