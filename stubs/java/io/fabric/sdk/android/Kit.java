// Stand-in for Fabric (not served; an outside crash-report service no run may reach): a kit Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
