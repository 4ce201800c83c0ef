/*
 * Holds a tagged person's id and display name and converts it to and from JSON with the keys id
 * and displayName.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TaggedPerson {
    public long id;
    public String displayName;

    public TaggedPerson(long id, String displayName){
        this.id =  id;
        this.displayName = displayName;
    }


    public static TaggedPerson fromJson(JSONObject jsonObject) throws JSONException {
        return new TaggedPerson(
                jsonObject.getLong("id"),
                jsonObject.getString("displayName")
        );
    }

    public long getId() {
        return this.id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("displayName", this.displayName);
        return json;
    }

    /**
     * Equality compares toString results, that is the display name, so the id is ignored and any
     * object with the same string form matches.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        return this.toString().equals( other.toString());
    }

    /**
     * Hashes the display name, with 0 for null, which agrees with equals for equal names.
     */
    @Override
    public int hashCode() {
        return this.displayName == null ? 0 : this.displayName.hashCode();
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
