package com.pelvitec.asimov.update;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.v21.PlatformJobService;
import com.pelvitec.client.core.Z7Shared;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test data and host steps the update tests share. */
public final class UpdateTestSupport {

    private UpdateTestSupport() {}

    /**
     * Builds an app build of the given package and version as the update server holds it
     * (FOLDER/VERSION.apk): aapt compiles a bare manifest, as the build does the app's.
     */
    public static File buildApk(File folder, String packageName, String version) throws Exception {
        File manifest = new File(Files.createTempDirectory(folder.toPath(), "manifest").toFile(),
                "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\"/>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(folder, version + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "--version-code", version.replaceAll("\\D", ""), "--version-name", version,
                "-F", apk.getPath()).inheritIO().start();
        assertTrue("aapt failed", aapt.waitFor() == 0);
        manifest.delete();
        manifest.getParentFile().delete();
        return apk;
    }

    /**
     * What is in place before any update component runs: the Application's start (Z7Shared's
     * context, android-job's JobManager, whose JobCreatorReceiver adds the app's JobCreator) and
     * the signature every installed app has on a device.
     */
    public static void startApp(Context context) {
        Z7Shared.setContextIfNull(context);
        JobManager.create(context).cancelAll(); // a singleton: drop an earlier test's jobs
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("30820122")};
    }

    /** Runs a scheduled android-job job as the system's JobScheduler would, and waits for it. */
    public static void runJob(Context context, int jobId) {
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        JobParameters params = new JobParameters(null, null, jobId, null, null, null, 0, false, false,
                false, null, null, null);
        service.onStartJob(params);
        await(() -> shadowOf(service).getIsJobFinished());
    }

    /** Waits for the app to start a service of this class, and returns the intent it used. */
    public static Intent awaitStarted(Application app, Class<? extends Service> type) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start a service of this class, and starts it as Android would. */
    public static <T extends Service> T runStarted(Application app, Class<T> type) {
        return Robolectric.buildService(type, awaitStarted(app, type)).create().startCommand(0, 1).get();
    }

    /** The last broadcast the app sent with this action, or null. */
    public static Intent sent(Application app, String action) {
        while (true) {
            try {
                Intent last = null;
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    last = action.equals(intent.getAction()) ? intent : last;
                }
                return last;
            } catch (java.util.ConcurrentModificationException e) {
                // a service thread broadcast meanwhile: read the list again
            }
        }
    }

    /** Lets the main looper run until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
