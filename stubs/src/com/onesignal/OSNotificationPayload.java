/*
 * Stand-in for com.onesignal.OSNotificationPayload (OneSignal push SDK 3.x, not served):
 * the content of a push; additionalData is the sender's custom key/value data (may be null).
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;

    public OSNotificationPayload(JSONObject additionalData) {
        this.additionalData = additionalData;
    }
}
