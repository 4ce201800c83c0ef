/*
 * Wraps the default shared preferences with getters and setters for click counts, a premium flag,
 * an ad-removal flag and a remove-ads button flag, plus in-memory default fields. One editor is
 * created in the constructor and reused by every write in this instance.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPrefs {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public AppPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
    }


    public int getClickCount() {
        // Returns 6 whenever nothing is stored under ClickCount; no method here writes that key.
        return prefs.getInt("ClickCount", 6);
    }

    public int firstAdClick = 2;
    public int adShowEvery = 2;


    // Total click count
    public int getTotalClickCount() {
        return prefs.getInt("TotalClickCount", 0);
    }

    /**
     * Reads the stored count and writes count + 1, so the first call turns the default 0 into 1.
     * The write is committed before the method returns.
     */
    public void incrementTotalClickCount() {
        int count = getTotalClickCount();
        prefsEditor.putInt("TotalClickCount", count + 1);
        prefsEditor.commit();
        prefsEditor.apply();
    }


    // is Concept Premium.
    public boolean isPremiumConcept() {
        return prefs.getBoolean("isPremiumConcept", false);
    }


    public boolean adsEnabled = true;
    public boolean removeAdsBtnShown = false;
    public boolean removeAdsPurchased = false;

    public boolean freeMode = false;

    public boolean isRemoveAdsBtnShown() {
        return prefs.getBoolean("isRemoveAdsBtnShow", removeAdsBtnShown);
    }

    public boolean isRemoveAds() {
        return prefs.getBoolean("isremoveads", removeAdsBtnShown);
    }

    public void setRemoveAds(boolean b) {
        prefsEditor.putBoolean("isremoveads", b);
        prefsEditor.commit();
        prefsEditor.apply();
    }


    /**
     * Matches exactly three spellings, so "fRee" returns false. A null value throws
     * NullPointerException.
     */
    public boolean isFreeTheme(String value) {
        return value.equals("Free") || value.equals("free") || value.equals("FREE");
    }


    /**
     * Unlike setRemoveAds, this write is only committed, not also applied.
     */
    public void setRemoveAdsBtnShown(boolean b) {
        prefsEditor.putBoolean("isRemoveAdsBtnShow", b);
        prefsEditor.commit();
    }


}
