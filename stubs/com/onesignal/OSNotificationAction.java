/*
 * Stand-in for the OneSignal push SDK (4.x API): OneSignal 4.8.12 can't be built here (its
 * AndroidX and Firebase dependencies). No push service is reached, so no notification ever
 * arrives; the app's opened-handler is kept and runs only when a notification is handed in.
 */
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { Opened, ActionTaken }

    private final ActionType type;
    private final String actionId;

    public OSNotificationAction(ActionType type, String actionId) {
        this.type = type;
        this.actionId = actionId;
    }

    public ActionType getType() {
        return type;
    }

    public String getActionId() {
        return actionId;
    }
}
