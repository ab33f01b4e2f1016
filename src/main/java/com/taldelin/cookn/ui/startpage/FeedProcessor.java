package com.taldelin.cookn.ui.startpage;

import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.util.List;

public interface FeedProcessor {
    /**
     * Decides whether this processor handles the entry, normally by its feed URL.
     */
    boolean accepts(FeedListProvider.FeedListEntry feedListEntry);
    /*
    accept a url and convert to FeedItems that can be written to JSON
     */
    @Deprecated
    List<FeedItem> processFeed(String url);
    /**
     * Preferred over the URL-only form because it carries the favicon URL too.
     */
    List<FeedItem> processFeed(FeedListProvider.FeedListEntry feedListEntry) throws Exception;
}
