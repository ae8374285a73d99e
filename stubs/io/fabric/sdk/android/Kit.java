// Stand-in for Fabric's Kit (a crash-report service's SDK, not served on the registries here): a
// part that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
