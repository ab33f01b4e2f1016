/*
 * Text storage for feeds: aggregate feeds keyed by feed list name, source feeds keyed by URL, and
 * a single favicon URL map; each write reports success as a boolean.
 */
package com.taldelin.cookn.ui.startpage;

import java.util.Map;

public interface FeedStorage {
    boolean writeAggregateFeed(String feedListName, String aggregateFeedJson);
    boolean writeSourceFeed(String url, String sourceFeedJson);

    boolean writeFaviconUrlCache(Map<String, String> faviconUrlCache) ;

    String readAggregateFeed(String feedListName);
    String readSourceFeed(String url);

    Map<String, String> readFaviconUrlCache();
}
