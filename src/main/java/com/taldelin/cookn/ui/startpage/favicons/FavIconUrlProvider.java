package com.taldelin.cookn.ui.startpage.favicons;

public interface FavIconUrlProvider {
    /* lets the favicon url for a feed be overridden
     */
    String getFavIconUrl(String feedUrl);
}
