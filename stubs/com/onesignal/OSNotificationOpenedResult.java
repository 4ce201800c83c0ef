/*
 * Stand-in for the OneSignal push SDK (4.x API): OneSignal 4.8.12 can't be built here (its
 * AndroidX and Firebase dependencies). No push service is reached, so no notification ever
 * arrives; the app's opened-handler is kept and runs only when a notification is handed in.
 */
package com.onesignal;

public class OSNotificationOpenedResult {
    private final OSNotification notification;
    private final OSNotificationAction action;

    public OSNotificationOpenedResult(OSNotification notification, OSNotificationAction action) {
        this.notification = notification;
        this.action = action;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public OSNotificationAction getAction() {
        return action;
    }
}
