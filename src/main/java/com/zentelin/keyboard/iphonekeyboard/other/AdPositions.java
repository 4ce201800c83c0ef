/*
 * A process-wide singleton that precomputes the list rows that take a native ad. It also answers
 * several network gates (ads, remote config, downloads), all of which delegate to the same
 * AppUtils.isNetworkAvailable check, so they always agree.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.app.Activity;
import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where native ads go in the online lists, and whether ads, the remote config and downloads may
 * go out now: all of them need a working network.
 */
public class AdPositions {
    /** The first list row that holds an ad, and the rows between two ads. */
    private static final int FIRST_POSITION = 3;
    /**
     * With ads at rows 3 and 10, rows 4 to 9 hold six content items between two ads.
     */
    private static final int INTERVAL = 7;
    private static final int MAX_POSITION = 1000;

    private static AdPositions instance;
    private final List<Integer> positions;

    private AdPositions() {
        List<Integer> list = new ArrayList<>();
        // This gives 3, 10, 17 and so on, up to 997, the last value not above 1000: 143 positions
        // in all.
        for (int i = FIRST_POSITION; i <= MAX_POSITION; i += INTERVAL) {
            list.add(i);
        }
        // The list is wrapped as unmodifiable because every caller shares this one list.
        positions = Collections.unmodifiableList(list);
    }

    /**
     * The context is not used. The method is synchronized so that concurrent first calls create
     * only one instance.
     */
    public static synchronized AdPositions getInstance(Context context) {
        if (instance == null) {
            instance = new AdPositions();
        }
        return instance;
    }

    public static AdPositions forActivity(Activity activity) {
        return getInstance(activity);
    }

    /** Row indexes, in a list already holding the earlier ads, at which an ad row is inserted. */
    public List<Integer> getPositions() {
        return positions;
    }

    public boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public boolean isInternetConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public boolean canShowAds(Context context) {
        // Ads are requested only while a network is available.
        return isNetworkAvailable(context);
    }

    /** Whether the remote config may be fetched and the app-open ad shown. */
    public boolean isEnabled(Context context) {
        return isNetworkAvailable(context);
    }

    public boolean isDownloadAllowed(Context context) {
        return isNetworkAvailable(context);
    }

    public boolean canContinueDownload(Context context) {
        return isNetworkAvailable(context);
    }
}
