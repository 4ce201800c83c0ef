/*
 * Mutable bean for a sticker add-on: id, name, description, file and icon paths, a selection flag,
 * an ordering index, and optional links to its StickerPack and StickerPackDetails. Each getter and
 * setter only reads or writes its matching field. toString prints id, name, index and both paths,
 * leaving out the pack, details, description and selection.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class StickerAddOn {

    /**
     * One million, so an add-on whose index was never set sorts after any smaller explicit index
     * when a list is ordered ascending by index.
     */
    public static int DEFAULT_INDEX = 1000000;

    public int id;

    public String name;

    public StickerPack stickerPack;

    public StickerPackDetails stickerPackDetails;

    public String filePath;

    public String iconPath;

    /**
     * Copies DEFAULT_INDEX at creation time, so a later change to that static value does not reach
     * objects already built.
     */
    public int index = DEFAULT_INDEX;

    public String description;

    public boolean selected;

    public String getFilePath() {
        return filePath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public StickerPackDetails getStickerPackDetails() {
        return stickerPackDetails;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    public void setStickerPackDetails(StickerPackDetails stickerPackDetails) {
        this.stickerPackDetails = stickerPackDetails;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "StickerAddOn{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", index=" + index +
                ", filePath='" + filePath + '\'' +
                ", iconPath='" + iconPath + '\'' +
                '}';
    }

}
