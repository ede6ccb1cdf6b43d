/*
 * Routes system broadcasts to engine work. Package add, change and remove intents are forwarded to
 * OCEngineService with the action and package name, and a first-time install or removal also
 * updates the app package table. Replacement of this app's own package marks a legacy user and
 * restarts the service with a reinstall flag, while other replacements only update the table. Boot
 * resets two explanation flags and starts the service, certificate storage changes recompute the
 * root CA status, and cleared app data is logged to analytics. One service intent is built before
 * dispatch and is started only by the branches that need it.
 */
package com.pelvitec.asimov.ocengine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvitec.asimov.install.CACertInstaller;
import com.pelvitec.asimov.ocengine.EnginePreferenceProvider;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.OCEngineService;
import com.pelvitec.asimov.ocengine.TableAppPackage;
import com.pelvitec.asimov.ocengine.util.PackageActionHandle;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;

public class Z7BroadcastReceiver extends BroadcastReceiver {

	private final static Logger log = Logger
			.getLogger(Z7BroadcastReceiver.class);

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		if (Logger.isDebug()) {
			log.debug("[onReceive] intent: " + aIntent);
		}

		// A null intent returns before any work and logs the same message as a null action.
		if (null == aIntent) {
			if (Logger.isDebug()) {
				log.debug("Received intent with empty action");
			}

			return;
		}

		String action = aIntent.getAction();
		if (action == null) {
			if (Logger.isDebug()) {
				log.debug("Received intent with empty action");
			}
			return;
		}

        // The start time feeds the duration traced at the end, which also covers the
        // unknown-action path.
        long timeOfInit = System.currentTimeMillis();
        Intent serviceIntent = new Intent(aContext, OCEngineService.class);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            String packageName = null;

            // Package broadcasts carry a package URI whose scheme-specific part is the package
            // name; without data the name stays null and is passed on as null.
            Uri data = aIntent.getData();
            if (data != null) {
                packageName = data.getSchemeSpecificPart();
            }

            serviceIntent.putExtra("pkg_action_payload", action);
            serviceIntent.putExtra("pkg_name", packageName);
            // Copies the broadcast's own extras into the service intent alongside the two keys set
            // above.
            serviceIntent.putExtras(aIntent);

            aContext.startService(serviceIntent);

            // an app is removed
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !aIntent.hasExtra(Intent.EXTRA_REPLACING)) {
                log.debug("package removed: " + packageName);
                TableAppPackage.getInstance().updateRec(packageName, false);
            }
            // an app is installed from new for the first time
            else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !aIntent.hasExtra(Intent.EXTRA_REPLACING)) {
                log.debug("package added: " + packageName);
                TableAppPackage.getInstance().updateRec(packageName, true);
                PackageActionHandle.handleAppAdBlockEvent(aContext, packageName);
            }
        }
        else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // Compares the replaced package with this app's own package name from Z7Shared.
            if(aIntent.getData().getSchemeSpecificPart().equals(Z7Shared.getPackageName())) {
                //Open channel is replaced
                log.debug("Openchannel updates");
                log.debug("intent" + aIntent);
                log.debug("package " + aIntent.getData().getSchemeSpecificPart());
                log.finetrace("Set legacy user");
                // Both preferences are written before the service is started with the
                // pkg_reinstall extra.
                EnginePreferenceProvider.getInstance().setLegacyUser(true);
                EnginePreferenceProvider.getInstance().setLanguageCheck(false);
                serviceIntent.putExtra("pkg_reinstall", true);
                serviceIntent.putExtras(aIntent);
                aContext.startService(serviceIntent);
            }
            else {
                //Some apps got updated.
                String packageName = null;

                Uri data = aIntent.getData();
                if (data != null) {
                    packageName = data.getSchemeSpecificPart();
                }

                log.debug("package replaced: " + packageName);
                // For another app's update the record is marked present and no service start is
                // made.
                TableAppPackage.getInstance().updateRec(packageName, true);
            }
        }
        else if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            // Reset user explanation flags after reboot.
            EnginePreferenceProvider.getInstance()
                    .setYoutubeRebootExplainationShown(false);
            EnginePreferenceProvider.getInstance()
                    .setYoutubeCertExplainationShown(false);

            // QUICKBOOT_POWERON is treated the same as a normal boot.
            serviceIntent.putExtra("boot_completed", true);
            aContext.startService(serviceIntent);
        } else if ("android.security.STORAGE_CHANGED".equals(action)) {
            // CA certificate storage changed.
            // Notify OCE to check for the certificate status.
            boolean certInstalled = (!CACertInstaller.getInstance().isCACertInvalid())
                    && CACertInstaller.getInstance().isCACertInstalled();
            log.info("Certificate storage changed, AdClear certificate installed: " + certInstalled);
            OCEngine.setOCRootCAStatus(certInstalled);
        } else if ("android.intent.action.PACKAGE_DATA_CLEARED".equals(action)) {
            // A missing UID extra yields Integer.MIN_VALUE, which is still passed to getNameForUid
            // and to the analytics call.
            Integer apkUid = aIntent.getIntExtra("android.intent.extra.UID", Integer.MIN_VALUE);
            String packageName = aContext.getPackageManager().getNameForUid(apkUid);
            log.info("Package data cleared for uid: " + apkUid + ", packageName: " + packageName);
            AnalyticsLogger.logDataClearedEvent(apkUid, packageName);
        } else {
			// An unknown action is only logged, and the method then falls through to the timing
			// trace.
			if (Logger.isWarn()) {
				log.warn("Received unknown action: " + action);
			}
		}

		if (Logger.isFineTrace()) {
			log.finetrace("[onReceive] took "
					+ (System.currentTimeMillis() - timeOfInit) + "ms");
		}
	}
}
