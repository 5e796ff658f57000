package com.yy.appbase.common;

/** Called back with a result. */
public interface Callback<T> {
    /**
     * The only method, so a lambda can stand for the callback.
     */
    void onResponse(T data);
}
