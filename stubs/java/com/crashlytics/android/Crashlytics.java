// Stand-in for Crashlytics (not served; an outside crash-report service no run may reach): reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
