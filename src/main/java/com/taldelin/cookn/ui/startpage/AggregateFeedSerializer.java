/*
 * Two-way conversion between an AggregateFeed and its string form, such as the JSON text that
 * DvoJsonFeedProcessor reads back into a feed.
 */
package com.taldelin.cookn.ui.startpage;

import com.taldelin.cookn.ui.startpage.model.AggregateFeed;

public interface AggregateFeedSerializer {
    String serialize(AggregateFeed aggregateFeed);
    AggregateFeed deserialize(String serialized);
}
