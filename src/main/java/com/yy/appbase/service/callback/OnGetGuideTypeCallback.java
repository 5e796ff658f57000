package com.yy.appbase.service.callback;

import okhttp3.Call;

/**
 * The guide the find-friends page shows a user: 1 after a PK game, 2 after a single game, 0 none.
 */
public interface OnGetGuideTypeCallback {
    void onGetGuideTypeSuccess(int type);

    /**
     * The request failed before the server answered.
     */
    void onError(Call call, Exception e, int id);

    /**
     * An answer came, but not a success or without data.
     */
    void onResponseError(int code, String message, String cause);
}
