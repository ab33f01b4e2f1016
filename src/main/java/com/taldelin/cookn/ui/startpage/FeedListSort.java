package com.taldelin.cookn.ui.startpage;

import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.util.List;

public interface FeedListSort {
    /* merge the per-feed lists of FeedItems into a single
    ordered list for the whole feed
     */
    List<FeedItem> sort(List<List<FeedItem>> feedItemLists);
}
