/*
 * Stand-in for the tracker library that derives the content server's path segment from the app's
 * signing certificate. It is not had here, and it derives no key: the segment is always empty, so
 * the content base is R.string.base_url alone.
 */
package com.api.tracker;

import android.app.Activity;
import android.content.Context;

public class GAnaylticTraker {
    public GAnaylticTraker(Context context) {
    }

    public String gmacAnaylticTracker(Activity activity, String signatureHash) {
        return "";
    }
}
