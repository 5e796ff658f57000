package com.yy.hiyo.im;

import com.yy.appbase.http.HttpUtil;
import com.yy.appbase.http.INetRespCallback;

import java.util.HashMap;
import java.util.Map;

/** The IM module's HTTP requests. */
public class ImRepository {
    /**
     * A path only, handed to HttpUtil.httpReq as it is.
     */
    public static final String URL_SEARCH_FRIENDS = "/friend/search";

    /**
     * Searches users whose nick holds key, from the from-th, at most limit; the answer's data is
     * the callback's type (its "user_info" list).
     */
    public static <T> void searchFriendsWithNick(String key, int from, int limit, INetRespCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        // from and limit go as decimal text, e.g. 20 becomes "20".
        params.put("from", String.valueOf(from));
        params.put("limit", String.valueOf(limit));
        HttpUtil.httpReq(URL_SEARCH_FRIENDS, params, callback);
    }
}
