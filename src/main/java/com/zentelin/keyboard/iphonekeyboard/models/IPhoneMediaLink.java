/*
 * Describes a media item by remote url, title, local path and extension, all kept as plain mutable
 * strings with a getter and setter each.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class IPhoneMediaLink {
    public String extension;
    public String title;
    public String url;
    public String localPath;

    /**
     * Arguments run url, title, localPath, extension, which is not the field order; all four are
     * Strings, so a swapped call still compiles.
     */
    public IPhoneMediaLink(String url, String title, String localPath, String extension) {
        this.title = title;
        this.url = url;
        this.localPath = localPath;
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
