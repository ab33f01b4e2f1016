package com.taldelin.cookn.ui.startpage.impl;

import com.taldelin.cookn.ui.startpage.ConnectionFailureException;
import com.taldelin.cookn.ui.startpage.FeedAggregator;
import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.FeedListSort;
import com.taldelin.cookn.ui.startpage.FeedProcessor;
import com.taldelin.cookn.ui.startpage.FeedProcessorProvider;
import com.taldelin.cookn.ui.startpage.model.AggregateFeed;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default FeedAggregator implementation. When no FeedListSort is supplied, a DefaultFeedListSort is used.
 */
public class DefaultFeedAggregator implements FeedAggregator {

    private static final Logger LOG = Logger.getLogger(DefaultFeedAggregator.class.getName());

    private FeedListProvider feedListProvider;

    private FeedListSort feedListSort;

    private int maxAggregateFeedSize;

    private FeedProcessorProvider feedProcessorProvider;

    /**
     * This constructor leaves the providers unset; they must be supplied through the setters
     * before aggregateFeeds() is called.
     */
    public DefaultFeedAggregator(int maxAggregateFeedSize) {
        this.maxAggregateFeedSize = maxAggregateFeedSize;
    }

    public DefaultFeedAggregator(FeedProcessorProvider feedProcessorProvider,
                                 FeedListProvider feedListProvider,
                                 int maxAggregateFeedSize) {
        this.feedProcessorProvider = feedProcessorProvider;
        this.feedListProvider = feedListProvider;
        this.maxAggregateFeedSize = maxAggregateFeedSize;
    }

    /**
     * Specifies a provider for the feed list (a list of 'index' feed urls used as source for content feed items)
     * @param feedListProvider the feed list provider
     */
    public void setFeedListProvider(FeedListProvider feedListProvider) {
        this.feedListProvider = feedListProvider;
    }

    /**
     * Specifies an aggregate feed sort implementation.
     * @param feedListSort the sort implementation instance
     */
    public void setFeedListSort(FeedListSort feedListSort) {
        this.feedListSort = feedListSort;
    }

    /**
     * Specifies maximum allowable size of the aggregate feed list.<br>
     * On completion of the aggregation process, the resulting feed is truncated to this size before it is returned.
     * @param maxAggregateFeedSize maximum number of feed items to keep in the aggregated feed list
     */
    public void setMaxAggregateFeedSize(int maxAggregateFeedSize) {
        this.maxAggregateFeedSize = maxAggregateFeedSize;
    }

    /**
     * Specifies the FeedProcessorProvider instance - a service to provide FeedProcessor instance
     * based on a FeedListEntry supplied for aggregation.
     * @param feedProcessorProvider the FeedProcessorProvider instance to be used by this aggregator instance
     */
    public void setFeedProcessorProvider(FeedProcessorProvider feedProcessorProvider) {
        this.feedProcessorProvider = feedProcessorProvider;
    }

    /**
     * Aggregates feeds from a list obtained by invoking getFeedList() method on a FeedListProvider instance,
     * sorts them based on custom rules and returns an aggregate feed.
     * @return AggregateFeed instance with sorted entries
     * @throws IllegalArgumentException
     * 		FeedListProvider is not initialized or provides an empty list of feed sources
     */
    @Override
    public AggregateFeed aggregateFeeds() throws ConnectionFailureException {
        return aggregateFeeds(feedListProvider, feedListSort);
    }

    /**
     * Obtains a list of feeds from a FeedListProvider, aggregates them and sorts based on custom rules, then returns an aggregate feed.
     * This method allows direct specification of FeedListProvider and FeedListSort implementations to be used in the operation.
     * @param feedListProvider FeedListProvider implementation instance (the configured provider is used when null)
     * @param sort FeedListSort implementation instance (defaults to DefaultFeedListSort when null)
     * @return AggregateFeed instance with sorted entries
     * @throws IllegalArgumentException
     * 		FeedListProvider is null or provides an empty list of feed sources
     */
    @Override
    public AggregateFeed aggregateFeeds(FeedListProvider feedListProvider, FeedListSort sort) throws ConnectionFailureException {
        // A null provider passes a null list, which the next overload resolves through the
        // configured provider.
        return aggregateFeeds(feedListProvider == null ? null : feedListProvider.getFeedList(), sort);
    }

    /**
     * Obtains a list of feeds from a FeedListProvider, aggregates them and sorts based on custom rules, then returns an aggregate feed.<br>
     * This method allows direct specification of a list of feed sources (and their properties) and FeedListSort implementation to be used in the operation.
     * @param feedListEntries a list of sources to be aggregated
     * @param sort FeedListSort implementation instance (defaults to DefaultFeedListSort when null)
     * @return AggregateFeed instance with sorted entries
     * @throws IllegalArgumentException
     * 		a null or empty list of sources supplied to the method and FeedListProvider is not initialized
     */
    @Override
    public AggregateFeed aggregateFeeds(List<FeedListProvider.FeedListEntry> feedListEntries, FeedListSort sort) throws ConnectionFailureException {
        // An empty or null list falls back to the configured provider; only when that provider is
        // also missing is the call rejected. The fallback list itself is not checked again, so an
        // empty result yields an empty feed.
        if (feedListEntries == null || feedListEntries.isEmpty()) {
            if (this.feedListProvider == null) {
                throw new IllegalArgumentException(
                        "Feed aggregation cannot be performed on a null or empty list of feeds.");
            }
            feedListEntries = this.feedListProvider.getFeedList();
        }

        if (sort == null) {
            sort = new DefaultFeedListSort();
        }

        LOG.log(Level.FINE, "Source feed count: {0}", feedListEntries.size());

        // process/parse all feeds and add to an aggregate source feed list
        List<List<FeedItem>> feedLists = new ArrayList<>(50);
        // A failure in one source does not stop the others: each entry is processed on its own and
        // skipped on a generic error.
        for (FeedListProvider.FeedListEntry feedListEntry : feedListEntries) {
            try {
                LOG.log(Level.FINEST, "Processing feed list entry: {0}", feedListEntry.getFeedUrl());

                // feedProcessorProvider has no fallback, so it must be set before aggregating; a
                // null provider raises a NullPointerException that the generic catch turns into a
                // skip for every entry.
                FeedProcessor feedProcessor = feedProcessorProvider.provideFor(feedListEntry);
                if (feedProcessor == null) {
                    LOG.log(Level.WARNING, "Unable to find adequate FeedProcessor; feed list entry skipped");
                    continue;
                }

                List<FeedItem> feedItems = feedProcessor.processFeed(feedListEntry);
                feedLists.add(feedItems);
            } catch (ConnectionFailureException e){
                LOG.log(Level.WARNING, "Processing feed list entry halted due to a URL connection failure", e);
                throw e;
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Processing feed list entry exeption; feed list entry skipped", e);
            }
        }

        LOG.log(Level.FINE, "Processed source feed list size (number of feeds to aggregate): {0}", feedLists.size());

        //aggregate & sort based on custom rules
        AggregateFeed aggFeed = new AggregateFeed();
        // Sorting runs on every processed sublist before truncation, so the sort decides which
        // items survive the size limit.
        List<FeedItem> aggItems = sort.sort(feedLists);
        aggFeed.setTimestamp(System.currentTimeMillis());
        aggFeed.setFeedItems(aggItems.toArray(new FeedItem[aggItems.size()]));
        // Truncation happens last. For example, three feeds of 10 items interleaved give 30 items,
        // and a maximum of 12 keeps the first 12, about four from each feed.
        aggFeed.truncate(this.maxAggregateFeedSize);

        LOG.log(Level.INFO, "Final aggregate feed list size (total feed items aggregated): {0}", aggFeed.getItemCount());
        return aggFeed;
    }
}
