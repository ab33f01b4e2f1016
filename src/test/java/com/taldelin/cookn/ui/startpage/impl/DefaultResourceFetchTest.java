/*
 * Tests DefaultResourceFetch against a per-test LocalServer: reading a body, the User-Agent it
 * sends, a closed port, and favicon lookup from a page's link tags.
 */
package com.taldelin.cookn.ui.startpage.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldelin.cookn.ui.startpage.ConnectionFailureException;
import com.taldelin.cookn.ui.startpage.LocalServer;

import org.junit.After;
import org.junit.Test;

public class DefaultResourceFetchTest {

    private final LocalServer server = new LocalServer();

    private final DefaultResourceFetch fetch = new DefaultResourceFetch();

    public DefaultResourceFetchTest() throws Exception {
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void fetchReturnsTheBodyOfA2xxAnswerAndNullOtherwise() {
        server.pages.put("/page", "caf\u00e9");
        // The non-ASCII é checks that the body is decoded intact, and the next assertion checks
        // the header the server received.
        assertEquals("caf\u00e9", fetch.fetch(server.url("/page")));
        assertEquals(fetch.getUserAgent(), server.lastUserAgent);
        // A path with no page gives no 2xx answer, so fetch returns null instead of throwing.
        assertNull(fetch.fetch(server.url("/missing")));
    }

    @Test(expected = ConnectionFailureException.class)
    public void fetchFromAClosedPortIsAConnectionFailure() throws Exception {
        fetch.fetch(LocalServer.closedPortUrl("/feed.rss"));
    }

    @Test
    public void fetchFaviconResolvesTheDeclaredIcon() {
        server.pages.put("/recipes/pie", "<html><head><link rel=\"Shortcut Icon\" href=\"/icons/site.ico\"></head></html>");
        server.pages.put("/plain", "<html><head><link rel=\"stylesheet\" href=\"/s.css\"></head></html>");
        // The rel value Shortcut Icon is matched in mixed case, and the root-relative href is
        // resolved against the page URL.
        assertEquals(server.url("/icons/site.ico"), fetch.fetchFavicon(server.url("/recipes/pie")));
        // A page whose only link is a stylesheet yields null.
        assertNull(fetch.fetchFavicon(server.url("/plain")));
    }
}
