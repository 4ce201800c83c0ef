/*
 * A wallpaper entry with a text id, a list of URLs and a byte size that can travel as a Parcel.
 * WallpaperPack adds up these sizes and uses getId to choose new ids.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.CommonUtils;

import java.util.List;

public class WallpaperItem implements Parcelable {

    public String id;
    public List<String> urls;
    public long size;

    /**
     * Reads a string, then a string list, then a long, matching the order in writeToParcel.
     */
    public WallpaperItem(Parcel in) {
        id = in.readString();
        urls = in.createStringArrayList();
        size = in.readLong();
    }

    /**
     * size stays 0 until setSize is called.
     */
    public WallpaperItem(String id, List<String> urls) {
        this.id = id;
        this.urls = urls;
    }

    public static final Creator<WallpaperItem> CREATOR = new Creator<WallpaperItem>() {
        @Override
        public WallpaperItem createFromParcel(Parcel in) {
            return new WallpaperItem(in);
        }

        @Override
        public WallpaperItem[] newArray(int size) {
            return new WallpaperItem[size];
        }
    };

    public long getId() {
        // Parses the numeric part of id that CommonUtils.extractNumber returns; Integer.parseInt
        // throws NumberFormatException when that text is not a valid int, for example when it is
        // beyond the int range.
        return Integer.parseInt(CommonUtils.extractNumber(this.id));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeStringList(urls);
        dest.writeLong(size);
    }

    public void setSize(long size) {
        this.size = size;
    }
}
