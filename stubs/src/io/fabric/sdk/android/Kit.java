/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, a crash-report service, not served):
 * one component handed to Fabric.with.
 */
package io.fabric.sdk.android;

/**
 * Unlike the real Kit, this one is not generic and declares no abstract methods.
 */
public abstract class Kit {
}
