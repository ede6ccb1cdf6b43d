/*
 * Lazily creates one shared settings instance. It uses a volatile field and a second null check
 * inside the lock, so concurrent first calls build only one instance.
 */
package com.pelvitec.conf;

public class CommonPreferenceProvider extends CommonPreference {

	private static volatile CommonPreferenceProvider instance = null;
	
	private CommonPreferenceProvider() {
	}
	
	public static CommonPreferenceProvider getInstance() {
		if (instance == null) {
			synchronized (CommonPreferenceProvider.class) {
				if (instance == null) {
					instance = new CommonPreferenceProvider();
				}
			}
		}
		return instance;
	}
}
