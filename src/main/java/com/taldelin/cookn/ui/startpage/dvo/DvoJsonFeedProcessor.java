/*
 * Feed processor for a cloud service that already returns a finished aggregate feed as JSON.
 * accepts() claims an entry only when its URL host is exactly one of three names, compared
 * case-insensitively. processFeed downloads the body over HTTP, rebuilds it as text, deserializes
 * it with JsonAggregateFeedSerializer and returns its items. Every failure while fetching or
 * parsing ends in an empty list, so callers cannot tell an unreachable service from a feed with no
 * items.
 */
package com.taldelin.cookn.ui.startpage.dvo;

import com.taldelin.cookn.ui.startpage.FeedListProvider;
import com.taldelin.cookn.ui.startpage.FeedProcessor;
import com.taldelin.cookn.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.cookn.ui.startpage.model.AggregateFeed;
import com.taldelin.cookn.ui.startpage.model.FeedItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/*
    this is a java callable implementation to process
    expects a cloud service returning a feed
 */
public class DvoJsonFeedProcessor implements FeedProcessor {
    private static final String CHARSET = "UTF-8";

    private static final String COOKN_CLOUD_HOSTNAME = "feeds-cloud.example";
    private static final String COOKN_CLOUD_HOSTNAME_2 = "app.feeds-service.example";
    private static final String LOCAL_HOST = "localhost";

    @Override
    public boolean accepts(FeedListProvider.FeedListEntry feedListEntry) {
        // A null entry, a null URL, an empty URL or a malformed URL is never accepted.
        if (feedListEntry == null) {
            return false;
        }
        String feedUrl = feedListEntry.getFeedUrl();
        if (feedUrl == null || feedUrl.isEmpty()) {
            return false;
        }
        try {
            URL url = new URL(feedUrl);
            String host = url.getHost();
            // The whole host must be one of these names.
            if (host.toLowerCase(Locale.US).equals(
                    COOKN_CLOUD_HOSTNAME.toLowerCase(Locale.US))
                    || host.toLowerCase(Locale.US).equals(
                    COOKN_CLOUD_HOSTNAME_2.toLowerCase(Locale.US))
                    || host.toLowerCase(Locale.US).equals(
                    LOCAL_HOST.toLowerCase(Locale.US))) {
                return true;
            }
        }
        catch (MalformedURLException e) {
            return false;
        }
        return false;
    }

    @Override
    public List<FeedItem> processFeed(String url) {

        // Null or empty input returns the immutable empty list without making any request.
        if (url == null || url.isEmpty()) {
            return Collections.emptyList();
        }

        HttpGet httpget = new HttpGet(url);
        // build http client and get; client, response and reader are closed on every path
        try (CloseableHttpClient client = HttpClientBuilder.create().build();
                CloseableHttpResponse response = client.execute(httpget);
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent(), CHARSET))) {
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined with single newline characters and no trailing newline, so the
            // original line endings are normalized before JSON parsing.
            while ((line = rd.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
            // A response body that fails to parse ends in the generic Exception handler below and
            // yields an empty list.
            AggregateFeed aggregateFeed = new JsonAggregateFeedSerializer().deserialize(builder.toString());
            if (aggregateFeed.getFeedItems() != null && aggregateFeed.getFeedItems().length > 0) {
                // Arrays.asList returns a fixed-size list backed by the feed's array, so callers
                // cannot add or remove items.
                return Arrays.asList(aggregateFeed.getFeedItems());
            } else {
                return Collections.emptyList();
            }
        }
        catch (ClientProtocolException e) {
            return Collections.emptyList();
        }
        catch (IOException e) {
            return Collections.emptyList();
        }
        catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public List<FeedItem> processFeed(FeedListProvider.FeedListEntry feedListEntry)
        throws Exception {
        // Delegates to the String overload, so fetch and parse failures arrive here as an empty
        // list rather than as a thrown exception.
        return processFeed(feedListEntry.getFeedUrl());
    }
}
