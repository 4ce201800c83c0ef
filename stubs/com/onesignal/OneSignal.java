/*
 * Stand-in for the OneSignal push SDK (4.x API): OneSignal 4.8.12 can't be built here (its
 * AndroidX and Firebase dependencies). No push service is reached, so no notification ever
 * arrives; the app's opened-handler is kept and runs only when a notification is handed in.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static String appId;
    private static OSNotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    /**
     * Both levels are ignored here, whereas OneSignal uses them to set its logcat level and the
     * level at which it shows alerts on screen.
     */
    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void initWithContext(Context context) {
    }

    /** Stand-in only: delivers an opened notification to the registered handler, as a tap would. */
    public static void handleNotificationOpened(OSNotificationOpenedResult result) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
        }
    }
}
