/*
 * Holds an ordered list of feed items along with a timestamp, a cached item count and a flag that
 * decides whether added items go to the front or the back. The list can be replaced as a whole
 * through setFeedItems, grown one item at a time through addFeedItem, or pruned by dropping items
 * whose source URL repeats and by cutting it to a maximum length. getFeedItems hands out a new
 * array each call, so changing that array does not change the stored list.
 */
package com.taldelin.cookn.ui.startpage.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The aggregate feed model. Used to store the feed items of
 * the aggregate feed including the custom parameters.
 *
 * All the custom feed parameters are specified here.
 */
public class AggregateFeed {

	private long timestamp;
	
	/**
	 * getItemCount recomputes this from the list on each call, so the value it returns always
	 * matches the current list.
	 */
	private int itemCount;
    
    private ArrayList<FeedItem> feedItems;

	/**
	 * Boxed flag; its default of false makes addFeedItem append.
	 */
	private Boolean prependNewItems = false;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getItemCount() {
		itemCount = (feedItems == null) ? 0 : feedItems.size();
		return itemCount;
	}

	public FeedItem[] getFeedItems() {
		return (feedItems == null) ? null : feedItems.toArray(new FeedItem[feedItems.size()]);
	}

	public void setFeedItems(FeedItem[] feedItems) {
		if (feedItems != null){
			this.feedItems = new ArrayList<FeedItem>(Arrays.asList(feedItems));
			this.itemCount = this.feedItems.size();
		} else {
			this.feedItems = null;
		}
	}
	 
	public void addFeedItem(FeedItem feedItem){
		if (feedItem == null) return;
		if (feedItems == null){
			feedItems = new ArrayList<FeedItem>();
		}

		// When prepending, each new item goes to index 0, so adding A and then B gives [B, A].
		if (prependNewItems) {
			feedItems.add(0, feedItem);
		} else {
			feedItems.add(feedItem);
		}

		itemCount = feedItems.size();
	}

	public boolean containsFeedItemGuid(String guid) {
		if (feedItems == null || guid == null) return false;

		for (FeedItem feedItem : feedItems) {
			if (feedItem.getGuid() != null && feedItem.getGuid().equalsIgnoreCase(guid)) return true;
		}
		return false;
	}

	public boolean containsFeedItemUrl(String url) {
		if (feedItems == null || url == null) return false;

		for (FeedItem feedItem : feedItems) {
			if (feedItem.getSourceUrl() != null && feedItem.getSourceUrl().equalsIgnoreCase(url)) return true;
		}
		return false;
	}

	public void setPrependNewItems(boolean prependNewItems) {
		this.prependNewItems = prependNewItems;
	}

	public Boolean getPrependNewItems() {
		return prependNewItems;
	}

	/**
	 * Keeps the first item seen for each source URL, null included; List.contains compares
	 * case-sensitively, unlike containsFeedItemUrl. Example: URLs [a, b, a] become [a, b].
	 */
	public void removeDuplicateSourUrlItems() {
		if (feedItems == null || feedItems.isEmpty()) return;

		ArrayList<FeedItem> subList = new ArrayList<FeedItem>(feedItems.size());
		List<String> keys = new ArrayList<>(feedItems.size());

		for (FeedItem feedItem : feedItems) {
			if (!keys.contains(feedItem.getSourceUrl())) {
				keys.add(feedItem.getSourceUrl());
				subList.add(feedItem);
			}
		}

		feedItems = subList;
		itemCount = feedItems.size();
	}

	public void truncate(int maxFeedItemCount) {
		// A feed already within the limit is left unchanged.
		if (feedItems == null || feedItems.size() <= maxFeedItemCount) return;
		// Example: 10 items with a maximum of 4 keep items 0 to 3; the subList view is copied so
		// the new list does not depend on the old one.
		ArrayList<FeedItem> subList = new ArrayList<FeedItem>(feedItems.subList(0, maxFeedItemCount));
		
		feedItems = subList;
		itemCount = feedItems.size();
	}

}
