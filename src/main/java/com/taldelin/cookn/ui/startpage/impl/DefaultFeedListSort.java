package com.taldelin.cookn.ui.startpage.impl;

import com.taldelin.cookn.ui.startpage.FeedListSort;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *Joins feed items in different sublists into one list by adding 1 feed item at a time in circular order,
 * and maintaining feed item order within each source url feed item sublist.
 */
public class DefaultFeedListSort implements FeedListSort {

    @Override
    public List<FeedItem> sort(List<List<FeedItem>> source) {
        List<Iterator<FeedItem>> feedList = new LinkedList<>();
        for (List<FeedItem> feedItems : source) {
            feedList.add(feedItems.iterator());
        }

        // Starting at true guarantees at least one pass. The loop ends after the first pass that
        // takes no item, when every iterator is exhausted.
        boolean found = true;
        ArrayList<FeedItem> aggItems = new ArrayList<>();
        while(found) {
            found = false;
            // Each pass takes at most one item per source, in source order. For example, [a1,a2]
            // and [b1] give a1, b1, a2.
            for (Iterator<FeedItem> feedItems : feedList) {
                if (feedItems.hasNext()) {
                    aggItems.add(feedItems.next());
                    found = true;
                }
            }
        }

        return aggItems;
    }

}
