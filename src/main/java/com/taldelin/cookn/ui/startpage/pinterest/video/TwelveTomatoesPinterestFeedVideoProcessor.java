/*
 * Fetches the source page of items whose source URL contains the checked host and looks for
 * iframes inside elements carrying the "video" class. The first iframe of each such element is
 * stored and checked by validateVideo. With several containers, the last one holding an iframe
 * decides the result, which is null if that iframe is not YouTube.
 */
package com.taldelin.cookn.ui.startpage.pinterest.video;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TwelveTomatoesPinterestFeedVideoProcessor extends PinterestFeedVideoProcessor {

    @Override
    public boolean accepts(FeedListProvider.FeedListEntry feedListEntry, FeedItem item) {
        if(item.getSourceUrl() == null || item.getSourceUrl().isEmpty()) {
            return false;
        }

        String sourceLowerCase = item.getSourceUrl().toLowerCase();

        return sourceLowerCase.contains("12tomatoes.com");
    }

    @Override
    public void processVideo(FeedItem item) {
        try {
            Document doc = Jsoup.connect(item.getSourceUrl()).userAgent("Mozilla").get();
            // getElementsByClass matches one class among several, so an element with class "video
            // wide" also counts.
            Elements videoContainers = doc.getElementsByClass("video");

            if (videoContainers.isEmpty()) {
                return;
            }

            String videoUrl;
            for (Element element : videoContainers) {
                Elements links = element.getElementsByTag("iframe");

                for (Element link : links) {
                    videoUrl = link.attr("abs:src");

                    item.setVideoUrl(videoUrl);

                    validateVideo(item);

                    // Only the first iframe in each container is looked at; any further iframes
                    // there are skipped.
                    break;
                }

            }
        } catch (IOException e) {
        }
    }


}
