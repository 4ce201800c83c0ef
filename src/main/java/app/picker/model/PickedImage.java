/*
 * Holds an image record that can be passed as either a Parcelable or a Serializable. Two records
 * count as the same image when their paths match ignoring case, whatever their ids or names.
 */
package app.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One image on the device, as the picker returns it under "ImagePickerImages".
 */
public class PickedImage implements Parcelable, Serializable {

    public long id;
    public String name;
    public String path;

    public PickedImage(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public PickedImage(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Ids and names are ignored, so the same file found twice counts as one image in sets and
        // in contains checks.
        return o instanceof PickedImage && path != null && path.equalsIgnoreCase(((PickedImage) o).path);
    }

    @Override
    public int hashCode() {
        // The path is lower-cased so that paths equal under equalsIgnoreCase give the same hash.
        return path == null ? 0 : path.toLowerCase().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of id, name and path must match the read order in the Parcel
        // constructor.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Creator<PickedImage> CREATOR = new Creator<PickedImage>() {
        @Override
        public PickedImage createFromParcel(Parcel source) {
            return new PickedImage(source);
        }

        @Override
        public PickedImage[] newArray(int size) {
            return new PickedImage[size];
        }
    };
}
