/*
 * Runnable that closes the activity's task through removeTask, so the close can be posted with a
 * delay.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

public class FinishTaskRunnable implements Runnable {
    public final KeyboardMainActivity activity;

    public FinishTaskRunnable(KeyboardMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeTask();
    }
}
