/*
 * Stand-in for com.onesignal.OSNotificationOpenResult (OneSignal push SDK 3.x, not served):
 * what a NotificationOpenedHandler gets when the user opens a push.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;

    public OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
