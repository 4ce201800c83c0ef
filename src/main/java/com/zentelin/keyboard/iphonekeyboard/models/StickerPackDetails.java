/*
 * Mutable bean with descriptive pack metadata, namely category, URLs, created and updated times,
 * license, name, id and summary, plus a sticker list. Unlike StickerPack it is not Parcelable and
 * holds no logic beyond plain getters and setters.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import java.util.List;

public class StickerPackDetails {

    public String category;
    public String thumbnailUrl;
    public String coverUrl;
    public String shareUrl;
    /**
     * Both times are held as raw Strings; nothing here parses them or checks their format.
     */
    public String createdAt;
    public String updatedAt;
    public String license;
    public String name;
    public int id;
    public String summary;


    /**
     * setStickers stores the caller's list reference as given, so later changes to that list show
     * through getStickers and through any holder sharing it.
     */
    public List<IPhoneSticker> stickers;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getSummary() {
        return summary;
    }

    public String getLicense() {
        return license;
    }

    public List<IPhoneSticker> getStickers() {
        return stickers;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setStickers(List<IPhoneSticker> stickers) {
        this.stickers = stickers;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

}
