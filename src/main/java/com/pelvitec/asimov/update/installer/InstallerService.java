/*
 * Handles install requests for a downloaded update package. For the install action it creates a
 * binary installer and checks that the file's manifest names this same application. It then
 * schedules a delayed restart through the alarm manager and hands the file to the installer. Other
 * actions are ignored, and a disallowed package is only logged at debug level.
 */
package com.pelvitec.asimov.update.installer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.pelvitec.asimov.update.installer.packageinstaller.BinaryInstaller;
import com.pelvitec.asimov.update.installer.packageinstaller.BinaryInstallerCreator;
import com.pelvitec.asimov.update.logging.Logger;
import com.pelvitec.asimov.update.manifest.Manifest;
import com.pelvitec.asimov.update.wakelock.WakeLockedIntentService;

import java.io.IOException;

import org.xml.sax.SAXException;

public class InstallerService extends WakeLockedIntentService {

    private static final Logger logger = Logger.getLogger(InstallerService.class);
    public static final String CHECK_SIG = "CHECK_SIG";
    public static final String UPGRADE_FILE = "upgrade_file";
    public static final String ACTION_INSTALL_PACKAGE = "com.pelvitec.asimov.installer.INSTALL_PKG";
    private BinaryInstaller binaryInstaller;

    public InstallerService() {
        super("ocinstaller");
    }

    @Override
    protected final void handleIntent(Intent intent) {
        if (ACTION_INSTALL_PACKAGE.equals(intent.getAction())) {
            binaryInstaller = BinaryInstallerCreator.createInstaller(this);
            if (isUpgradeAllowed(intent.getData())) {
                // The restart alarm is registered with the system before installation starts, so
                // it still fires if replacing this package ends the running process.
                scheduleRestart(intent.getData());
                binaryInstaller.installPackage(intent.getData());
            } else {
                logger.debug("The upgrade apk is not allowed to install");
            }
        }
    }

    private void scheduleRestart(Uri data) {
        Intent serviceIntent = new Intent("com.pelvitec.asimov.ocengine.FAKESERVICE");
        serviceIntent.setPackage(getPackageName());
        // The intent is limited to this application's package. Request code 2 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent, so a second install request replaces the
        // pending restart alarm instead of adding another.
        PendingIntent serviceRestartIntent = PendingIntent.getService(this, 2, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + getTimeoutMillis(), serviceRestartIntent);
    }

    private int getTimeoutMillis() {
        // The restart fires 42 seconds after the alarm is set, counted on the elapsed-realtime
        // clock.
        return 42 * 1000;
    }

    private boolean isUpgradeAllowed(Uri data) {
        // Only file URIs are accepted; any other scheme, or a manifest that cannot be read or
        // parsed, yields false.
        if ("file".equals(data.getScheme())) {
            try {
                Manifest parse = Manifest.parse(data);
                return isPackageAllowed(parse.packageName);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean isPackageAllowed(String packageName) {
        return isSamePackage(packageName) || isThirdPartyAllowed(packageName);
    }

    private boolean isThirdPartyAllowed(String packageName) {
        // Always false, so only the application's own package passes the check.
        return false;
    }

    private boolean isSamePackage(String packageName) {
        return getPackageName().equals(packageName);
    }

}
