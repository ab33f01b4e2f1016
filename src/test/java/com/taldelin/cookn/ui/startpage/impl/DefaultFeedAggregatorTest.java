/*
 * Tests DefaultFeedAggregator against a LocalServer that answers from its pages map. Each test
 * builds an aggregator from a processor provider and a size cap, gives it feed list entries that
 * point at the server, and checks either the guids of the merged feed or the exception thrown.
 * JSON feeds are built as AggregateFeed objects and serialized, so DvoJsonFeedProcessor reads them
 * back.
 */
package com.taldelin.cookn.ui.startpage.impl;

import static org.junit.Assert.assertEquals;

import com.taldelin.cookn.ui.startpage.ConnectionFailureException;
import com.taldelin.cookn.ui.startpage.FeedListProvider.FeedListEntry;
import com.taldelin.cookn.ui.startpage.FeedProcessor;
import com.taldelin.cookn.ui.startpage.LocalServer;
import com.taldelin.cookn.ui.startpage.dvo.DvoJsonFeedProcessor;
import com.taldelin.cookn.ui.startpage.model.AggregateFeed;
import com.taldelin.cookn.ui.startpage.model.FeedItem;
import com.taldelin.cookn.ui.startpage.pinterest.DefaultPinterestRssFeedProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DefaultFeedAggregatorTest {

    /**
     * JUnit makes a fresh instance for each test, so every test gets its own server, which stop()
     * closes again.
     */
    private final LocalServer server = new LocalServer();

    /**
     * An instance field initializer that can throw a checked exception forces every constructor to
     * declare it, hence this empty constructor.
     */
    public DefaultFeedAggregatorTest() throws Exception {
    }

    @After
    public void stop() {
        server.close();
    }

    /** A JSON feed of items with the given guids, as the feed service writes it. */
    static String jsonFeed(String... guids) {
        AggregateFeed feed = new AggregateFeed();
        for (String guid : guids) {
            FeedItem item = new FeedItem();
            item.setGuid(guid);
            item.setSourceUrl("http://recipes.test/" + guid);
            feed.addFeedItem(item);
        }
        return new JsonAggregateFeedSerializer().serialize(feed);
    }

    private static List<String> guids(AggregateFeed feed) {
        List<String> guids = new ArrayList<>();
        for (FeedItem item : feed.getFeedItems()) {
            guids.add(item.getGuid());
        }
        return guids;
    }

    @Test
    public void aggregatesFeedsInTurnAndCutsToTheMaximumSize() {
        server.pages.put("/a.json", jsonFeed("a1", "a2", "a3"));
        server.pages.put("/b.json", jsonFeed("b1", "b2"));
        // The cap of 4 cuts the five served items: taking one item from each feed in turn gives
        // a1, b1, a2, b2, a3, and a3 falls off.
        DefaultFeedAggregator aggregator = new DefaultFeedAggregator(
                new DefaultFeedProcessorProvider(Collections.<FeedProcessor>singletonList(new DvoJsonFeedProcessor())), null, 4);
        // The middle entry uses url() rather than localhostUrl(), and none of its items appear in
        // the expected result, so an entry that no processor takes is skipped without ending the
        // run.
        List<FeedListEntry> entries = Arrays.asList(LocalServer.entry(server.localhostUrl("/a.json"), null),
                LocalServer.entry(server.url("/accepted-by-none.json"), null),
                LocalServer.entry(server.localhostUrl("/b.json"), null));

        AggregateFeed feed = aggregator.aggregateFeeds(entries, new DefaultFeedListSort());

        assertEquals(Arrays.asList("a1", "b1", "a2", "b2"), guids(feed));
    }

    @Test(expected = ConnectionFailureException.class)
    public void feedOnAClosedPortHaltsTheRun() throws Exception {
        // the Pinterest processor, told to take feeds from 127.0.0.1
        FeedProcessor rss = new DefaultPinterestRssFeedProcessor(new DefaultResourceFetch()) {
            @Override
            public boolean accepts(FeedListEntry feedListEntry) {
                return accepts(feedListEntry, "127.0.0.1");
            }
        };
        DefaultFeedAggregator aggregator = new DefaultFeedAggregator(10);
        aggregator.setFeedProcessorProvider(new DefaultFeedProcessorProvider(Collections.singletonList(rss)));
        // The ConnectionFailureException from the fetch must escape aggregateFeeds rather than be
        // swallowed per feed; the sort argument is null here.
        aggregator.aggregateFeeds(Collections.singletonList(LocalServer.entry(LocalServer.closedPortUrl("/board.rss"), null)), null);
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyListWithoutProviderIsRefused() {
        // No provider was given through the constructor or setFeedProcessorProvider, so even an
        // empty list is refused.
        new DefaultFeedAggregator(10).aggregateFeeds(Collections.<FeedListEntry>emptyList(), null);
    }
}
