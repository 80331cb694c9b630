/*
 * Stand-in for a kit of the crash reporting framework (see Fabric).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
