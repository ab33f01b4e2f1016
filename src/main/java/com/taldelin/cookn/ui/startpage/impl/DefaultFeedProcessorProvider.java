package com.taldelin.cookn.ui.startpage.impl;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.FeedProcessor;
import com.taldelin.cookn.ui.startpage.FeedProcessorProvider;

import java.util.List;

/**
 * A default FeedProcessorProvider implementation.<br>
 * On aggregation, certain feed processing rules must be applied to a feed that depend on feed source origin as well as individual feed settings,
 * which are available in a FeedListEntry object that specifies feed identity. Different feed sources require different
 * FeedProcessor implementations to interpret the raw feed sources and write them into a normalized output.
 * This provider returns the first configured FeedProcessor that accepts the given FeedListEntry.
 * If no FeedProcessor instance accepts the feed, then a null is returned and the feed entry is skipped.
 */
public class DefaultFeedProcessorProvider implements FeedProcessorProvider {

    private final List<FeedProcessor> processors;

    public DefaultFeedProcessorProvider(List<FeedProcessor> processors) {
        this.processors = processors;
    }

    @Override
    public FeedProcessor provideFor(FeedListProvider.FeedListEntry feedListEntry) {
        // A null entry yields null, and the aggregator skips it just like an entry no processor
        // accepts.
        if (feedListEntry == null) {
            return null;
        }

        // A null processor list is a configuration error, unlike a missing match, which returns
        // null.
        if (this.processors == null) {
            throw new IllegalStateException("The DefaultFeeProcessorProvider has not been properly configured to provide FeedProcessor implementations");
        }

        // Processors are tried in list order and the first that accepts wins, so a more specific
        // processor must come before a broader one that matches the same host.
        for (FeedProcessor processor : this.processors) {
            if (processor.accepts(feedListEntry)) {
                return processor;
            }
        }

        return null;
    }

}
