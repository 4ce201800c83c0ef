/*
 * Stand-in for the OneSignal push SDK (4.x API): OneSignal 4.8.12 can't be built here (its
 * AndroidX and Firebase dependencies). No push service is reached, so no notification ever
 * arrives; the app's opened-handler is kept and runs only when a notification is handed in.
 */
package com.onesignal;

import org.json.JSONObject;

/**
 * Carries only the additional data, whereas OneSignal's OSNotification also exposes the title, the
 * body and other payload fields.
 */
public class OSNotification {
    private final JSONObject additionalData;

    public OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
