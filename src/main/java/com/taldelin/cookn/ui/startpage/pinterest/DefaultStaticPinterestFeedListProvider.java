/*
 * Supplies a fixed list of Pinterest feed entries, each a feed URL paired with a favicon URL,
 * under the feed list name "dvo". A list given through setDefaultFeeds is returned as it is;
 * otherwise the built-in list is created on the first request and that same list is returned from
 * then on.
 */
package com.taldelin.cookn.ui.startpage.pinterest;

import com.taldelin.cookn.ui.startpage.FeedListProvider;

import java.util.LinkedList;
import java.util.List;

/**
 * Static default implementation of a FeedListProvider
 */
public class DefaultStaticPinterestFeedListProvider implements FeedListProvider {

	/**
	 * Null until set or first requested; callers get this very list, so changes they make to it
	 * persist across calls.
	 */
	private List<FeedListEntry> defaultFeeds;
	
	/**
	 * Passing null makes the next getFeedList build the built-in list.
	 */
	public void setDefaultFeeds(List<FeedListProvider.FeedListEntry> defaultFeeds) {
		this.defaultFeeds = defaultFeeds;
	}
	
	/**
	 * Returns "dvo"
	 * 
	 * @return feed list name
	 */
	@Override
	public String getFeedListName() {
		return "dvo";
	}

	/**
	 * Returns the set of default feeds
	 * if none have been specifically set, a hardcoded default is
	 * used.
	 */
	@Override
	public List<FeedListEntry> getFeedList() {
		return getDefaultFeeds();
	}

	private List<FeedListEntry> getDefaultFeeds() {
		// Filled only when no list was set; the order here is the order in which entries are
		// returned.
		if (defaultFeeds==null) {
			defaultFeeds = new LinkedList<FeedListProvider.FeedListEntry>();

			defaultFeeds.add(new FLE("http://pinterest.com/pillsburyideas/feed.rss", "http://assets.example/favicons/pillsbury.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/fooddotcom/feed.rss", "http://assets.example/favicons/fooddotcom.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/bettycrocker/feed.rss", "http://assets.example/favicons/bettycrocker.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/allrecipes/feed.rss", "http://assets.example/favicons/allrecipes.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/epicurious/feed.rss", "http://assets.example/favicons/epicurious.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/taste_of_home/feed.rss", "http://assets.example/favicons/tasteofhome.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/foodnetwork/feed.rss", "http://assets.example/favicons/foodnetwork.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/rhodesbread/feed.rss", "http://assets.example/favicons/rhodesbread.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/kraftrecipes/feed.rss", "http://assets.example/favicons/kraft.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/readyseteat/feed.rss", "http://assets.example/favicons/readyseteat.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/mccormickspices/feed.rss", "http://assets.example/favicons/mccormick.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/jocooks/feed.rss", "http://assets.example/favicons/jocooks.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/eatingwell/feed.rss", "http://assets.example/favicons/eatingwell.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/brteam/feed.rss", "http://assets.example/favicons/bestrecipes.png"));
			defaultFeeds.add(new FLE("http://pinterest.com/gourmetlive/feed.rss", "http://assets.example/favicons/gourmetlive.png"));

		}
		return defaultFeeds;
	}
	
	/**
	 * Fixed pair of feed URL and favicon URL; DefaultPinterestRssFeedProcessor gives each item of
	 * the feed this favicon URL.
	 */
	private static class FLE implements FeedListEntry {

		private final String feedUrl;
		private final String faviconUrl;
		
		FLE(String feedUrl, String faviconUrl) {
			this.feedUrl = feedUrl;
			this.faviconUrl = faviconUrl;
		}
		
		@Override
		public String getFeedUrl() {
			return feedUrl;
		}

		@Override
		public String getFaviconUrl() {
			return faviconUrl;
		}
		
	}
	
}
