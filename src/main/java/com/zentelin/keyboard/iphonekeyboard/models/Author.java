/*
 * Holds an author's id, name, avatar, background and description, and lets the object travel
 * between Android components as a Parcel. writeToParcel writes the fields in a fixed order, the
 * Parcel constructor reads them back in that same order, and CREATOR connects that constructor to
 * Android's unmarshalling.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Author implements Parcelable {


    public int id;
    public String name;
    public String avatar;
    public String background;
    public String description;

    public Author() {

    }

    /**
     * Reads one int and then four strings, in exactly the order writeToParcel writes them;
     * reordering either side would put values into the wrong fields.
     */
    public Author(Parcel in) {
        id = in.readInt();
        name = in.readString();
        avatar = in.readString();
        background = in.readString();
        description = in.readString();
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBackground() {
        return background;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors, which fits
        // because every field is a plain int or String.
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the reads in Author(Parcel).
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(background);
        dest.writeString(description);
    }

    /**
     * Parcelable requires this static CREATOR; newArray only allocates an array whose slots are
     * all null.
     */
    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    @Override
    public String toString() {
        return "Author{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", background='" + background + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
