/*
 * Holds one feed entry as a plain bean that is written to JSON and read back. Every field stays
 * null until set, no setter checks its value, and the URL fields are plain strings.
 */
package com.taldelin.cookn.ui.startpage.model;

/**
 * One item of a feed, as written to JSON.
 */
public class FeedItem {

    /**
     * Identifier text of the item; nothing here checks that it is unique.
     */
    private String guid;

    private String title;

    private String description;

    private String sourceUrl;

    private String imageUrl;

    private String videoUrl;

    private String faviconUrl;

    /**
     * A boxed Long, so an unset time stays null and is distinct from zero.
     */
    private Long timestamp;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
