/*
 * Carries descriptive text about one content item. Every value is a String held in a public field,
 * with a getter and setter for each. Nothing is parsed or checked, so values stay in whatever text
 * form the caller supplied.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class IPhoneTextBundle {
    public String title;
    public String subtitle;
    public String author;
    public String category;
    public String imageUrl;
    public String thumbnailUrl;
    /**
     * Kept as one string; no splitting or hashtag parsing happens in this class.
     */
    public String tags;
    public String description;
    public String keywords;
    public String license;
    public String version;
    /**
     * Plain text with no date parsing, so comparing or sorting by date is left to the caller.
     */
    public String releaseDate;
    /**
     * Text rather than a number, so arithmetic or sorting by size needs the caller to parse it
     * first.
     */
    public String size;
    public String identifier;
    public String sourceUrl;

    /**
     * Fifteen String parameters in the same order as the fields; because they share one type, a
     * swapped argument compiles silently. thumbnailUrl1 becomes thumbnailUrl.
     */
    public IPhoneTextBundle(String title, String subtitle, String author, String category, String imageUrl, String thumbnailUrl1, String tags, String description, String keywords, String license, String version, String releaseDate, String size, String identifier, String sourceUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.author = author;
        this.category = category;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl1;
        this.tags = tags;
        this.description = description;
        this.keywords = keywords;
        this.license = license;
        this.version = version;
        this.releaseDate = releaseDate;
        this.size = size;
        this.identifier = identifier;
        this.sourceUrl = sourceUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }


    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLicense() {
        return license;
    }

    public String getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public String getTags() {
        return tags;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * Writes the same thumbnailUrl field that the constructor's thumbnailUrl1 parameter fills.
     */
    public void setThumbnailUrl(String thumbnailUrl1) {
        this.thumbnailUrl = thumbnailUrl1;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
