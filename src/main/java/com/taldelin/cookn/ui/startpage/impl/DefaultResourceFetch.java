/*
 * Fetches pages by HTTP GET with a fixed user agent and 15 second timeouts, returning the body as
 * text or null, and finds a page's declared icon by parsing that body. A host that can't be
 * reached becomes ConcurrentFailure as ConnectionFailureException, while a non-2xx status or
 * another I/O error gives null, so callers must handle both.
 */
package com.taldelin.cookn.ui.startpage.impl;

import com.taldelin.cookn.ui.startpage.ConnectionFailureException;
import com.taldelin.cookn.ui.startpage.ResourceFetch;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Fetches resources over HTTP with HttpClient.
 */
public class DefaultResourceFetch implements ResourceFetch {

    private static final Logger LOG = Logger.getLogger(DefaultResourceFetch.class.getName());

    private static final String USER_AGENT = "Mozilla/5.0 (compatible; cookn-startpage)";

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Returns the body of a 2xx answer and null for any other status; a host that can't be reached
     * throws ConnectionFailureException.
     */
    @Override
    public String fetch(String url) {
        // The connect timeout bounds opening the connection and the socket timeout bounds each
        // wait for data. A silent server therefore fails after 15 s with an InterruptedIOException
        // subtype.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
                .setSocketTimeout(TIMEOUT_MILLIS).build();
        // A new client is built for each call, and try-with-resources closes the response and the
        // client on every return path.
        try (CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config)
                .setUserAgent(getUserAgent()).build();
             CloseableHttpResponse response = client.execute(new HttpGet(url))) {
            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                LOG.log(Level.FINE, "Fetch of {0} answered {1}", new Object[]{url, status});
                return null;
            }
            // A charset named by the response takes precedence; UTF-8 applies only when none is
            // named.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (UnknownHostException | ConnectException | InterruptedIOException e) {
            throw new ConnectionFailureException("Unable to connect to {0}: {1}", url, e.getMessage());
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Fetch of " + url + " failed", e);
            return null;
        }
    }

    @Override
    public String getUserAgent() {
        return USER_AGENT;
    }

    /**
     * Returns the absolute URL of the icon that the page declares, or null.
     */
    @Override
    public String fetchFavicon(String pageUrl) {
        String content = fetch(pageUrl);
        if (content == null) {
            return null;
        }
        for (Element link : Jsoup.parse(content, pageUrl).select("link[rel][href]")) {
            String rel = link.attr("rel").trim();
            // Only the whole trimmed rel value counts, ignoring case, so "apple-touch-icon" and
            // "icon alternate" are skipped.
            if (rel.equalsIgnoreCase("icon") || rel.equalsIgnoreCase("shortcut icon")) {
                return link.attr("abs:href");
            }
        }
        return null;
    }

    @Override
    public URL buildResourceUrl(String resourceSpec) {
        try {
            return new URL(resourceSpec);
        } catch (MalformedURLException e) {
            // Wraps the checked exception in an unchecked one, so a spec without a protocol, such
            // as "feeds/a.json", fails at the call.
            throw new IllegalArgumentException("Invalid resource spec " + resourceSpec, e);
        }
    }
}
