/*
 * Describes a sticker pack, with pricing, counts, tags, author and its stickers, and implements
 * Parcelable so it can be passed through Parcels such as Intent extras or Bundles. The Parcel
 * constructor reads fields in the same order writeToParcel writes them; adding or reordering a
 * field on one side without the other shifts every later read. Tags and stickers travel as typed
 * lists through their own CREATORs, and the author as a Parcelable read back with Author's class
 * loader.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StickerPack implements Parcelable {

    public int id;
    public String name;
    public String price;
    public String origPrice;
    public String iconUrl;
    public boolean isBanner;
    public String bannerUrl;
    public int likes;
    public int downloads;
    public int version;
    public List<StickerTag> tags;
    public Author author;
    public List<IPhoneSticker> stickers;
    public String packJson;
    public String tabIcon;
    public boolean free;
    public String playPurchaseId;
    public String identifier;

    public boolean showAuthor;


    /**
     * Leaves every field at its default so callers can fill the pack through setters.
     */
    public StickerPack(){

    }

    public StickerPack(Parcel in) {
        id = in.readInt();
        name = in.readString();
        price = in.readString();
        origPrice = in.readString();
        iconUrl = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false; on read any non-zero byte
        // counts as true.
        isBanner = in.readByte() != 0;
        bannerUrl = in.readString();
        likes = in.readInt();
        downloads = in.readInt();
        version = in.readInt();
        // createTypedArrayList returns null when a null list was written, so a pack parceled
        // without tags or stickers comes back with null, not an empty list.
        tags = in.createTypedArrayList(StickerTag.CREATOR);
        // readParcelable uses Author's class loader to resolve the class name stored in the
        // parcel; a null author is written and read back as null.
        author = in.readParcelable(Author.class.getClassLoader());
        stickers = in.createTypedArrayList(IPhoneSticker.CREATOR);
        packJson = in.readString();
        tabIcon = in.readString();
        free = in.readByte() != 0;
        playPurchaseId = in.readString();
        showAuthor = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild packs from a Parcel and
     * to allocate typed arrays of them.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public boolean isShowAuthor() {
        return showAuthor;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setBanner(boolean banner) {
        isBanner = banner;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrigPrice(String origPrice) {
        this.origPrice = origPrice;
    }

    public void setPackJson(String packJson) {
        this.packJson = packJson;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPlayPurchaseId(String playPurchaseId) {
        this.playPurchaseId = playPurchaseId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShowAuthor(boolean showAuthor) {
        this.showAuthor = showAuthor;
    }

    public void setStickers(List<IPhoneSticker> stickers) {
        this.stickers = stickers;
    }

    public void setTabIcon(String tabIcon) {
        this.tabIcon = tabIcon;
    }

    public void setTags(List<StickerTag> tags) {
        this.tags = tags;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Author getAuthor() {
        return author;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getDownloads() {
        return downloads;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public String getName() {
        return name;
    }

    public String getOrigPrice() {
        return origPrice;
    }

    public String getPackJson() {
        return packJson;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPlayPurchaseId() {
        return playPurchaseId;
    }

    public String getPrice() {
        return price;
    }

    public List<IPhoneSticker> getStickers() {
        return stickers;
    }

    public String getTabIcon() {
        return tabIcon;
    }

    @Override
    public String toString() {
        return "StickerPack{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", origPrice='" + origPrice + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", isBanner=" + isBanner +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", likes=" + likes +
                ", downloads=" + downloads +
                ", version=" + version +
                ", tags=" + tags +
                ", author=" + author +
                ", stickers=" + stickers +
                ", packJson='" + packJson + '\'' +
                ", tabIcon='" + tabIcon + '\'' +
                ", free=" + free +
                ", playPurchaseId='" + playPurchaseId + '\'' +
                ", showAuthor=" + showAuthor +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(origPrice);
        dest.writeString(iconUrl);
        dest.writeByte((byte) (isBanner ? 1 : 0));
        dest.writeString(bannerUrl);
        dest.writeInt(likes);
        dest.writeInt(downloads);
        dest.writeInt(version);
        // writeTypedList flattens each element through its own writeToParcel without recording a
        // class name, which is why the read side must name the CREATOR.
        dest.writeTypedList(tags);
        // writeParcelable records the class name before the data, which is why the read side needs
        // a class loader.
        dest.writeParcelable(author, flags);
        dest.writeTypedList(stickers);
        dest.writeString(packJson);
        dest.writeString(tabIcon);
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeString(playPurchaseId);
        dest.writeByte((byte) (showAuthor ? 1 : 0));
    }

    public List<StickerTag> getTags() {
        return tags;
    }

    public int getVersion() {
        return version;
    }

    public boolean isFree() {
        return free;
    }
}
