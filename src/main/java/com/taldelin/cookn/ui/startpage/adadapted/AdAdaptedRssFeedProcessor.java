/*
 * Feed processor for RSS feeds on one ad-service host, reusing the inherited RSS handling and
 * replacing only how each item's description is read. Acceptance is decided by the parent's host
 * check with this class's hostname constant. For each item, the escaped HTML in the description
 * element is parsed a second time, so the stored description is plain text and the first embedded
 * image becomes the item's image.
 */
package com.taldelin.cookn.ui.startpage.adadapted;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.FeedProcessor;
import com.taldelin.cookn.ui.startpage.FeedStorage;
import com.taldelin.cookn.ui.startpage.ResourceFetch;
import com.taldelin.cookn.ui.startpage.model.FeedItem;
import com.taldelin.cookn.ui.startpage.pinterest.DefaultPinterestRssFeedProcessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AdAdaptedRssFeedProcessor 
    extends
        DefaultPinterestRssFeedProcessor
    implements
        FeedProcessor {
    private static final String AD_ADAPTED_HOSTNAME = ".adadapted.com".toLowerCase(Locale.US);

    @Override
    public boolean accepts(FeedListProvider.FeedListEntry feedListEntry) {
        return super.accepts(feedListEntry, AD_ADAPTED_HOSTNAME);
    }

    public AdAdaptedRssFeedProcessor(ResourceFetch resourceFetch, FeedStorage feedStorage) {
        super(resourceFetch, feedStorage);
    }

    @Override
    protected void processFeedItemDescription(FeedListProvider.FeedListEntry feedListEntry, FeedItem feedItem, Element itemElement) throws IOException {
        // The element's text is the unescaped HTML markup, which is then parsed as a separate
        // document.
        Element descNode = itemElement.getElementsByTag("description").first();
        String description = descNode.text();
        InputStream inStream = new ByteArrayInputStream(description.getBytes(UTF_8));
        Document descDoc = Jsoup.parse(inStream, "UTF-8", "");
        // Only the body's visible text is kept, so tags such as img do not appear in the
        // description.
        feedItem.setDescription(descDoc.body().text());
        try {
            // If the description has no img, first() returns null and the resulting exception is
            // swallowed, leaving the image URL unset.
            String src = descDoc.getElementsByTag("img").first().attr("src");
            feedItem.setImageUrl(src);
        }
        catch (Exception ignore) {
        }
        String link = itemElement.getElementsByTag("link").first().text();
        feedItem.setSourceUrl(link);
    }
}
