/*
 * Runs the whole aggregation once against a live RSS feed URL and prints the resulting JSON and
 * the elapsed time. The feed list is a single inline entry; the processor provider is given the
 * RSS processor and the JSON cloud processor, and DefaultFeedAggregator combines provider,
 * processors and sort. The result is serialized with JsonAggregateFeedSerializer only for output,
 * and the test has no assertions.
 */
package com.taldelin.cookn.ui.startpage;

import com.taldelin.cookn.core.perfmon.EventTimer;
import com.taldelin.cookn.ui.startpage.dvo.DvoJsonFeedProcessor;
import com.taldelin.cookn.ui.startpage.impl.DefaultFeedAggregator;
import com.taldelin.cookn.ui.startpage.impl.DefaultFeedListSort;
import com.taldelin.cookn.ui.startpage.impl.DefaultFeedProcessorProvider;
import com.taldelin.cookn.ui.startpage.impl.DefaultResourceFetch;
import com.taldelin.cookn.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.cookn.ui.startpage.model.AggregateFeed;
import com.taldelin.cookn.ui.startpage.pinterest.DefaultPinterestRssFeedProcessor;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class FeedAggregatorTest {
    @Test
    public void testFeedAggregator() {
        EventTimer t = new EventTimer("Aggregate Feeds");

        // setup FeedListProvider
        FeedListProvider feedListProvider = new FeedListProvider() {
            @Override
            public List<FeedListEntry> getFeedList() {
                // Double-brace initialization: an anonymous LinkedList subclass whose instance
                // initializer adds the one entry, so every call to getFeedList builds a new list.
                return new LinkedList<FeedListEntry>() {
                    {
                        add(new FeedListEntry() {
                            @Override
                            public String getFaviconUrl() {
                                return "https://s-passets-cache-ak0.pinimg.com/webapp/style/app/common/images/favicon-57a225b2.png";
                            }

                            @Override
                            public String getFeedUrl() {
                                return "https://pinterest.com/example-user/example-board.rss";
                            }
                        });
                    }
                };
            }

            @Override
            public String getFeedListName() {
                return "test";
            }
        };

        // setup FeedProcessorProvider
        ResourceFetch resourceFetch = new DefaultResourceFetch();
        // Both processors are offered; the entry's RSS host is not one of the three names
        // DvoJsonFeedProcessor accepts, so that processor turns it down.
        List<FeedProcessor> processors = new LinkedList<>();
        processors.add(new DefaultPinterestRssFeedProcessor(resourceFetch));
        processors.add(new DvoJsonFeedProcessor());
        FeedProcessorProvider feedProcessorProvider = new DefaultFeedProcessorProvider(processors);

        // setup FeedAggregator
        DefaultFeedAggregator feedAggregator = new DefaultFeedAggregator(2000);
        feedAggregator.setFeedListProvider(feedListProvider);
        feedAggregator.setFeedProcessorProvider(feedProcessorProvider);

        // setup FeedListSort
        FeedListSort sort = new DefaultFeedListSort();

        // aggregate feeds
        try {
            // The provider is also passed here directly even though it was set on the aggregator
            // above.
            AggregateFeed aggFeed = feedAggregator.aggregateFeeds(feedListProvider, sort);
            String json = new JsonAggregateFeedSerializer().serialize(aggFeed);
            System.out.println(json);
            System.out.println(t.eventElapsed());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
