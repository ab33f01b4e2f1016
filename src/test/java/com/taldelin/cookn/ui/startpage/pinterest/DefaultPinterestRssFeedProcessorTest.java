/*
 * Tests the Pinterest RSS processor end to end against a LocalServer that serves an RSS board, one
 * pin page per item and some source pages. The processor reads each item, follows its link to the
 * pin page, takes the source URL from the pin's pinterestapp:source meta tag, and fills in text,
 * image, time, favicon and video. A stub FeedStorage lets the incremental test see what the
 * processor stores and reads between runs. The last tests cover the AdAdapted variant, which takes
 * its link straight from the feed, and the static board list.
 */
package com.taldelin.cookn.ui.startpage.pinterest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.FeedStorage;
import com.taldelin.cookn.ui.startpage.LocalServer;
import com.taldelin.cookn.ui.startpage.adadapted.AdAdaptedRssFeedProcessor;
import com.taldelin.cookn.ui.startpage.impl.DefaultResourceFetch;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class DefaultPinterestRssFeedProcessorTest {

    /**
     * Longer than 100 characters, so the cut of descriptions to 100 characters shows in the
     * assertions.
     */
    private static final String LONG_TEXT = "Layers of pasta, ricotta and slow simmered sauce, baked until bubbling"
            + " and golden; a dinner to feed a crowd on a Sunday.";

    private final LocalServer server = new LocalServer();

    public DefaultPinterestRssFeedProcessorTest() throws Exception {
    }

    @After
    public void stop() {
        server.close();
    }

    /** An RSS item whose description holds an image when imagePath is not null. */
    private String item(String guid, String imagePath, String link) {
        // The image anchor points at the item's link; with a null imagePath the description holds
        // only text, and the processor counts such an item as a failure.
        String image = imagePath == null ? "" : "<a href=\"" + link + "\"><img src=\"" + server.url(imagePath) + "\"></a>";
        return "<item><title>Title " + guid + "</title><guid>" + guid + "</guid>"
                + "<pubDate>Tue, 10 Jun 2003 04:00:00 GMT</pubDate><link>" + link + "</link>"
                + "<description><![CDATA[" + image + "<p>" + LONG_TEXT + "</p>]]></description></item>";
    }

    private static String rss(String... items) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Board</title>"
                + String.join("", items) + "</channel></rss>";
    }

    /** A pin page at /pin/ID whose source is the given path on this server. */
    private String pin(String id, String sourcePath) {
        // Registers the pin page on the server and returns its URL, which item() uses as the item
        // link.
        server.pages.put("/pin/" + id, "<html><head><meta property=\"pinterestapp:source\" content=\""
                + server.url(sourcePath) + "\"></head></html>");
        return server.url("/pin/" + id);
    }

    private static List<String> guids(List<FeedItem> items) {
        List<String> guids = new ArrayList<>();
        for (FeedItem item : items) {
            guids.add(item.getGuid());
        }
        return guids;
    }

    @Test
    public void processFeedBuildsItemsFromTheBoardAndItsPins() throws Exception {
        // g1's source path holds buzzfeed.com, which brings in the BuzzFeed video processor; g4's
        // source page is not served, yet g4 is kept because the favicon comes from the entry.
        server.pages.put("/board.rss", rss(item("g1", "/img/1.jpg", pin("1", "/buzzfeed.com/lasagna")),
                item("g2", "/img/2.jpg", pin("2", "/recipes/soup#comments")),
                item("g3", null, pin("3", "/recipes/salad")),
                item("g4", "/img/4.jpg", pin("4", "/recipes/pie"))));
        server.pages.put("/buzzfeed.com/lasagna", "<div class=\"sub_buzz_source_via buzz_attribution\">"
                + "<a href=\"https://www.youtube.com/watch?v=lasagna1\">video</a></div>");
        DefaultPinterestRssFeedProcessor processor = new DefaultPinterestRssFeedProcessor(new DefaultResourceFetch());

        // The entry carries a favicon URL, so it is used as given instead of one looked up on the
        // source page.
        List<FeedItem> items = processor.processFeed(LocalServer.entry(server.url("/board.rss"), "http://icons.test/board.png"));

        // g2's source holds '#', so it is left out; g3 has no image and is within the failures allowed
        assertEquals(List.of("g1", "g4"), guids(items));
        FeedItem first = items.get(0);
        assertEquals("Title g1", first.getTitle());
        // The pubDate written by item(), parsed into milliseconds since the epoch in GMT.
        assertEquals(Long.valueOf(1055217600000L), first.getTimestamp());
        assertEquals(100, first.getDescription().length());
        assertTrue(first.getDescription().startsWith("Layers of pasta"));
        assertEquals(server.url("/img/1.jpg"), first.getImageUrl());
        assertEquals(server.url("/buzzfeed.com/lasagna"), first.getSourceUrl());
        assertEquals("http://icons.test/board.png", first.getFaviconUrl());
        // The watch link on the BuzzFeed page becomes an embed URL: v=lasagna1 gives
        // /embed/lasagna1.
        assertEquals("https://www.youtube.com/embed/lasagna1", first.getVideoUrl());
    }

    @Test
    public void entryWithoutFaviconTakesTheSourcePageIcon() throws Exception {
        server.pages.put("/board.rss", rss(item("g1", "/img/1.jpg", pin("1", "/recipes/pie"))));
        server.pages.put("/recipes/pie", "<html><head><link rel=\"icon\" href=\"/pie.ico\"></head></html>");

        List<FeedItem> items = new DefaultPinterestRssFeedProcessor(new DefaultResourceFetch())
                .processFeed(LocalServer.entry(server.url("/board.rss"), null));

        assertEquals(server.url("/pie.ico"), items.get(0).getFaviconUrl());
    }

    @Test
    public void tooManyFailuresGiveAnEmptyList() throws Exception {
        // Both items lack an image; two failures out of two exceed the allowance that let g3
        // through in the first test, so nothing is returned.
        server.pages.put("/board.rss", rss(item("g1", null, pin("1", "/recipes/pie")), item("g2", null, pin("2", "/recipes/soup"))));

        assertTrue(new DefaultPinterestRssFeedProcessor(new DefaultResourceFetch())
                .processFeed(LocalServer.entry(server.url("/board.rss"), null)).isEmpty());
    }

    @Test
    public void secondRunStopsAtTheFirstKnownItemAndPutsNewItemsInFront() throws Exception {
        Map<String, String> sourceFeeds = new HashMap<>();
        // In-memory storage that keeps only source feeds, keyed by feed URL; reads of the
        // aggregate feed and the favicon cache give null.
        FeedStorage storage = new FeedStorage() {
            public boolean writeAggregateFeed(String feedListName, String aggregateFeedJson) {
                return false;
            }

            public boolean writeSourceFeed(String url, String sourceFeedJson) {
                sourceFeeds.put(url, sourceFeedJson);
                return true;
            }

            public boolean writeFaviconUrlCache(Map<String, String> faviconUrlCache) {
                return true;
            }

            public String readAggregateFeed(String feedListName) {
                return null;
            }

            public String readSourceFeed(String url) {
                return sourceFeeds.get(url);
            }

            public Map<String, String> readFaviconUrlCache() {
                return null;
            }
        };
        FeedListProvider.FeedListEntry entry = LocalServer.entry(server.url("/board.rss"), "http://icons.test/board.png");
        DefaultPinterestRssFeedProcessor processor = new DefaultPinterestRssFeedProcessor(new DefaultResourceFetch(), storage);
        server.pages.put("/board.rss", rss(item("g1", "/img/1.jpg", pin("1", "/recipes/1")),
                item("g2", "/img/2.jpg", pin("2", "/recipes/2"))));
        // The first run stores g1 and g2 as the source feed for this URL.
        processor.processFeed(entry);

        // g0 is new, g1 is already stored, and g9 comes after it.
        server.pages.put("/board.rss", rss(item("g0", "/img/0.jpg", pin("0", "/recipes/0")),
                item("g1", "/img/1.jpg", pin("1", "/recipes/1")),
                item("g9", "/img/9.jpg", pin("9", "/recipes/9"))));
        List<FeedItem> items = processor.processFeed(entry);

        // Reading stops at the known g1, so g9 is never taken; the new g0 goes in front of the
        // stored g1 and g2.
        assertEquals(List.of("g0", "g1", "g2"), guids(items));
        // The stored source feed is rewritten so that it now includes the new item.
        assertTrue(sourceFeeds.get(entry.getFeedUrl()).contains("\"g0\""));
    }

    @Test
    public void adAdaptedItemsTakeTextImageAndLinkFromTheFeed() throws Exception {
        // The item link is a brand page, not a pin, because this processor takes the source URL
        // from the feed link itself.
        server.pages.put("/ads.rss", rss(item("ad1", "/img/ad.jpg", "http://brand.test/offer")));

        List<FeedItem> items = new AdAdaptedRssFeedProcessor(new DefaultResourceFetch(), null)
                .processFeed(LocalServer.entry(server.url("/ads.rss"), null));

        assertEquals(100, items.get(0).getDescription().length());
        assertEquals(server.url("/img/ad.jpg"), items.get(0).getImageUrl());
        assertEquals("http://brand.test/offer", items.get(0).getSourceUrl());
    }

    /**
     * The static list has a fixed name, 15 boards and a known first feed URL.
     */
    @Test
    public void staticProviderListsItsBoards() {
        DefaultStaticPinterestFeedListProvider provider = new DefaultStaticPinterestFeedListProvider();
        assertEquals("dvo", provider.getFeedListName());
        assertEquals(15, provider.getFeedList().size());
        assertEquals("http://pinterest.com/pillsburyideas/feed.rss", provider.getFeedList().get(0).getFeedUrl());
    }
}
