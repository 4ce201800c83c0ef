/*
 * Sticker model that can be passed between Android components in a Parcel. writeToParcel and the
 * Parcel constructor handle the same five fields in the same order: stickerId, name, description,
 * fullUrl, localUrl. category, previewUrl and thumbnailUrl are not parcelled, so they come back
 * null after a round trip.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IPhoneSticker implements Parcelable {
    public int stickerId;
    public String name;
    public String description;
    public String category;
    public String previewUrl;
    public String fullUrl;
    public String localUrl;
    public String thumbnailUrl;

    /**
     * Leaves stickerId at 0 and every string null.
     */
    public IPhoneSticker() {}

    /**
     * Reads must follow the exact order of writeToParcel; a new field needs to go in at the same
     * position in both methods, or every later value is read into the wrong field.
     */
    public IPhoneSticker(Parcel in) {
        stickerId = in.readInt();
        name = in.readString();
        description = in.readString();
        fullUrl = in.readString();
        localUrl = in.readString();
    }

    public String getDescription() {
        return description;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stickerId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(fullUrl);
        dest.writeString(localUrl);
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<IPhoneSticker> CREATOR = new Creator<IPhoneSticker>() {
        @Override
        public IPhoneSticker createFromParcel(Parcel in) {
            return new IPhoneSticker(in);
        }

        @Override
        public IPhoneSticker[] newArray(int size) {
            return new IPhoneSticker[size];
        }
    };

    public int getStickerId() {
        return stickerId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }


    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }


    @Override
    public String toString() {
        // Leaves out category, previewUrl and thumbnailUrl.
        return "Sticker{" +
                "id=" + stickerId +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", fullUrl='" + fullUrl + '\'' +
                ", localUrl='" + localUrl + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
