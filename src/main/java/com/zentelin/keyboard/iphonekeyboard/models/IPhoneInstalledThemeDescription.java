/*
 * Serializable description of an installed theme: a name, a source string, a numeric id, a loader
 * id, a derived simple_id and a thumbnail Uri. Uri is not written by default serialization, so
 * writeObject appends it as a string after the default fields and readObject parses it back in the
 * same order. timestamp is transient and is not restored, so it reads as 0 after deserialization.
 * equals and hashCode both use id, loaderId, thumbnailUri and name, which keeps them consistent
 * with each other.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class IPhoneInstalledThemeDescription implements Serializable {
    /**
     * Java serialization checks this value against the stream, so changing it makes objects
     * written earlier fail to load.
     */
    private static final long serialVersionUID = 123456;
    public String from;
    public int id;
    public int loaderId;
    public String name;
    public String simple_id;
    public transient Uri thumbnailUri;
    public transient long timestamp;

    /**
     * simple_id is built from id, so id 12 gives "simple_12"; loaderId is not set here and stays
     * 0.
     */
    public IPhoneInstalledThemeDescription(Uri thumbnailUri, String name, String from, int id, long timestamp) {
        this.thumbnailUri = thumbnailUri;
        this.name = name;
        this.from = from;
        this.id = id;
        this.timestamp = timestamp;
        StringBuilder sb = new StringBuilder();
        sb.append("simple_");
        sb.append(this.id);
        this.simple_id = sb.toString();
    }

    /**
     * Passes -1 as the timestamp.
     */
    public IPhoneInstalledThemeDescription(Uri thumbnailUri, String name, String from, int id) {
        this(thumbnailUri, name, from, id, -1);
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        is.defaultReadObject();
        // Must read in the order writeObject wrote: the default fields first, then the Uri string.
        this.thumbnailUri = Uri.parse((String) is.readObject());
    }

    private void writeObject(ObjectOutputStream os) throws IOException {
        os.defaultWriteObject();
        // thumbnailUri must be non-null at this point, because toString is called on it.
        os.writeObject(this.thumbnailUri.toString());
    }

    public Uri getThumbnailUri() {
        return this.thumbnailUri;
    }

    /**
     * Always returns false in this class.
     */
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IPhoneInstalledThemeDescription)) {
            return false;
        }
        IPhoneInstalledThemeDescription that = (IPhoneInstalledThemeDescription) o;
        if (this.id != that.id || this.loaderId != that.loaderId) {
            return false;
        }
        Uri uri = this.thumbnailUri;
        // Null-safe Uri comparison: two null thumbnails count as equal, and a null and a non-null
        // thumbnail do not.
        if (uri == null ? that.thumbnailUri != null : !uri.equals(that.thumbnailUri)) {
            return false;
        }
        String thisName = this.name;
        String otherName = that.name;
        // Names are compared null-safely in the same way; from, simple_id and timestamp take no
        // part in equality.
        if (thisName != null) {
            return thisName.equals(otherName);
        }
        if (otherName == null) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        Uri uri = this.thumbnailUri;
        int result = uri != null ? uri.hashCode() : 0;
        String nameValue = this.name;
        // Combines thumbnail, name, id and loaderId with the multiplier 31, using 0 for null
        // parts; a null Uri, null name, id 1 and loaderId 0 give ((0*31+0)*31+1)*31+0 = 31.
        return (((((result * 31) + (nameValue != null ? nameValue.hashCode() : 0)) * 31) + this.id) * 31) + this.loaderId;
    }
}
