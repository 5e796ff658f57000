package com.yy.appbase.service;

/** The web module: opens pages in the app's web window. */
public interface IWebService {
    /**
     * title names the web window; the page at url is opened by the web module.
     */
    void loadUrl(String url, String title);
}
