/*
 * Runs API GET requests as background tasks. The transport given to setTransport fetches the body
 * for the signed-in uid, and Gson decodes the "data" member into the requested class. The bean, or
 * the exception, is then posted to the main thread for the callback. The transport is read once
 * per request from a volatile field, so it can be set from any thread; until it is set, each
 * request fails with an IOException.
 */
package com.yy.appbase.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.appbase.account.AccountUtil;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * The app's HTTP API: a GET with parameters whose JSON answer ({code, message, data}) is decoded
 * off the main thread and handed to the callback on it. The transport is set at startup.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final Gson GSON = new Gson();
    private static volatile IHttpTransport sTransport;

    /** Carries one request for the signed-in user and gives back the response body. */
    public interface IHttpTransport {
        String httpGet(long uid, String url, Map<String, String> params) throws IOException;
    }

    public static void setTransport(IHttpTransport transport) {
        sTransport = transport;
    }

    /** As httpReq with the data class taken from the callback's type argument. */
    @SuppressWarnings("unchecked")
    public static <T> void httpReq(String url, Map<String, String> params, INetRespCallback<T> callback) {
        // Searches the callback's class and then its superclasses for a directly implemented
        // INetRespCallback<X>. For example, new INetRespCallback<Foo>(){} yields Foo. An argument
        // that is not a plain class, such as List<Foo> or a type variable, leaves Object, and data
        // is then decoded into Gson's generic maps, lists and primitives.
        Class<?> dataClass = Object.class;
        for (Class<?> c = callback.getClass(); c != null && dataClass == Object.class; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == INetRespCallback.class) {
                    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        dataClass = (Class<?>) arg;
                    }
                }
            }
        }
        httpReq(url, params, (Class<T>) dataClass, callback);
    }

    public static <T> void httpReq(final String url, final Map<String, String> params, final Class<T> dataClass,
                                   final INetRespCallback<T> callback) {
        YYTaskExecutor.execute(() -> {
            BaseResponseBean<T> bean = null;
            Exception error = null;
            try {
                IHttpTransport transport = sTransport;
                if (transport == null) {
                    throw new IOException("no network");
                }
                // A body that is not a JSON object throws here and is reported through onError.
                JsonObject json = JsonParser.parseString(transport.httpGet(AccountUtil.getUid(), url, params)).getAsJsonObject();
                bean = new BaseResponseBean<>();
                // A missing code becomes -1, so isSuccess is false; a missing message becomes "".
                bean.code = json.has("code") ? json.get("code").getAsInt() : -1;
                bean.message = json.has("message") ? json.get("message").getAsString() : "";
                // A missing or null data member leaves data null, even when code is 0.
                if (json.has("data") && !json.get("data").isJsonNull()) {
                    bean.data = GSON.fromJson(json.get("data"), dataClass);
                }
            } catch (Exception e) {
                // Every failure, including a parse error, is logged and passed to onError with a
                // null Call and id 0.
                MLog.error(TAG, "request %s failed: %s", url, e.toString());
                error = e;
            }
            final BaseResponseBean<T> result = bean;
            final Exception failure = error;
            YYTaskExecutor.postToMainThread(() -> {
                // With a null callback the request still runs and its result is dropped.
                if (callback == null) {
                    return;
                }
                if (failure != null) {
                    callback.onError(null, failure, 0);
                } else {
                    // This is also called when code is not 0, so the callback must check isSuccess
                    // itself.
                    callback.onResponse(url, result, 0);
                }
            });
        });
    }
}
