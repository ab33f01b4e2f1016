/*
 * Checks that the JSON feed serializer round-trips an item and that the processor reads a feed
 * served by LocalServer. It also checks which hosts the processor accepts, and that a failed fetch
 * yields an empty list rather than an exception.
 */
package com.taldelin.cookn.ui.startpage.dvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldelin.cookn.ui.startpage.LocalServer;
import com.taldelin.cookn.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.cookn.ui.startpage.model.AggregateFeed;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.util.List;

import org.junit.Test;

public class DvoJsonFeedProcessorTest {

    private static AggregateFeed feed() {
        FeedItem item = new FeedItem();
        item.setGuid("g1");
        item.setTitle("Mac & cheese");
        // The ampersands and query string give the serializer characters that HTML-safe JSON
        // output would escape.
        item.setSourceUrl("http://recipes.test/mac?a=1&b=2");
        item.setVideoUrl("https://www.youtube.com/embed/mac");
        item.setTimestamp(1055217600000L);
        AggregateFeed feed = new AggregateFeed();
        feed.addFeedItem(item);
        return feed;
    }

    @Test
    public void serializerWritesUnescapedJsonAndReadsItBack() {
        String json = new JsonAggregateFeedSerializer().serialize(feed());
        assertTrue(json.contains("\"Mac & cheese\""));

        FeedItem item = new JsonAggregateFeedSerializer().deserialize(json).getFeedItems()[0];
        assertEquals("http://recipes.test/mac?a=1&b=2", item.getSourceUrl());
        assertEquals(Long.valueOf(1055217600000L), item.getTimestamp());
    }

    @Test
    public void processFeedReadsAServedFeed() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.pages.put("/feed.json", new JsonAggregateFeedSerializer().serialize(feed()));
            // localhostUrl is used because localhost is among the hosts the processor accepts.
            List<FeedItem> items = new DvoJsonFeedProcessor().processFeed(LocalServer.entry(server.localhostUrl("/feed.json"), null));
            assertEquals("https://www.youtube.com/embed/mac", items.get(0).getVideoUrl());
        }
    }

    @Test
    public void acceptsTheListedHostsOnly() {
        DvoJsonFeedProcessor processor = new DvoJsonFeedProcessor();
        assertTrue(processor.accepts(LocalServer.entry("https://feeds-cloud.example/feed.json", null)));
        assertTrue(processor.accepts(LocalServer.entry("http://localhost:8080/feed.json", null)));
        // Hosts must match exactly: a longer host that merely starts with a listed name is
        // rejected.
        assertFalse(processor.accepts(LocalServer.entry("https://feeds-cloud.example.net/feed.json", null)));
        assertFalse(processor.accepts(LocalServer.entry("http://localhost.recipes.test/feed.json", null)));
    }

    @Test
    public void failedFetchGivesAnEmptyList() throws Exception {
        // Nothing listens on that port, so the fetch fails to connect, and the processor must turn
        // that into an empty list.
        assertTrue(new DvoJsonFeedProcessor().processFeed(LocalServer.closedPortUrl("/feed.json")).isEmpty());
    }
}
