/*
 * Describes one wallpaper by path, with flags for local storage and favourite status, and an
 * optional category that decides whether it counts as animated.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class IPhoneWallPaperItem {

    public String path;
    public boolean isLocal;
    public boolean isFavorite;
    /**
     * Null until setCategory; neither constructor sets it.
     */
    public IPhoneWallPCategory category;

    /**
     * isFavorite stays false with this constructor.
     */
    public IPhoneWallPaperItem(String path, boolean isLocal) {
        this.path = path;
        this.isLocal = isLocal;
    }

    public IPhoneWallPaperItem(String path, boolean isLocal, boolean isFavorite) {
        this.path = path;
        this.isLocal = isLocal;
        this.isFavorite = isFavorite;
    }

    public String getPath() {
        return path;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isAnimated() {
        // A category, when set, decides alone, even if the path suffix says otherwise. Without
        // one, the case-sensitive suffix check makes x.gif and x.mp4 animated but not x.GIF, and a
        // null path throws NullPointerException.
        if(category != null) {
            return category.isGifType();
        }
        return getPath().endsWith("gif") || getPath().endsWith("mp4");
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setCategory(IPhoneWallPCategory category) {
        this.category = category;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
