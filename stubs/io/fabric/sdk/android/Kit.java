// Stand-in for Fabric's Kit (crash reporting, not rebuilt).
package io.fabric.sdk.android;

public abstract class Kit {
}
