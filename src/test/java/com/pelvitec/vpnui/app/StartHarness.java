package com.pelvitec.vpnui.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvitec.adclear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The start: Robolectric as the device. It does the host's part only (the processes, the services
 * the app starts and binds, the jobs it schedules, time passing) and lets the app's own classes do
 * the rest. By default it starts the launcher activity and follows the screens it opens (on a
 * first run the onboarding, whose "get started" it taps, then home); with -Dstart=CLASS it starts
 * that activity, service or receiver instead (a receiver gets -Daction=ACTION, by default the
 * first its manifest entry names). Each screen's title and visible texts are printed and, where
 * Robolectric's native graphics runs on this machine, saved as target/screens/NN-Screen.png.
 * Not part of the test run; the README gives the command.
 */
@RunWith(StartHarness.Runner.class)
public class StartHarness {

    /** Robolectric with its native graphics where this machine has them, so screens can be drawn. */
    public static class Runner extends RobolectricTestRunner {
        static final boolean NATIVE_GRAPHICS = Runner.class.getClassLoader().getResource("native/"
                + (System.getProperty("os.name").startsWith("Mac") ? "mac" : System.getProperty("os.name").toLowerCase())
                + "/" + (System.getProperty("os.arch").matches("amd64|x86_64") ? "x86_64" : "aarch64")) != null;

        static {
            if (NATIVE_GRAPHICS) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<Object> shown = new HashSet<>();
    private int screens;

    @Test
    public void start() throws Exception {
        AppHost.startBackEnd();
        settle(); // the services the app's start asks for run before the user does anything
        String start = System.getProperty("start", "");
        Activity current;
        if (start.isEmpty()) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            current = startActivity(launch);
        } else {
            current = startComponent(start);
        }
        for (int step = 0; step < 10; step++) {
            settle();
            Activity next = nextActivity(current);
            if (current != null && !current.isFinishing()) {
                show(current);
                if (next == null && tapGetStarted(current)) {
                    settle();
                    next = nextActivity(current);
                }
            }
            if (next == null) {
                break;
            }
            current = next;
        }
    }

    private Activity startComponent(String className) throws Exception {
        Class<?> type = Class.forName(className);
        if (Activity.class.isAssignableFrom(type)) {
            return startActivity(new Intent(app, type));
        }
        if (Service.class.isAssignableFrom(type)) {
            Robolectric.buildService(type.asSubclass(Service.class), new Intent(app, type)).create().startCommand(0, 1);
            System.out.println("== service " + type.getSimpleName() + " started");
            return null;
        }
        String action = System.getProperty("action");
        Intent intent = new Intent(action).setClass(app, type);
        if (action == null) {
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(
                    new Intent().setClass(app, type), PackageManager.GET_RESOLVED_FILTER)) {
                if (info.filter != null && info.filter.countActions() > 0) {
                    intent.setAction(info.filter.getAction(0));
                }
            }
        }
        ((BroadcastReceiver) type.newInstance()).onReceive(app, intent);
        System.out.println("== receiver " + type.getSimpleName() + " got " + intent.getAction());
        return null;
    }

    private Activity startActivity(Intent intent) throws Exception {
        ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
        if (info == null) {
            System.out.println("== " + intent + " opens nothing in this app");
            return null;
        }
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the app asked Android for, started as Android would. */
    private Activity nextActivity(Activity from) throws Exception {
        Intent next = from == null ? null : shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        if (!app.getPackageName().equals(next.resolveActivity(app.getPackageManager()) == null ? null
                : next.resolveActivity(app.getPackageManager()).getPackageName())) {
            System.out.println("== the app asks for " + next + " (outside the app)");
            return nextActivity(from);
        }
        return startActivity(next);
    }

    /** Time passes: the services and jobs the app asked to run now run, and every looper runs. */
    private void settle() throws Exception {
        for (int round = 0; round < 5; round++) {
            AppHost.run(1000);
            AppHost.startRequestedServices();
            AppHost.runDueJobs();
            AppHost.sleep(200);
        }
        AppHost.run(1000);
    }

    /** The user taps the app's "get started" where a screen offers it. */
    private boolean tapGetStarted(Activity activity) {
        View button = find(activity.getWindow().getDecorView(), activity.getString(R.string.get_started_btn));
        if (button == null || shown.contains(button)) {
            return false;
        }
        shown.add(button);
        System.out.println("   (tap \"" + ((TextView) button).getText() + "\")");
        button.performClick();
        return true;
    }

    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        if (!shown.add(activity)) {
            return;
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root, "   ");
        save(root, activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && shown.add(dialog)) {
            System.out.println("   -- dialog");
            print(dialog.getWindow().getDecorView(), "   ");
            save(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private void print(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " / ") + state);
        } else if (view instanceof CompoundButton) {
            System.out.println(indent + (((CompoundButton) view).isChecked() ? "[on]" : "[off]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void save(View root, String name) throws Exception {
        if (!Runner.NATIVE_GRAPHICS || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screens, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file + ")");
    }
}
