package com.yy.appbase.http;

/** The envelope of the app's HTTP API: a code (0: success), a message and the data. */
public class BaseResponseBean<T> {
    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * code stays 0 and message stays null, so the result reads as successful.
     */
    public static <T> BaseResponseBean<T> buildSuccessResp(T data) {
        BaseResponseBean<T> bean = new BaseResponseBean<>();
        bean.data = data;
        return bean;
    }
}
