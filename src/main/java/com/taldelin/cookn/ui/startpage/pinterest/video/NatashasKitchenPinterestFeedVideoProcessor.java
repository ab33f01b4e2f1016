/*
 * Fetches the source page of items whose source URL contains the checked host and takes the first
 * iframe anywhere in the document as the video. validateVideo then keeps it only if it is a
 * YouTube URL and cuts off its query. A page whose first iframe is not YouTube therefore ends with
 * a null video URL, even if a later iframe is YouTube.
 */
package com.taldelin.cookn.ui.startpage.pinterest.video;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NatashasKitchenPinterestFeedVideoProcessor extends PinterestFeedVideoProcessor {

    @Override
    public boolean accepts(FeedListProvider.FeedListEntry feedListEntry, FeedItem item) {
        if(item.getSourceUrl() == null || item.getSourceUrl().isEmpty()) {
            return false;
        }

        String sourceLowerCase = item.getSourceUrl().toLowerCase();

        return sourceLowerCase.contains("natashaskitchen.com");
    }

    @Override
    public void processVideo(FeedItem item) {
        try {
            Document doc = Jsoup.connect(item.getSourceUrl()).userAgent("Mozilla").get();
            Elements links = doc.getElementsByTag("iframe");

            String videoUrl;
            for (Element link : links) {
                // "abs:src" resolves a relative src against the page URL. A missing src gives an
                // empty string, which validateVideo leaves untouched.
                videoUrl = link.attr("abs:src");

                item.setVideoUrl(videoUrl);

                validateVideo(item);

                break;
            }
        } catch (IOException e) {
        }
    }


}
