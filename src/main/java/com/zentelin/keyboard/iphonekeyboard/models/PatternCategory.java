/*
 * Models a named category of pattern items built from JSON: fromJson reads id, name and the
 * patternItems array, and the constructor parses that array into PatternItem objects, passing
 * itself as each item's parent. Entries that fail to parse are dropped without notice, so
 * getItemCount can be smaller than the array length. Two categories count as equal when their ids
 * match.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.CommonUtils;
import com.zentelin.keyboard.iphonekeyboard.other.PatternItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatternCategory {

    public ArrayList<PatternItem> items;
    public long id;
    public String name;

    public PatternCategory(long id, String name, JSONArray jsonItems) {
        this.id = id;
        this.name = name;
        parseItems(jsonItems);
    }

    public static void logError(String str) {
        CommonUtils.logEvent("QuoteCategory", str);
    }

    /**
     * Throws JSONException if any of the three keys is missing or has the wrong type, whereas
     * failures inside single array entries are swallowed.
     */
    public static PatternCategory fromJson(JSONObject json) throws JSONException {
        return new PatternCategory(json.getLong("id"), json.getString("name"), json.getJSONArray("patternItems"));
    }

    public String getName() {
        return this.name;
    }

    public long getId() {
        return this.id;
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Scans linearly and returns the first item whose id matches, or null when none does.
     */
    public PatternItem findItemById(long itemId) {
        Iterator<PatternItem> it = this.items.iterator();
        while (it.hasNext()) {
            PatternItem next = it.next();
            if (next.getId() == itemId) {
                return next;
            }
        }
        return null;
    }

    public boolean equals(Object obj) {
        if (obj instanceof PatternCategory) {
            return ((PatternCategory) obj).id == this.id;
        }
        logError("QuoteCategory equals, this should not happen");
        return false;
    }

    public ArrayList<PatternItem> getItems() {
        // Creates an empty list only when items is null, so callers always get a list they can add
        // to.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        return this.items;
    }

    public void parseItems(JSONArray jsonArray) {
        // Replaces any earlier list, so calling this again discards the previous items instead of
        // appending to them.
        this.items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                this.items.add(new PatternItem(jsonArray.getJSONObject(i), this));
            } catch (JSONException ignored) {
            }
        }
    }

    public String toString() {
        return this.id + " --- " + this.name + " ,, " + getItemCount();
    }
}
