/*
 * Chooses which FeedProcessor should handle a given feed list entry.
 */
package com.taldelin.cookn.ui.startpage;

public interface FeedProcessorProvider {
    FeedProcessor provideFor(FeedListProvider.FeedListEntry feedListEntry);
}
