package com.taldelin.cookn.ui.startpage;

import java.net.URL;

public interface ResourceFetch {
    /* fetch a URL and return the content there
     */
    String fetch(String url);
    String getUserAgent();
    String fetchFavicon(String faviconUrl);
    /**
     * Turns a resource spec into a URL.
     */
    URL buildResourceUrl(String resourceSpec);
}
