/*
 * Describes a wallpaper pack: display texts, URLs, a package name, locked and hidden flags, and
 * its WallpaperItem list, all of which can travel as a Parcel. setItems keeps totalSize equal to
 * the sum of the item sizes, and getNextId picks an id above the pack's id and every item id.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WallpaperPack implements Parcelable {

    public String id;
    public String title;
    public String subtitle;
    public String iconUrl;
    public final String bannerUrl;
    public final String shareUrl;
    public final String backgroundUrl;
    public final String packageName;
    public String description;
    public List<WallpaperItem> items;
    public long totalSize;

    public String tag;

    public boolean locked;
    public final boolean hidden;

    /**
     * description, items and tag start out null and totalSize starts at 0 until the setters run;
     * getNextId needs items to be set first.
     */
    public WallpaperPack(String id, String title, String subtitle, String iconUrl, String bannerUrl, String shareUrl, String backgroundUrl, String packageName, boolean hidden) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.shareUrl = shareUrl;
        this.backgroundUrl = backgroundUrl;
        this.packageName = packageName;
        this.hidden = hidden;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; each boolean comes from one byte,
     * and any non-zero byte means true.
     */
    public WallpaperPack(Parcel in) {
        id = in.readString();
        title = in.readString();
        subtitle = in.readString();
        iconUrl = in.readString();
        bannerUrl = in.readString();
        shareUrl = in.readString();
        backgroundUrl = in.readString();
        packageName = in.readString();
        description = in.readString();
        items = in.createTypedArrayList(WallpaperItem.CREATOR);
        totalSize = in.readLong();
        tag = in.readString();
        locked = in.readByte() != 0;
        hidden = in.readByte() != 0;
    }

    public static final Creator<WallpaperPack> CREATOR = new Creator<WallpaperPack>() {
        @Override
        public WallpaperPack createFromParcel(Parcel in) {
            return new WallpaperPack(in);
        }

        @Override
        public WallpaperPack[] newArray(int size) {
            return new WallpaperPack[size];
        }
    };

    public int getIntId() {
        // id must be decimal int text, otherwise Integer.parseInt throws NumberFormatException.
        return Integer.parseInt(this.id);
    }

    public boolean isLocked() {
        return locked;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Starts just above the pack id and moves above any item id that reaches it. For pack id "100"
     * and item ids 101 and 105: n starts at 101, item 101 moves it to 102, and item 105 moves it
     * to 106. A null items list throws NullPointerException.
     */
    public long getNextId() {
        long n = this.getIntId() + 1;
        for (WallpaperItem item : items) {
            if (item.getId() >= n) {
                n = item.getId() + 1;
            }
        }
        return n;
    }

    public List<WallpaperItem> getItems() {
        return items;
    }

    public long getTotalSize() {
        return totalSize;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(iconUrl);
        dest.writeString(bannerUrl);
        dest.writeString(shareUrl);
        dest.writeString(backgroundUrl);
        dest.writeString(packageName);
        dest.writeString(description);
        // Each item is written through its own writeToParcel; this must pair with
        // createTypedArrayList in the Parcel constructor.
        dest.writeTypedList(items);
        dest.writeLong(totalSize);
        dest.writeString(tag);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * totalSize is recomputed from zero; a size changed on an item later is not reflected until
     * setItems is called again.
     */
    public void setItems(List<WallpaperItem> items) {
        this.items = items;

        this.totalSize = 0;
        for (WallpaperItem item : items) {
            this.totalSize += item.size;
        }
    }
}
