// Stand-in for Crashlytics (crash reporting, not rebuilt): a Fabric kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
