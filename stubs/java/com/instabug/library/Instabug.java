/*
 * Stand-in for the Instabug SDK (an outside bug-report and chat service, not rebuilt). It keeps
 * what the app hands it; invoke() runs the pre-sending hook, writes the report to
 * files/instabug/report-N.txt in the app's own storage (nothing leaves the device) and tells the
 * dismiss callback it was submitted, as the SDK does once its own report screen is sent.
 */
package com.instabug.library;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.instabug.library.user.UserEventParam;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Instabug {

    private static final String TAG = "Instabug";

    private static Application application;
    private static Locale locale;
    private static final ArrayList<String> tags = new ArrayList<String>();
    private static final Map<String, String> userAttributes = new LinkedHashMap<String, String>();
    private static final Map<Uri, String> attachments = new LinkedHashMap<Uri, String>();
    private static final StringBuilder logs = new StringBuilder();
    private static String userData = "";
    private static Runnable preSendingRunnable;
    private static OnSdkDismissedCallback dismissedCallback;

    public static class Builder {
        private final Application application;

        public Builder(Application application, String token) {
            this.application = application;
        }

        public Builder setInvocationEvent(InstabugInvocationEvent event) {
            return this;
        }

        public Builder setCrashReportingState(Feature.State state) {
            return this;
        }

        public void build() {
            Instabug.application = application;
        }
    }

    public static synchronized void invoke(InstabugInvocationMode mode) {
        if (application == null) {
            Log.w(TAG, "invoke before build: " + mode);
            return;
        }
        if (preSendingRunnable != null) {
            preSendingRunnable.run();
        }
        File dir = new File(application.getFilesDir(), "instabug");
        dir.mkdirs();
        File report = new File(dir, "report-" + (dir.list().length + 1) + ".txt");
        try (FileWriter out = new FileWriter(report)) {
            out.write("mode: " + mode + "\ntags: " + tags + "\nattributes: " + userAttributes
                    + "\nattachments: " + attachments.values() + "\nuser data:\n" + userData + "\nlog:\n" + logs);
        } catch (IOException e) {
            Log.e(TAG, "report not kept", e);
        }
        if (dismissedCallback != null) {
            dismissedCallback.onSdkDismissed(OnSdkDismissedCallback.DismissType.SUBMIT,
                    mode == InstabugInvocationMode.NEW_FEEDBACK ? Bug.Type.FEEDBACK : Bug.Type.BUG);
        }
    }

    public static synchronized void logUserEvent(String name, UserEventParam... params) {
        logs.append("event ").append(name);
        for (UserEventParam param : params) {
            logs.append(' ').append(param);
        }
        logs.append('\n');
    }

    public static synchronized void log(String message) {
        logs.append(message).append('\n');
    }

    public static synchronized void addTags(String... newTags) {
        for (String tag : newTags) {
            tags.add(tag);
        }
    }

    public static synchronized ArrayList<String> getTags() {
        return new ArrayList<String>(tags);
    }

    public static synchronized void resetTags() {
        tags.clear();
    }

    public static synchronized void addFileAttachment(Uri uri, String name) {
        attachments.put(uri, name);
    }

    public static synchronized void clearFileAttachment() {
        attachments.clear();
    }

    public static synchronized void setUserAttribute(String key, String value) {
        userAttributes.put(key, value);
    }

    public static synchronized void setUserData(String data) {
        userData = data;
    }

    public static synchronized void setPreSendingRunnable(Runnable runnable) {
        preSendingRunnable = runnable;
    }

    public static synchronized void setOnSdkDismissedCallback(OnSdkDismissedCallback callback) {
        dismissedCallback = callback;
    }

    public static synchronized Locale getLocale(Context context) {
        return locale != null ? locale : context.getResources().getConfiguration().locale;
    }

    public static synchronized void setLocale(Locale newLocale) {
        locale = newLocale;
    }

    // Look and behaviour of the SDK's own screens, which the stand-in does not show.
    public static void setEmailFieldRequired(boolean required) {}
    public static void setCommentFieldRequired(boolean required) {}
    public static void setFloatingButtonOffsetFromTop(int offset) {}
    public static void setTheme(InstabugColorTheme theme) {}
    public static void setIntroMessageEnabled(boolean enabled) {}
    public static void setWillSkipScreenshotAnnotation(boolean skip) {}
    public static void setPromptOptionsEnabled(boolean chat, boolean bug, boolean feedback) {}
    public static void setAttachmentTypesEnabled(boolean initialScreenshot, boolean extraScreenshot,
            boolean galleryImage, boolean voiceNote, boolean screenRecording) {}
    public static void setNotificationIcon(int icon) {}
    public static void setCustomTextPlaceHolders(InstabugCustomTextPlaceHolder placeHolder) {}
}
