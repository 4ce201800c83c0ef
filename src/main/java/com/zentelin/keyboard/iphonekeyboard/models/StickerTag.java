/*
 * A sticker tag with id, name, type and an optional map of names keyed by language, parceled in
 * field order with the map written as a Serializable. getLocalizedName falls back to the plain
 * name when the map is null or has no non-empty entry for the requested language.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class StickerTag implements Parcelable {

    public int id;
    public String name;
    public int type;
    public HashMap<String, String> tagI18n;

    public StickerTag(){

    }

    public StickerTag(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        // readSerializable returns a Serializable, hence the unchecked cast; the value written by
        // writeToParcel is this HashMap or null, and a null map reads back as null.
        tagI18n = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<StickerTag> CREATOR = new Creator<StickerTag>() {
        @Override
        public StickerTag createFromParcel(Parcel in) {
            return new StickerTag(in);
        }

        @Override
        public StickerTag[] newArray(int size) {
            return new StickerTag[size];
        }
    };

    public int getId() {
        return id;
    }

    /**
     * Example: with tagI18n holding "de" mapped to "Katze" and name "cat", lang "de" gives
     * "Katze", lang "fr" gives "cat", and a "de" entry of "" also gives "cat", since
     * TextUtils.isEmpty treats null and empty alike.
     */
    public String getLocalizedName(String lang){
         if (tagI18n == null){
             return name;
         }

         String localizedName = tagI18n.get(lang);

         return TextUtils.isEmpty(localizedName)? name : localizedName;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagI18n(HashMap<String, String> tagI18n) {
        this.tagI18n = tagI18n;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "StickerTag{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", tagI18n=" + tagI18n +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeSerializable(tagI18n);
    }
}
