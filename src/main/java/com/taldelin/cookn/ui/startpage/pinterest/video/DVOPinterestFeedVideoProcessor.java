/*
 * Sets the video URL for items from a feed whose URL contains both checked substrings; accepts
 * tests the feed entry's URL, not the item's source. processVideo takes one of two paths. If the
 * source URL is already a YouTube link, it is decoded and rewritten to an embed URL with no
 * network call. Otherwise the source page is fetched with Jsoup, and the first iframe in each
 * "video-container" element supplies the URL. Both paths end with validateVideo, which drops
 * non-YouTube results.
 */
package com.taldelin.cookn.ui.startpage.pinterest.video;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.io.IOException;
import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DVOPinterestFeedVideoProcessor extends PinterestFeedVideoProcessor {

    @Override
    public boolean accepts(FeedListProvider.FeedListEntry feedListEntry, FeedItem item) {
        // The item's source URL must still be non-empty because processVideo reads it, even though
        // the match itself uses the feed URL.
        if(item.getSourceUrl() == null || item.getSourceUrl().isEmpty()) {
            return false;
        }

        String sourceLowerCase = feedListEntry.getFeedUrl().toLowerCase();

        return sourceLowerCase.contains("cooknsoftware") && sourceLowerCase.contains("recipe-videos");
    }

    @Override
    public void processVideo(FeedItem item) {
        String videoUrl;
        try {
            if(item.getSourceUrl().contains("youtube.")) {
                videoUrl = item.getSourceUrl();
                // Decoding comes first so that an encoded query such as "watch%3Fv%3Dabc%26t%3D1"
                // shows "?v=abc&t=1" and the id search below can find it.
                videoUrl = URLDecoder.decode(videoUrl,"utf-8");

                if(!videoUrl.contains("embed")) {
                    int keyIdx = videoUrl.indexOf("?v=");
                    if(keyIdx != -1) {
                        // The id ends at the first "&" after it.
                        int nextIdx = videoUrl.indexOf("&", keyIdx);
                        videoUrl = nextIdx != -1 ? videoUrl.substring(keyIdx + 3, nextIdx) : videoUrl.substring(keyIdx + 3);
                        item.setVideoUrl("https://www.youtube.com/embed/" + videoUrl);
                    }
                }
                else {
                    item.setVideoUrl(videoUrl);
                }

                validateVideo(item);

                // Returning here skips the page fetch, because the source itself was the video.
                return;
            }

            Document doc = Jsoup.connect(item.getSourceUrl()).userAgent("Mozilla").get();
            Elements videoContainers = doc.getElementsByClass("video-container");

            if (videoContainers.isEmpty()) {
                return;
            }

            // Each container overwrites the URL set by the one before it, so the last container
            // that holds an iframe decides the result.
            for (Element element : videoContainers) {
                Elements links = element.getElementsByTag("iframe");

                for (Element link : links) {
                    videoUrl = link.attr("abs:src");

                    item.setVideoUrl(videoUrl);

                    validateVideo(item);

                    break;
                }

            }
        } catch (IOException e) {
        }
    }


}
