/*
 * Contract for turning a set of feed entries into one AggregateFeed, with the per-feed item lists
 * merged by a FeedListSort; every variant may throw the unchecked ConnectionFailureException.
 */
package com.taldelin.cookn.ui.startpage;

import com.taldelin.cookn.ui.startpage.model.AggregateFeed;

import java.util.List;

public interface FeedAggregator {
    /* aggregate feeds and provide the aggregated feed
     */
    AggregateFeed aggregateFeeds() throws ConnectionFailureException;

    AggregateFeed aggregateFeeds(FeedListProvider feedListProvider, FeedListSort feedListSort)
        throws ConnectionFailureException;

    AggregateFeed aggregateFeeds(List<FeedListProvider.FeedListEntry> feedListEntries, FeedListSort feedListSort)
        throws ConnectionFailureException;

}
