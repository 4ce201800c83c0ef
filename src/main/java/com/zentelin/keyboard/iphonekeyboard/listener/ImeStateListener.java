/*
 * Reports to one callback whether any input method from this app's package is enabled, together
 * with the number of enabled input methods. check delivers a report at once and starts watching. A
 * ContentObserver on the secure ENABLED_INPUT_METHODS setting then calls report on each change, on
 * the main thread. The observer is registered at most once and is removed when the callback is set
 * to null, which also happens on ON_DESTROY when the context is a LifecycleOwner.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

/**
 * Tells a screen whether this app's keyboard is enabled, now and whenever the system's list of
 * enabled keyboards changes, with the number of keyboards enabled.
 */
public class ImeStateListener {
    public interface InputMethodCheckCallback {
        void onImeStateChanged(boolean isImeEnabled, int enabledCount);
    }

    private final Context context;
    private InputMethodCheckCallback callback;
    private ContentObserver observer;

    public ImeStateListener(Context context) {
        this.context = context;
    }

    /** Reports the state now, then on every change. */
    public void check(InputMethodCheckCallback callback) {
        // The callback must be set before report, because report delivers nothing while the
        // callback is null.
        setCallback(callback);
        report();
    }

    /** Reports on every change of the enabled keyboards; a null callback stops watching. */
    public void setCallback(InputMethodCheckCallback callback) {
        this.callback = callback;
        if (callback == null) {
            if (observer != null) {
                context.getContentResolver().unregisterContentObserver(observer);
                observer = null;
            }
            return;
        }
        // A later call with another non-null callback only replaces the callback; the running
        // observer stays, so change reports go to the newest callback.
        if (observer == null) {
            // The main-looper Handler makes onChange, and so every callback call, run on the main
            // thread.
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    report();
                }
            };
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, observer);
            // A screen's watch ends when the screen is destroyed.
            if (context instanceof LifecycleOwner) {
                ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            setCallback(null);
                        }
                    }
                });
            }
        }
    }

    private void report() {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabled = manager.getEnabledInputMethodList();
        boolean mine = false;
        for (InputMethodInfo info : enabled) {
            // Matching is by package name, so any input method declared in this package counts;
            // the |= keeps the result true once one has matched.
            mine |= info.getPackageName().equals(context.getPackageName());
        }
        if (callback != null) {
            callback.onImeStateChanged(mine, enabled.size());
        }
    }
}
