/*
 * Holds one sticker search result as plain fields read through getters. Two results are equal when
 * both description and url match, and hashCode mixes the same two fields, so sets and maps treat
 * results that differ only in id, pack, sticker id, index or local path as one entry.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class SearchSticker {

    public int id;
    public String sticker_pack_id;
    public String sticker_id;
    public String description;
    public String local_url;
    public String url;
    public int index;

    public SearchSticker(int id, String sticker_pack_id, String sticker_id,
             String description, String local_url, String url, int index) {

        this.id = id;
        this.sticker_pack_id = sticker_pack_id;
        this.sticker_id = sticker_id;
        this.description = description;
        this.local_url = local_url;
        this.url = url;
        this.index = index;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getLocalUrl() {
        return local_url;
    }

    public int getIndex() {
        return index;
    }

    public String getStickerId() {
        return sticker_id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SearchSticker))
            return false;
        SearchSticker searchSticker = (SearchSticker) obj;

        return getDescription().equals(searchSticker.getDescription()) && getUrl().equals(searchSticker.getUrl());
    }

    @Override
    public int hashCode() {
        // Example: with description hash d and url hash u the result is 31*d+u; a null field
        // contributes 0, so a null url gives 31*d and a null description gives just u.
        int result = description != null ? description.hashCode() : 0;
        return 31 * result + (url != null ? url.hashCode() : 0);
    }

    public String getStickerPackId() {
        return sticker_pack_id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "SearchSticker{" +
                "id=" + id +
                ", sticker_pack_id='" + sticker_pack_id + '\'' +
                ", sticker_id='" + sticker_id + '\'' +
                ", description='" + description + '\'' +
                ", local_url='" + local_url + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
