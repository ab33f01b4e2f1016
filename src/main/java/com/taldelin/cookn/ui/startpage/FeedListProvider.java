package com.taldelin.cookn.ui.startpage;

import java.util.List;

/*
implementation should provide a list of URLs for which to process
 */
public interface FeedListProvider {
    List<FeedListEntry> getFeedList();
    String getFeedListName();

    /**
     * A feed URL together with the favicon shown for it.
     */
    interface FeedListEntry {
        String getFeedUrl();
        String getFaviconUrl();
    }
}
