/*
 * Gives broadcast receivers three logging helpers that forward messages to CommonUtils, tagged
 * with the concrete receiver's simple class name.
 */
package app.base;

import android.content.BroadcastReceiver;

import app.util.CommonUtils;

public abstract class BaseReceiver extends BroadcastReceiver {
    public void log(String message) {
        CommonUtils.logEvent(getClass().getSimpleName(), message);
    }
    public void logError(String message) {
        CommonUtils.logInfoArgs(getClass().getSimpleName(), message);
    }

    public void logWarning(String message) {
        CommonUtils.logErrorArgs(getClass().getSimpleName(), message);
    }
}
