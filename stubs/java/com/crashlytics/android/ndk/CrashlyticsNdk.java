/* Stand-in for Crashlytics' NDK kit (native crash reporting, not rebuilt): a kit with no work. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
