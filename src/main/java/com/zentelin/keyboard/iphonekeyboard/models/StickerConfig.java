/*
 * Carries display, sizing, flag and link settings for a sticker configuration as public mutable
 * fields, most with a getter and some with a setter. Three constructors fill different subsets:
 * the empty one leaves every field at its Java default, the long one assigns all fields except
 * label, videoUrl, packName, region and fontName, and the four-argument one sets only description,
 * locale, isPremiumOnly and link. Fields such as title, position, priority, sortOrder and the
 * version limits have no accessor and are read or written directly.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

import android.content.Context;

public class StickerConfig {
    /**
     * Set only by the long constructor; the other two constructors leave it null.
     */
    public Context context;

    public String title;

    public String subtitle;

    public String tagline;

    public String description;

    public String label;

    public String shortText;

    public String author;

    public String identifier;

    public String thumbnailUrl;

    public String coverUrl;

    public String iconUrl;

    public String sourceUrl;

    public String imageUrl;

    public String videoUrl;

    public String packName;

    public String region;

    public String locale;

    public String link;

    public int width;

    public int height;

    public float scale;

    public int count;

    public int position;

    public int offset;

    public int rank;

    /**
     * A separate flag from isPremiumOnly; the four-argument constructor sets only isPremiumOnly
     * and leaves this false.
     */
    public boolean isPremium;

    public boolean isEnabled;

    public boolean isSelectable;

    public boolean isActive;

    public boolean isVisible;

    public String fontName;

    /**
     * sizeLimit, maxVersion and minVersion have no getters or setters, so only the long
     * constructor or direct field access gives them values.
     */
    public int sizeLimit;

    public int maxVersion;

    public int minVersion;

    public boolean isPremiumOnly;

    public int priority;

    public int sortOrder;


    /**
     * Leaves every field at its Java default: null references, zero numbers and false flags.
     */
    public StickerConfig() {
    }


    public String getIdentifier() {
        return identifier;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTagline() {
        return tagline;
    }

    public String getDescription() {
        return description;
    }

    public String getShortText() {
        return shortText;
    }

    public String getAuthor() {
        return author;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPackName() {
        return packName;
    }

    public String getLabel() {
        return label;
    }

    public String getRegion() {
        return region;
    }

    public String getLocale() {
        return locale;
    }

    public String getLink() {
        return link;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getScale() {
        return scale;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public int getRank() {
        return rank;
    }

    /**
     * The field and this method share the name isPremium, which Java allows because fields and
     * methods live in separate namespaces.
     */
    public boolean isPremium() {
        return isPremium;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public String getFontName() {
        return fontName;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The int argument is widened to float on assignment, so through this setter scale only ever
     * holds a whole number; only the long constructor can store a fraction.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Assigns thirty-three parameters by position, in an order that does not follow the field
     * declarations; many share a type, so swapping two Strings, ints or booleans still compiles
     * and silently stores values in the wrong fields.
     */
    public StickerConfig(Context context, String locale, String title, String subtitle, String tagline, String description, int width, int height, String shortText, boolean isPremium, boolean isEnabled, boolean isSelectable, boolean isActive, boolean isVisible, int count, int position, int offset, String author, int rank, int sizeLimit, int maxVersion, float scale, String identifier, String thumbnailUrl, String coverUrl, String iconUrl, int minVersion, boolean isPremiumOnly, String link, String sourceUrl, String imageUrl, int priority, int sortOrder) {
        this.context = context;
        this.locale = locale;
        this.title = title;
        this.subtitle = subtitle;
        this.tagline = tagline;
        this.description = description;
        this.width = width;
        this.height = height;
        this.shortText = shortText;
        this.isPremium = isPremium;
        this.isEnabled = isEnabled;
        this.isSelectable = isSelectable;
        this.isActive = isActive;
        this.isVisible = isVisible;
        this.count = count;
        this.position = position;
        this.offset = offset;
        this.author = author;
        this.rank = rank;
        this.sizeLimit = sizeLimit;
        this.maxVersion = maxVersion;
        this.scale = scale;
        this.identifier = identifier;
        this.thumbnailUrl = thumbnailUrl;
        this.coverUrl = coverUrl;
        this.iconUrl = iconUrl;
        this.minVersion = minVersion;
        this.isPremiumOnly = isPremiumOnly;
        this.link = link;
        this.sourceUrl = sourceUrl;
        this.imageUrl = imageUrl;
        this.priority = priority;
        this.sortOrder = sortOrder;
    }


    /**
     * Both leading parameters are Strings, description then locale, so swapping them compiles;
     * every field not named here keeps its default, which leaves context null.
     */
    public StickerConfig(String description, String locale, boolean isPremiumOnly, String link) {
        this.description = description;
        this.isPremiumOnly = isPremiumOnly;
        this.locale = locale;
        this.link = link;
    }
}
