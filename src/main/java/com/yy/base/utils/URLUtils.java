/*
 * Rebuilds a URL's query so one parameter appears once, last.
 */
package com.yy.base.utils;

import android.net.Uri;

/** Edits URLs. */
public class URLUtils {
    /** url with the query parameter key=value added (replacing one of that name). */
    public static String addParam(String url, String key, String value) {
        if (url == null || key == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Clearing and then re-adding the other names keeps their order and repeated values but
        // drops every old key; ?a=1&k=2&b=3 with k=9 becomes ?a=1&b=3&k=9.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(key)) {
                for (String v : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, v);
                }
            }
        }
        builder.appendQueryParameter(key, value);
        return builder.build().toString();
    }
}
