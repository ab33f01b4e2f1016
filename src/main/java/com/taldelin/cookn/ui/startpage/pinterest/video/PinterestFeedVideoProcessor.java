/*
 * Subclasses decide in accepts whether they handle a given feed entry and item, and in
 * processVideo they write the video URL they find to the item.
 */
package com.taldelin.cookn.ui.startpage.pinterest.video;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

public abstract class PinterestFeedVideoProcessor {

    public abstract boolean accepts(FeedListProvider.FeedListEntry feedListEntry, FeedItem item);

    public abstract void processVideo(FeedItem item);

    /**
     * Normalizes the item's video URL in place. Null or empty is left alone, a URL without
     * "youtube." in any letter case becomes null, and a query is cut, so ".../embed/abc?rel=0"
     * becomes ".../embed/abc".
     */
    void validateVideo(FeedItem item) {
        if(item.getVideoUrl() == null || item.getVideoUrl().isEmpty()) {
            return;
        }

        if(!item.getVideoUrl().toLowerCase().contains("youtube.")) {
            item.setVideoUrl(null);
            return;
        }

        String videoUrl = item.getVideoUrl();

        if(videoUrl.contains("?")) {
            videoUrl = videoUrl.substring(0,videoUrl.indexOf("?"));
            item.setVideoUrl(videoUrl);
        }
    }



}
