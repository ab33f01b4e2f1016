/*
 * Fills in an embeddable YouTube URL for feed items whose source page URL contains the checked
 * host. accepts matches on the item's source URL, ignoring case. processVideo then downloads that
 * page with Jsoup, scans the elements whose class attribute is exactly the attribution pair, and
 * turns the first YouTube link of each into an embed URL before handing it to validateVideo.
 */
package com.taldelin.cookn.ui.startpage.pinterest.video;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BuzzFeedPinterestFeedVideoProcessor extends PinterestFeedVideoProcessor {

    @Override
    public boolean accepts(FeedListProvider.FeedListEntry feedListEntry, FeedItem item) {
        if(item.getSourceUrl() == null || item.getSourceUrl().isEmpty()) {
            return false;
        }

        // Lowercasing makes the host match case-insensitive, and the null and empty check above
        // ensures there is a string to lower.
        String sourceLowerCase = item.getSourceUrl().toLowerCase();

        return sourceLowerCase.contains("buzzfeed.com");
    }

    @Override
    public void processVideo(FeedItem item) {
        try {
            Document doc = Jsoup.connect(item.getSourceUrl()).userAgent("Mozilla").get();
            // This compares the whole class attribute, so an element with the same classes in
            // another order, or with an extra class, is not found.
            Elements bodies = doc.getElementsByAttributeValue("class", "sub_buzz_source_via buzz_attribution");

            String videoUrl;
            // Each attribution can overwrite the URL set by an earlier one, so the last YouTube
            // attribution on the page decides the result.
            for (Element element : bodies) {
                Elements links = element.getElementsByTag("a");

                // only the first link of each attribution is considered
                for (Element link : links) {
                    videoUrl = link.attr("abs:href");

                    // If the first link is not a YouTube link, this attribution's loop ends
                    // without touching the item.
                    if(!videoUrl.contains("youtube.")) {
                        break;
                    }

                    if(!videoUrl.contains("embed")) {
                        // A watch link such as ".../watch?v=abc&t=1" becomes ".../embed/abc";
                        // without "?v=" the item is left unchanged.
                        int keyIdx = videoUrl.indexOf("?v=");
                        if(keyIdx != -1) {
                            int nextIdx = videoUrl.indexOf("&", keyIdx);
                            videoUrl = nextIdx != -1 ? videoUrl.substring(keyIdx + 3, nextIdx) : videoUrl.substring(keyIdx + 3);
                            item.setVideoUrl("https://www.youtube.com/embed/"+videoUrl);
                        }
                    }
                    else {
                        item.setVideoUrl(videoUrl);
                    }

                    // This also runs when no "?v=" was found, and then it checks whatever video
                    // URL the item already held.
                    validateVideo(item);

                    break;
                }
            }
        } catch (IOException e) {
        }
    }


}
