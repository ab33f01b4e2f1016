/*
 * Treats the source URL of items from a feed whose URL contains both checked substrings as the
 * video link itself, with no page fetch. processVideo decodes it, then rewrites a "?v=" watch link
 * to a YouTube embed URL or keeps a link containing "embed" as it is. It never calls
 * validateVideo, so a query string or a non-YouTube embed link stays in place.
 */
package com.taldelin.cookn.ui.startpage.pinterest.video;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.net.URLDecoder;

public class DelishPinterestFeedVideoProcessor extends PinterestFeedVideoProcessor {

    @Override
    public boolean accepts(FeedListProvider.FeedListEntry feedListEntry, FeedItem item) {
        if(item.getSourceUrl() == null || item.getSourceUrl().isEmpty()) {
            return false;
        }

        String sourceLowerCase = feedListEntry.getFeedUrl().toLowerCase();

        return sourceLowerCase.contains("cooknsoftware") && sourceLowerCase.contains("delish-videos");
    }

    @Override
    public void processVideo(FeedItem item) {
        String videoUrl;
        try {

            videoUrl = item.getSourceUrl();
            videoUrl = URLDecoder.decode(videoUrl,"utf-8");

            // A URL with neither "embed" nor "?v=" sets nothing, and the item's video URL stays as
            // it was.
            if(!videoUrl.contains("embed")) {
                int keyIdx = videoUrl.indexOf("?v=");
                if(keyIdx != -1) {
                    int nextIdx = videoUrl.indexOf("&", keyIdx);
                    videoUrl = nextIdx != -1 ? videoUrl.substring(keyIdx + 3, nextIdx) : videoUrl.substring(keyIdx + 3);
                    item.setVideoUrl("https://www.youtube.com/embed/" + videoUrl);
                }
            }
            else {
                item.setVideoUrl(videoUrl);
            }
        } catch (Exception e) {
        }
    }


}
