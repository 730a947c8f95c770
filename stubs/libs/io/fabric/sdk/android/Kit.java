// Stand-in for Fabric's Kit type (crash reporting SDK, not served by any registry here).
package io.fabric.sdk.android;

public abstract class Kit {
}
