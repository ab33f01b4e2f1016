/*
 * Tests each Pinterest video processor on one FeedItem at a time. process() builds an entry for a
 * feed URL, asserts that the processor accepts the item, then runs processVideo, which sets the
 * video URL and may rewrite the source URL. Some processors are selected by the host path of the
 * source page, others by the feed URL, and each test serves any page the processor has to read.
 */
package com.taldelin.cookn.ui.startpage.pinterest.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.LocalServer;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import org.junit.After;
import org.junit.Test;

public class PinterestFeedVideoProcessorsTest {

    private final LocalServer server = new LocalServer();

    public PinterestFeedVideoProcessorsTest() throws Exception {
    }

    @After
    public void stop() {
        server.close();
    }

    /** Runs the processor on an item with that source, from a feed at that URL, and gives its video. */
    private static FeedItem process(PinterestFeedVideoProcessor processor, String feedUrl, String sourceUrl) {
        FeedItem item = new FeedItem();
        item.setSourceUrl(sourceUrl);
        FeedListProvider.FeedListEntry entry = LocalServer.entry(feedUrl, null);
        assertTrue(processor.accepts(entry, item));
        processor.processVideo(item);
        return item;
    }

    /**
     * Serves the body wrapped in a minimal HTML page and returns its URL.
     */
    private String page(String path, String body) {
        server.pages.put(path, "<html><body>" + body + "</body></html>");
        return server.url(path);
    }

    @Test
    public void buzzFeedTurnsTheAttributionWatchLinkIntoAnEmbed() {
        String source = page("/buzzfeed.com/cake", "<div class=\"sub_buzz_source_via buzz_attribution\">"
                + "<a href=\"https://www.youtube.com/watch?v=cake1\">video</a></div>");
        assertEquals("https://www.youtube.com/embed/cake1",
                process(new BuzzFeedPinterestFeedVideoProcessor(), "http://feeds.test/board.rss", source).getVideoUrl());
        // The watch link has an escaped &amp;t=30 after the id; only pie1 is kept.
        source = page("/buzzfeed.com/pie", "<div class=\"sub_buzz_source_via buzz_attribution\">"
                + "<a href=\"https://www.youtube.com/watch?v=pie1&amp;t=30\">video</a></div>");
        assertEquals("https://www.youtube.com/embed/pie1",
                process(new BuzzFeedPinterestFeedVideoProcessor(), "http://feeds.test/board.rss", source).getVideoUrl());
    }

    @Test
    public void dvoTakesTheContainerIframeWithoutItsQueryOrTheYouTubeSource() {
        // Here the feed URL, not the source, selects the DVO processor.
        String feed = "http://feeds.test/cooknsoftware/recipe-videos.rss";
        String source = page("/recipes/stew", "<div class=\"video-container\">"
                + "<iframe src=\"https://www.youtube.com/embed/stew1?autoplay=1\"></iframe></div>");
        // The iframe src inside the video-container div is used with ?autoplay=1 removed.
        assertEquals("https://www.youtube.com/embed/stew1", process(new DVOPinterestFeedVideoProcessor(), feed, source).getVideoUrl());
        // A source that is itself a percent-encoded YouTube URL decodes to
        // watch?v=soup1&feature=share, and its v value soup1 becomes the embed id.
        assertEquals("https://www.youtube.com/embed/soup1", process(new DVOPinterestFeedVideoProcessor(), feed,
                "https://www.youtube.com/watch%3Fv%3Dsoup1%26feature%3Dshare").getVideoUrl());
    }

    @Test
    public void delishTakesTheIdOfTheYouTubeSource() {
        String feed = "http://feeds.test/cooknsoftware/delish-videos.rss";
        assertEquals("https://www.youtube.com/embed/pie1", process(new DelishPinterestFeedVideoProcessor(),
                feed, "https://www.youtube.com/watch?v=pie1").getVideoUrl());
        // Parameters after v, such as t and list, are dropped.
        assertEquals("https://www.youtube.com/embed/pie2", process(new DelishPinterestFeedVideoProcessor(),
                feed, "https://www.youtube.com/watch?v=pie2&t=5&list=desserts").getVideoUrl());
        // An attribution_link carries the watch path percent-encoded in its u parameter; decoding
        // it to /watch?v=pie3 gives pie3.
        assertEquals("https://www.youtube.com/embed/pie3", process(new DelishPinterestFeedVideoProcessor(),
                feed, "https://www.youtube.com/attribution_link?a=x&u=%2Fwatch%3Fv%3Dpie3").getVideoUrl());
    }

    @Test
    public void tipHeroRewritesAnAttributionLinkToItsWatchPage() {
        // Besides the embed URL, the source URL is rewritten to the plain watch page keeping only
        // v, so taco1 loses feature=share.
        FeedItem item = process(new TipHeroPinterestFeedVideoProcessor(), "http://feeds.test/cooknsoftware/tiphero-videos.rss",
                "https://www.youtube.com/attribution_link?a=x&u=%2Fwatch%3Fv%3Dtaco1%26feature%3Dshare");
        assertEquals("https://www.youtube.com/embed/taco1", item.getVideoUrl());
        assertEquals("https://www.youtube.com/watch?v=taco1", item.getSourceUrl());
        item = process(new TipHeroPinterestFeedVideoProcessor(), "http://feeds.test/cooknsoftware/tiphero-videos.rss",
                "https://www.youtube.com/attribution_link?a=x&u=%2Fwatch%3Fv%3Dtaco2");
        assertEquals("https://www.youtube.com/watch?v=taco2", item.getSourceUrl());
        // A source already on a watch page with extra parameters still yields the embed for taco3.
        assertEquals("https://www.youtube.com/embed/taco3", process(new TipHeroPinterestFeedVideoProcessor(),
                "http://feeds.test/cooknsoftware/tiphero-videos.rss", "https://www.youtube.com/watch?v=taco3&t=5&list=x").getVideoUrl());
    }

    @Test
    public void natashasKitchenTakesTheFirstIframeAndDropsOneNotOnYouTube() {
        String youTube = page("/natashaskitchen.com/borscht", "<iframe src=\"https://www.youtube.com/embed/borscht1\"></iframe>");
        assertEquals("https://www.youtube.com/embed/borscht1",
                process(new NatashasKitchenPinterestFeedVideoProcessor(), "http://feeds.test/board.rss", youTube).getVideoUrl());
        // Only the first iframe counts: here it is not on YouTube, so no video is set although a
        // YouTube iframe follows.
        String other = page("/natashaskitchen.com/pelmeni", "<iframe src=\"https://player.video.test/pelmeni\"></iframe>"
                + "<iframe src=\"https://www.youtube.com/embed/pelmeni1\"></iframe>");
        assertNull(process(new NatashasKitchenPinterestFeedVideoProcessor(), "http://feeds.test/board.rss", other).getVideoUrl());
    }

    @Test
    public void twelveTomatoesTakesTheIframeOfTheVideoElement() {
        // The first iframe lies outside div.video and is passed over for the one inside it.
        String source = page("/12tomatoes.com/curry", "<iframe src=\"https://www.youtube.com/embed/ad\"></iframe>"
                + "<div class=\"video\"><iframe src=\"https://www.youtube.com/embed/curry1\"></iframe></div>");
        assertEquals("https://www.youtube.com/embed/curry1",
                process(new TwelveTomatoesPinterestFeedVideoProcessor(), "http://feeds.test/board.rss", source).getVideoUrl());
    }
}
