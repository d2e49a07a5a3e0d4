/*
 * Stand-in for com.onesignal.OneSignal (OneSignal push SDK 3.x, a push service, not served).
 * No push service runs on the host: init() keeps the settings and handlers it was given, and a test
 * delivers a push by calling the kept handlers (getNotificationOpenedHandler() and
 * getNotificationReceivedHandler()). idsAvailable(..) hands over the install's push id, made once per install and
 * kept in the app's private preferences, with no registration id (none without a push service).
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static Builder settings;
    private static boolean vibrate = true;
    private static boolean sound = true;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * Only stored, never read in this stub; the SDK applies it to the pushes it shows.
     */
    public static void enableVibrate(boolean enable) {
        vibrate = enable;
    }

    public static void enableSound(boolean enable) {
        sound = enable;
    }

    /** Needs init() first. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences prefs = settings.context.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).apply();
        }
        handler.idsAvailable(userId, null);
    }

    /** Null before init(). */
    public static NotificationOpenedHandler getNotificationOpenedHandler() {
        return settings == null ? null : settings.openedHandler;
    }

    /** Null before init(). */
    public static NotificationReceivedHandler getNotificationReceivedHandler() {
        return settings == null ? null : settings.receivedHandler;
    }

    /** Settings gathered by startInit(..) and made current by init(). */
    public static class Builder {
        final Context context;
        OSInFocusDisplayOption inFocusDisplaying = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenNotificationsAreDisabled;
        NotificationOpenedHandler openedHandler;
        NotificationReceivedHandler receivedHandler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplaying = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            settings = this;
        }
    }
}
