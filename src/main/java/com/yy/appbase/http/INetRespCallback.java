package com.yy.appbase.http;

import okhttp3.Call;

/** The answer to an HTTP request of the app's API: a transport failure, or the decoded response. */
public interface INetRespCallback<T> {
    void onError(Call call, Exception e, int id);

    /**
     * response may carry a nonzero code, so check isSuccess() before using data.
     */
    void onResponse(String url, BaseResponseBean<T> response, int id);
}
