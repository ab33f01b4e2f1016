/*
 * Handles items from a feed whose URL contains both checked substrings, reading the video straight
 * from the item's source URL without fetching a page. After decoding, a "?v=" link becomes a
 * YouTube embed URL and a link containing "embed" is kept as it is. validateVideo is not called,
 * so neither result is trimmed or checked for YouTube.
 */
package com.taldelin.cookn.ui.startpage.pinterest.video;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.net.URLDecoder;

public class TipHeroPinterestFeedVideoProcessor extends PinterestFeedVideoProcessor {

    @Override
    public boolean accepts(FeedListProvider.FeedListEntry feedListEntry, FeedItem item) {
        if(item.getSourceUrl() == null || item.getSourceUrl().isEmpty()) {
            return false;
        }

        String sourceLowerCase = feedListEntry.getFeedUrl().toLowerCase();

        return sourceLowerCase.contains("cooknsoftware") && sourceLowerCase.contains("tiphero-videos");
    }

    @Override
    public void processVideo(FeedItem item) {
        String videoUrl;
        try {

            videoUrl = item.getSourceUrl();
            // Decoding lets an encoded "%3Fv%3D" inside the URL be found as "?v=" by the search
            // below.
            videoUrl = URLDecoder.decode(videoUrl,"utf-8");

            if(!videoUrl.contains("embed")) {
                int keyIdx = videoUrl.indexOf("?v=");
                if(keyIdx != -1) {
                    int nextIdx = videoUrl.indexOf("&", keyIdx);
                    // The id runs from after "?v=" to the next "&", or to the end when there is no
                    // "&".
                    String videoId = nextIdx != -1 ? videoUrl.substring(keyIdx + 3, nextIdx) : videoUrl.substring(keyIdx + 3);
                    item.setVideoUrl("https://www.youtube.com/embed/" + videoId);
                    if(videoUrl.contains("attribution_link")) {
                        item.setSourceUrl("https://www.youtube.com/watch?v=" + videoId);
                    }
                }
            }
            else {
                item.setVideoUrl(videoUrl);
            }
        } catch (Exception e) {
        }
    }


}
