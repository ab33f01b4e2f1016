/*
 * Shared base for feed processors that matches entries by URL host, stores per-processor settings
 * and loads a processor's previous output. accepts(entry, partial) lets a subclass claim entries
 * whose host contains a given fragment. calculateMaxAllowedFailures turns the allowable failure
 * rate into a whole number of failures for a given count. loadAggregateFeed reads the stored JSON
 * for the entry's URL through feedStorage; a stored feed is set to prepend new items, while a
 * fresh empty feed appends them.
 */
package com.taldelin.cookn.ui.startpage.pinterest;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.FeedProcessor;
import com.taldelin.cookn.ui.startpage.FeedStorage;
import com.taldelin.cookn.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.cookn.ui.startpage.model.AggregateFeed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractFeedProcessor implements FeedProcessor {

    static final Logger LOG = Logger.getLogger(AbstractFeedProcessor.class.getName());

    protected static final Charset UTF_8 = Charset.forName("UTF-8");

    protected FeedStorage feedStorage;

    protected int maxSourceFeedLength;

    /**
     * Fraction of items allowed to fail; setAllowableFailureRatePercent replaces this default.
     */
    protected BigDecimal allowableFailureRate = new BigDecimal("0.20"); // default 20%

    protected boolean accepts(FeedListProvider.FeedListEntry feedListEntry, String hostNamePartial) {
        if (feedListEntry == null) {
            return false;
        }

        String feedUrl = feedListEntry.getFeedUrl();
        if (feedUrl == null || feedUrl.isEmpty()) {
            return false;
        }

        try {
            URL url = new URL(feedUrl);
            String host = url.getHost();
            return host.toLowerCase(Locale.US).contains(hostNamePartial.toLowerCase(Locale.US));
        } catch (MalformedURLException e) {
            return false;
        }
    }

    protected void setFeedStorage(FeedStorage feedStorage) {
        this.feedStorage = feedStorage;
    }

    protected void setMaxSourceFeedLength(int maxSourceFeedLength) {
        this.maxSourceFeedLength = maxSourceFeedLength;
    }

    protected int getMaxSourceFeedLength() {
        return maxSourceFeedLength;
    }

    protected void setAllowableFailureRatePercent(int allowableFailureRatePercent) {
        // Example: 15 becomes 15 / 100.0 = 0.15, and BigDecimal.valueOf builds it from the
        // double's string form, giving exactly 0.15.
        this.allowableFailureRate = BigDecimal.valueOf( ((double) allowableFailureRatePercent) / 100);
    }

    protected BigDecimal getAllowableFailureRate() {
        return allowableFailureRate;
    }

    /**
     * Rounds half up: length 12 at 0.20 gives 2.40, so 2; length 13 gives 2.60, so 3; length 0
     * gives 0.
     */
    protected int calculateMaxAllowedFailures(int length) {
        return new BigDecimal(length).multiply(getAllowableFailureRate()).
                setScale(0, RoundingMode.HALF_UP).intValue();
    }

    protected AggregateFeed loadAggregateFeed(FeedListProvider.FeedListEntry feedListEntry) {
        AggregateFeed aggFeed = null;

        if (this.feedStorage != null) {
            String aggFeedStr = this.feedStorage.readSourceFeed(feedListEntry.getFeedUrl());
            // Only a non-empty stored string is deserialized, and the feed is set to prepend so
            // items added now go in front of the stored ones.
            if (!(aggFeedStr == null || aggFeedStr.isEmpty())) {
                aggFeed = (new JsonAggregateFeedSerializer()).deserialize(aggFeedStr);
                aggFeed.setPrependNewItems(true);

                LOG.log(Level.FINEST, "Source feed loaded from datastore [url={0}]",
                    feedListEntry.getFeedUrl());
            }
        } else {
            LOG.log(Level.INFO, "A FeedStorage instance is not available; full feed processing is required",
                    feedListEntry.getFeedUrl());
        }

        // With no storage or nothing stored, a new empty feed is created with the current time and
        // set to append.
        if (aggFeed == null) {
            aggFeed = new AggregateFeed();
            aggFeed.setPrependNewItems(false);
            aggFeed.setTimestamp(System.currentTimeMillis());

            LOG.log(Level.FINEST, "Source feed not found in datastore [url={0}]",
                    feedListEntry.getFeedUrl());
        }

        return aggFeed;
    }

}
