/*
 * A lazily created singleton that holds the app's two thread pools. They are created with the
 * instance and live as long as the process.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared background executors: one thread for disk work, a small pool for the rest. */
public class AppExecutors {
    private static AppExecutors instance;

    /**
     * A single thread runs disk tasks one at a time, in the order they were submitted.
     */
    private final ExecutorService diskIO = Executors.newSingleThreadExecutor();
    /**
     * backgroundExecutor, background and getExecutor all return this pool, so tasks from all three
     * share its three threads.
     */
    private final ExecutorService background = Executors.newFixedThreadPool(3);

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor backgroundExecutor() {
        return background;
    }

    public Executor background() {
        return background;
    }

    public Executor getExecutor() {
        return background;
    }
}
