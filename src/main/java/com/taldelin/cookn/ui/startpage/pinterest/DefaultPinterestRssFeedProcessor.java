/*
 * Turns a Pinterest RSS feed into FeedItem objects and merges them into a stored aggregate feed.
 * processFeed loads the aggregate, fetches and parses the feed as XML, and walks its item elements
 * in document order until it reaches a GUID the aggregate already holds. Each new item gets a
 * title, a timestamp and a description, an image from the description HTML, a source URL and
 * favicon taken from the linked pin page, and any video data from the video processors. Items
 * without an image count as failures, and too many failures abandon the run. Kept items are added,
 * the aggregate is deduplicated, truncated and written back through FeedStorage, and the favicon
 * cache, loaded lazily and shared across calls, is saved when it changed.
 */
package com.taldelin.cookn.ui.startpage.pinterest;

import com.taldelin.cookn.ui.startpage.ConnectionFailureException;
import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.FeedProcessor;
import com.taldelin.cookn.ui.startpage.FeedStorage;
import com.taldelin.cookn.ui.startpage.ResourceFetch;
import com.taldelin.cookn.ui.startpage.favicons.FavIconUrlProvider;
import com.taldelin.cookn.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.cookn.ui.startpage.model.AggregateFeed;
import com.taldelin.cookn.ui.startpage.model.FeedItem;
import com.taldelin.cookn.ui.startpage.pinterest.video.BuzzFeedPinterestFeedVideoProcessor;
import com.taldelin.cookn.ui.startpage.pinterest.video.DVOPinterestFeedVideoProcessor;
import com.taldelin.cookn.ui.startpage.pinterest.video.DelishPinterestFeedVideoProcessor;
import com.taldelin.cookn.ui.startpage.pinterest.video.NatashasKitchenPinterestFeedVideoProcessor;
import com.taldelin.cookn.ui.startpage.pinterest.video.PinterestFeedVideoProcessor;
import com.taldelin.cookn.ui.startpage.pinterest.video.TipHeroPinterestFeedVideoProcessor;
import com.taldelin.cookn.ui.startpage.pinterest.video.TwelveTomatoesPinterestFeedVideoProcessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * Default implementation for processing RSS feeds from Pinterest.com
 */
public class DefaultPinterestRssFeedProcessor extends AbstractFeedProcessor implements FeedProcessor{

	private static final Logger LOG =  Logger.getLogger(DefaultPinterestRssFeedProcessor.class.getName());
	
	/**
	 * Host name handed to the inherited accepts check, so only entries for this host are taken.
	 */
	private static final String PINTEREST_HOSTNAME = "pinterest.com";
	
	/**
	 * Tag names looked up in each RSS item; IMAGE is instead matched in the HTML parsed out of the
	 * description.
	 */
	public static final String GUID = "guid";
	public static final String TITLE = "title";
	public static final String PUB_DATE = "pubDate";
	public static final String LINK = "link";
	public static final String IMAGE = "img";
	public static final String DESCRIPTION = "description";
	
	/**
	 * Favicon URLs keyed by host, null until getFaviconUrlCache first fills it, then kept for the
	 * life of this processor.
	 */
	private Map<String, String> faviconUrlCache;
	private final ResourceFetch resourceFetch;
	/**
	 * Set when getFaviconUrl adds a host to the cache, so processFeed knows to write the cache
	 * back; reset after that write.
	 */
	private boolean cacheModified = false;
	/**
	 * Filled once by setVideoProcessors; every processor in it is asked, in list order, whether it
	 * applies to each item.
	 */
	private List<PinterestFeedVideoProcessor> videoProcessors;
	private FavIconUrlProvider favIconUrlProvider;
	
	/**
	 * Constructor
	 * 
	 * @param resourceFetch Resource fetcher component
	 */
	public DefaultPinterestRssFeedProcessor(final ResourceFetch resourceFetch) {
		this.resourceFetch = resourceFetch;
		this.feedStorage = null;
		this.favIconUrlProvider = null;
		// Constructors without a length argument keep at most 200 items when the aggregate is
		// truncated before it is stored.
		this.maxSourceFeedLength = 200;
		setVideoProcessors();
	}

	/**
	 * Constructor
	 * 
	 * @param resourceFetch Resource fetcher component
	 * @param feedStorage Feed storage component, may be null
	 */					 
	public DefaultPinterestRssFeedProcessor(final ResourceFetch resourceFetch, final FeedStorage feedStorage) {
		this.resourceFetch = resourceFetch;
		this.feedStorage = feedStorage;
		this.favIconUrlProvider = null;
		this.maxSourceFeedLength = 200;
		setVideoProcessors();
	}

	/**
	 * Constructor
	 * 
	 * @param resourceFetch Resource fetcher component
	 * @param feedStorage Feed storage component, may be null
	 * @param favIconUrlProvider Favicon url provider, may be null
	 */
	public DefaultPinterestRssFeedProcessor(final ResourceFetch resourceFetch, final FeedStorage feedStorage, FavIconUrlProvider favIconUrlProvider) {
		this.resourceFetch = resourceFetch;
		this.feedStorage = feedStorage;
		this.favIconUrlProvider = favIconUrlProvider;
		this.maxSourceFeedLength = 200;
		setVideoProcessors();
	}

	/**
	 * Constructor
	 * 
	 * @param resourceFetch Resource fetcher component
	 * @param feedStorage Feed storage component, may be null
	 * @param maxSourceFeedLength max allowed source feed length
	 */					 
	public DefaultPinterestRssFeedProcessor(final ResourceFetch resourceFetch, final FeedStorage feedStorage, final int maxSourceFeedLength) {
		this.resourceFetch = resourceFetch;
		this.feedStorage = feedStorage;
		this.favIconUrlProvider = null;
		this.maxSourceFeedLength = maxSourceFeedLength;
		setVideoProcessors();
	}

	/**
	 * Constructor
	 * 
	 * @param resourceFetch Resource fetcher component
	 * @param feedStorage Feed storage component, may be null
	 * @param maxSourceFeedLength max allowed source feed length
	 * @param favIconUrlProvider Favicon url provider, may be null
	 */					 
	public DefaultPinterestRssFeedProcessor(final ResourceFetch resourceFetch, final FeedStorage feedStorage, final int maxSourceFeedLength, FavIconUrlProvider favIconUrlProvider) {
		this.resourceFetch = resourceFetch;
		this.feedStorage = feedStorage;
		this.favIconUrlProvider = favIconUrlProvider;
		this.maxSourceFeedLength = maxSourceFeedLength;
		setVideoProcessors();
	}

	@Override
	public boolean accepts(FeedListProvider.FeedListEntry feedListEntry) {
		return super.accepts(feedListEntry, PINTEREST_HOSTNAME);
	}
	
	@Override
	@Deprecated
	public List<FeedItem> processFeed(String feedUrl) {
		return null;
	}
	
	@Override
	public List<FeedItem> processFeed(FeedListProvider.FeedListEntry feedListEntry) throws Exception {
		LOG.log(Level.FINEST, "Processing source feed url {0}", feedListEntry.getFeedUrl());
		AggregateFeed aggFeed = loadAggregateFeed(feedListEntry);
		// Size before merging; the aggregate is written back only if it ends with at least this
		// many items.
		int startFeedSize = aggFeed.getItemCount();
		try {
			Document doc = constructDocument(feedListEntry.getFeedUrl());
    		Elements nodes = doc.getElementsByTag("item");
    		
    		if (LOG.isLoggable(Level.FINEST)) {
    			LOG.log(Level.FINEST, "Source feed contains {0} items [url={1}]", new Object[]{nodes.size(), feedListEntry.getFeedUrl()});
    		}
    		
    		int itemCount = nodes == null ? 0 : nodes.size();
    		// Number of failed items tolerated; a failure is an item with no image or one whose
    		// processing threw.
    		int maxFailuresAllowed = calculateMaxAllowedFailures (itemCount);
    		int failureCount = 0;
    		
    		List<FeedItem> newFeeds = new ArrayList<FeedItem>();
    		// Refreshed after each kept item, so it ends as the time the last new item was added
    		// and becomes the aggregate's timestamp.
    		Long latestTimeStamp = System.currentTimeMillis();
        	for (Element itemElement: nodes) {
        		try {
	        		// first() returns null when the tag is missing, so text() throws and the
	        		// generic catch below counts the item as a failure.
	        		String guid = itemElement.getElementsByTag(GUID).first().text();
	        		
	        		if (aggFeed.containsFeedItemGuid(guid)) {
	        			//Stop at the first item that is already known.
	        			break;
	        		}
	        			
	        		FeedItem feedItem = createFeedItem(itemElement);
	        		feedItem.setGuid(guid);
		    		feedItem.setTitle(itemElement.getElementsByTag(TITLE).first().text());
		    		// The entry's favicon is set before the description is processed, because the
		    		// source-link step looks one up only when this is null.
		    		feedItem.setFaviconUrl(feedListEntry.getFaviconUrl());
		    		feedItem.setTimestamp(getFeedItemTimestamp(itemElement));
	
		    		// Fills description, image, source URL, favicon and video data, and fetches
		    		// the linked page along the way.
		    		processFeedItemDescription(feedListEntry, feedItem, itemElement);
		    		// Skipped items count neither as failures nor as new items.
		    		if (shouldSkipFeedItem(feedItem)) {
		    			continue;
		    		}
		    			    		
		    		// An item with no image is dropped and counts toward the failure limit.
		    		if (feedItem.getImageUrl()==null || (feedItem.getImageUrl().isEmpty())) {
		    			failureCount++;
		    		} else {
		    			//Shortening the description.
		    			feedItem.setDescription(StringUtils.abbreviate(feedItem.getDescription(), 100));
		    			newFeeds.add(feedItem);
		    			latestTimeStamp = System.currentTimeMillis();
		    		}
        		} catch (ConnectionFailureException connFail) {
        			LOG.log(Level.WARNING, "Source feed processing failed with exception", connFail);
        			// Connection failures are rethrown so the whole feed fails instead of counting
        			// one item.
        			throw connFail;
        		} catch (Exception e) {
        			LOG.log(Level.FINEST, "Source feed item processing failed");
        			failureCount++;
        		}
        		// Past the limit, if the aggregate plus the kept items still number fewer than the
        		// source items, the run returns an empty list and stores nothing; otherwise it
        		// stops and saves what it has. Example: aggregate 10, kept 3, source 20 gives 13 <
        		// 20, so nothing is saved.
        		if (failureCount > maxFailuresAllowed) {
        			if (aggFeed.getItemCount() + newFeeds.size() < itemCount) {
        				return Collections.emptyList();
        			}
        			break;
        		}
        	}
        	if (!newFeeds.isEmpty()) {
        		// Reversed when the aggregate's prepend flag is set, so that adding one by one at
        		// the front leaves the first source item first.
        		if (aggFeed.getPrependNewItems()) {
        			Collections.reverse(newFeeds);
        		}
        		for(FeedItem item: newFeeds) {
        			aggFeed.addFeedItem(item);
        		}
    			aggFeed.setTimestamp(latestTimeStamp);
        	}
        	aggFeed.removeDuplicateSourUrlItems();
        	// Stored only when storage exists and the aggregate has not shrunk below its starting
        	// size, for example through the deduplication above; truncation happens just before
        	// JSON serialization.
        	if (feedStorage != null && startFeedSize <= aggFeed.getItemCount()) {
        		LOG.log(Level.FINE, "Writing processed source feed to datastore [url={0}]",feedListEntry.getFeedUrl());
        		aggFeed.truncate(getMaxSourceFeedLength());
        		feedStorage.writeSourceFeed(feedListEntry.getFeedUrl(), new JsonAggregateFeedSerializer().serialize(aggFeed));
        	} else {
        		LOG.log(Level.INFO, "Processed source feed not written to datastore [url={0}]",feedListEntry.getFeedUrl());		
        	}	        	        	
		} catch (ConnectionFailureException connFail) {
			throw connFail;
		} catch (Exception e) {
			// Any other failure, including an unfetchable feed from constructDocument, is wrapped
			// with the feed URL and the exception type.
			throw new RuntimeException(MessageFormat.format("Unable to process feed {0} [{1}: {2}]", feedListEntry.getFeedUrl(), e.getClass().getSimpleName(),e.getMessage()), e);
		}
		// The favicon cache is written at most once per feed, after the items, and only if a new
		// host was added.
		if (cacheModified && feedStorage != null) {
			feedStorage.writeFaviconUrlCache(faviconUrlCache);
			cacheModified = false;
		}
		// Returns the whole aggregate, old and new items alike, not only the items found in this
		// run.
		if (null != aggFeed.getFeedItems() && aggFeed.getFeedItems().length > 0) {
			return Arrays.asList(aggFeed.getFeedItems());
		}
		return Collections.emptyList();
	}

	
    /**
     * Creates a new FeedItem.
     * Subclasses may override this method to create an FeedItem subclass instance.
     * 
     * @return FeedItem
     */
    protected FeedItem createFeedItem(Element itemElement) {
        return new FeedItem();
    }
	
    /**
     * Returns the timestamp to use for the item element.
     * 
     * @param itemElement 
     * @return Long timestamp in milliseconds
     */
	protected Long getFeedItemTimestamp(Element itemElement) {
		// A missing pubDate tag throws here, outside the try, so the caller counts the item as a
		// failure; an empty or unparseable date falls back to the current time.
		String pubDate = itemElement.getElementsByTag(PUB_DATE).first().text();
		try {
			if (pubDate !=null && !pubDate.isEmpty()) {
				// Parses the RFC 822 style date RSS uses, with English day and month names;
				// SimpleDateFormat is not thread-safe, and a new instance per call keeps no
				// formatter state shared.
				DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH); 
				Date date = formatter.parse(pubDate);
				return date.getTime();
			}
			return System.currentTimeMillis();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}


	/**
	 * Returns true if the processed FeedItem should be skipped.
	 * Subclasses may override this method to conditionally filter items.
	 * 
	 * @param feedItem
	 * @return true if the feed item should be skipped
	 */
	protected boolean shouldSkipFeedItem(FeedItem feedItem) {
		// Source URLs containing a fragment marker are dropped; a null source URL is kept.
		if (feedItem.getSourceUrl() != null && feedItem.getSourceUrl().contains("#")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Order matters: the description and feed link are set first, the source-link step may then
	 * replace the source URL and set image and favicon, then the subclass hook runs, and the video
	 * processors see the finished item.
	 */
	protected void processFeedItemDescription(FeedListProvider.FeedListEntry feedListEntry, FeedItem feedItem, Element itemElement) throws IOException {
		Element descNode = itemElement.getElementsByTag(DESCRIPTION).first();

		// The description's text holds HTML markup, which is parsed again below to get plain text
		// and img tags.
		String description = descNode.text();
		
		InputStream inStream = new ByteArrayInputStream(description.getBytes(UTF_8));
		// With an empty base URI, abs:src resolves only absolute image URLs; a relative one yields
		// an empty string, and the item then fails for lack of an image.
		Document descDoc = Jsoup.parse(inStream, "UTF-8", "");

		feedItem.setDescription(descDoc.body().text());
		String link = itemElement.getElementsByTag(LINK).first().text();
		feedItem.setSourceUrl(link);
		
		processFeedItemSourceLink(descDoc, link, feedItem);
		
		postProcessFeedItemDescription(feedItem, itemElement, descNode, descDoc);
		
		processFeedItemVideo(feedListEntry, feedItem);
	}


	/**
	 * Executed after processing description to give derived implementations
	 * an oportunity to modify it.
	 * Subclasses may override this method to perform custom processing.
	 * 
	 * @param feedItem
	 * @param itemElement
	 * @param descElement
	 * @param descDoc
	 */
	protected void postProcessFeedItemDescription(FeedItem feedItem, Element itemElement, Element descElement, Document descDoc) {
	}
	
	protected void processFeedItemSourceLink(String linkUrl, FeedItem feedItem) {

		String linkContent = resourceFetch.fetch(linkUrl);
		if (linkContent==null || linkContent.trim().isEmpty()) {
			return;
		}
		
		Document doc = Jsoup.parse(linkContent, "", Parser.htmlParser());				
		
		feedItem.setImageUrl(findImageUrl(doc));
		feedItem.setSourceUrl(findSourceUrl(doc));
		
		if (feedItem.getFaviconUrl()==null && feedItem.getSourceUrl()!=null) {
			String faviconUrl = getFaviconUrl(feedItem.getSourceUrl());
			feedItem.setFaviconUrl(faviconUrl);
		}
		if (feedItem.getSourceUrl()==null || feedItem.getSourceUrl().isEmpty()) {
			feedItem.setSourceUrl(linkUrl);
		}
		
	}
	
	
	/**
	 * Takes the image from the description, then fetches the pin page at the feed link and
	 * replaces the source URL with its pinterestapp:source meta value; if the fetch returns
	 * nothing, the source URL stays the feed link.
	 */
	protected void processFeedItemSourceLink(Document body, String linkUrl, FeedItem feedItem) {
		Elements images =  body.getElementsByTag(IMAGE);

	    // Only the first img is used; the loop breaks after one.
	    for(Element element : images) {
			feedItem.setImageUrl(element.attr("abs:src"));
			break;
		}

		String linkContent = resourceFetch.fetch(linkUrl);
		if (linkContent==null || linkContent.trim().isEmpty()) {
			return;
		}		
		Document doc = Jsoup.parse(linkContent, "", Parser.htmlParser());				
		
		String sourceUrl = findSourceUrl(doc);
		// Becomes null when the page has no matching meta tag.
		feedItem.setSourceUrl(sourceUrl);
		
		if (feedItem.getFaviconUrl()==null && sourceUrl!=null) {
			String faviconUrl = getFaviconUrl(sourceUrl);
			feedItem.setFaviconUrl(faviconUrl);
		}
	}
	
	/**
     * Gets the URL to the favicon.
     * Uses an in-memory cache (read/write to datastore) to limit favicon lookup queries.
     * 
     * @param sourceUrl	SourceUrl associated with the domain
     * @return	favicon url or null
     */
    protected String getFaviconUrl(String sourceUrl) {
		String faviconUrl = null;
		URL url = null;
		try {
			url = new URL(sourceUrl);
			String host = url.getHost();
			
    	    // The provider is asked first; a null or empty answer falls through to the cache and
    	    // then to a network fetch.
    	    if (sourceUrl != null && !(sourceUrl.isEmpty()) && favIconUrlProvider != null) {
    	    	faviconUrl = favIconUrlProvider.getFavIconUrl(host);
    	    	if ((null != faviconUrl) && !(faviconUrl.isEmpty())) {
    	    		return faviconUrl;
    	    	}
    	    }
    	    
    		Map<String, String> faviconUrlCache = getFaviconUrlCache();
    		
			// A cached null value counts as a miss, so the favicon is fetched again, but it is not
			// re-put because the host key already exists.
			if(faviconUrlCache != null  && faviconUrlCache.containsKey(host)) {
				faviconUrl = faviconUrlCache.get(host);
			}
			if(faviconUrl == null) {
				faviconUrl = resourceFetch.fetchFavicon(sourceUrl);
				// Only new hosts are stored and flag the cache for write-back; the fetched value
				// may be null and is stored as such.
				if(faviconUrlCache != null && !faviconUrlCache.containsKey(host)) {
					faviconUrlCache.put(host, faviconUrl);
					cacheModified = true;
				}	
			}
		} catch (MalformedURLException e) {
			// A malformed source URL makes the method return null.
			e.printStackTrace();
		}
		return faviconUrl;
		
	}

    /**
     * Initializes the internal favicon url cache the first time it is
     * invoked.
     * 
     * @return Map of favicon urls keyed by domain name
     */
    protected Map<String, String> getFaviconUrlCache() {
    	// Loaded from storage once; if storage is absent or returns null an empty map is used, and
    	// it is never reloaded afterwards.
    	if (faviconUrlCache == null) {
			if (feedStorage != null) {
				faviconUrlCache = feedStorage.readFaviconUrlCache();
			}
			if (faviconUrlCache == null) {
				faviconUrlCache = new HashMap<String, String>();
			}
    	}
    	return faviconUrlCache;
    }
    
	protected String findSourceUrl(Document doc) {
		Elements metaTags = doc.getElementsByTag("meta");
		return getMetadata(metaTags, "pinterestapp:source");
		}
	
	protected String findImageUrl(Document doc) {
			Elements metas = doc.getElementsByTag("meta");
			return getMetadata(metas, "og:image");
	}
	
	/**
	 * Returns the content attribute of the first element whose property attribute equals attr
	 * ignoring case, or null when none matches.
	 */
	protected String getMetadata(Elements elements, String attr) {
		
		if (elements.isEmpty()) {
			return null;
		} 
		
		for (Element child : elements) {
			
			// attr gives an empty string for an absent attribute, which never matches a non-empty
			// name.
			String property = child.attr("property") ;

			if (property != null && property.equalsIgnoreCase(attr)) {
				return child.attr("content");
			}
		}
		return null;
	}	
	
	protected Document constructDocument(String feedUrl) {
		// A null or blank response throws; processFeed wraps it in its own RuntimeException.
		String feedContent = resourceFetch.fetch(feedUrl);
		if (feedContent==null || feedContent.trim().isEmpty()) {
			throw new RuntimeException(MessageFormat.format("Unable to fetch content at URL {0}", feedUrl));
		}

    	if (LOG.isLoggable(Level.FINEST)) { 
    		LOG.log(Level.FINEST, "RSS feed XML [url={0}, content={1}]", new Object[] {feedUrl,StringUtils.abbreviate(feedContent, 100)});
    	}
    	
		// The XML parser keeps RSS tags such as link as ordinary elements with text; the HTML
		// parser would treat link as a void element and lose its text.
		return Jsoup.parse(feedContent, "", Parser.xmlParser());
	}
	
	private void setVideoProcessors() {
		// Makes repeated calls a no-op once the list is filled.
		if (videoProcessors != null && !videoProcessors.isEmpty()) {
			return;
		}
		// List order is the order processors are tried; every accepting processor runs, so a later
		// one may overwrite what an earlier one set.
		videoProcessors = new ArrayList<PinterestFeedVideoProcessor>();
		videoProcessors.add(new BuzzFeedPinterestFeedVideoProcessor());
		videoProcessors.add(new TipHeroPinterestFeedVideoProcessor());
		videoProcessors.add(new TwelveTomatoesPinterestFeedVideoProcessor());
		videoProcessors.add(new DelishPinterestFeedVideoProcessor());
		videoProcessors.add(new DVOPinterestFeedVideoProcessor());
		videoProcessors.add(new NatashasKitchenPinterestFeedVideoProcessor());
	}	
	
	private void processFeedItemVideo(FeedListProvider.FeedListEntry feedListEntry, FeedItem feedItem) {
		for (PinterestFeedVideoProcessor videoProcessor : videoProcessors) {
			if (videoProcessor.accepts(feedListEntry, feedItem)) {
				videoProcessor.processVideo(feedItem);
			}
		}
	}
}
