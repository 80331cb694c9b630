/*
 * Stand-in for the crash reporting kit: it sends no reports.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
