/*
 * Wraps a StickerPack together with an int type and parcels both: first the nested pack through
 * writeParcelable, read back with StickerPack's class loader, then the type. The read and write
 * order must stay pack first, type second, or the type is read from the wrong bytes.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerPackData implements Parcelable {

    public StickerPack stickerPack;
    public int type;

    public StickerPackData(){

    }

    /**
     * A null pack written by writeParcelable reads back as null here, so stickerPack may be null
     * after unparceling.
     */
    public StickerPackData(Parcel in) {
        stickerPack = in.readParcelable(StickerPack.class.getClassLoader());
        type = in.readInt();
    }

    public static final Creator<StickerPackData> CREATOR = new Creator<StickerPackData>() {
        @Override
        public StickerPackData createFromParcel(Parcel in) {
            return new StickerPackData(in);
        }

        @Override
        public StickerPackData[] newArray(int size) {
            return new StickerPackData[size];
        }
    };

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public int getType() {
        return type;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // A null pack prints only the type, so toString never calls a method on null.
        if (stickerPack == null){
            return "StickerPackData{" +
                    "type=" + type +
                    '}';

        }

        return "StickerPackData{" +
                "stickerPack=" + stickerPack.toString() +
                ", type=" + type +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stickerPack, flags);
        dest.writeInt(type);
    }
}
