/*
 * Stand-in for com.onesignal.OSNotification (OneSignal push SDK 3.x, not served): one received push.
 */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;

    public OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
