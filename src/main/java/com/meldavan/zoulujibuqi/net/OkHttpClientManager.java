/*
 * Sends JSON bodies by POST through one static OkHttpClient, either blocking the caller with post
 * or queuing with postAsyn. The async path reads the body on OkHttp's worker thread and parses it
 * with Gson into the type taken from the callback's generic superclass. It then posts the result,
 * or any failure, to the main looper, so callbacks may touch views.
 */
package com.meldavan.zoulujibuqi.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * JSON POSTs over one shared OkHttpClient. postAsyn parses the body with Gson into the callback's
 * type argument and calls back on the main thread.
 */
public class OkHttpClientManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    private static final Gson mGson = new Gson();
    private static final Handler mDelivery = new Handler(Looper.getMainLooper());

    private static Request buildPost(String url, String json) {
        return new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread. The caller owns the
     * returned Response and must close its body.
     */
    public static Response post(String url, String json) throws IOException {
        return mOkHttpClient.newCall(buildPost(url, json)).execute();
    }

    public static void postAsyn(String url, final ResultCallback callback, String json) {
        mOkHttpClient.newCall(buildPost(url, json)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(final Response response) {
                try {
                    // There is no status check: a body from any HTTP status that parses becomes a
                    // result, and a body that is not valid JSON for mType lands in the catch.
                    // string() reads and closes the body.
                    final Object result = mGson.fromJson(response.body().string(), callback.mType);
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    // Parse failures and body read errors reach onError the same way network
                    // failures do.
                    sendFailed(response.request(), e, callback);
                }
            }
        });
    }

    private static void sendFailed(final Request request, final Exception e, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    public static abstract class ResultCallback<T> {
        Type mType;

        public ResultCallback() {
            // For new ResultCallback<LoginResult>() {} the superclass is
            // ResultCallback<LoginResult>, so mType is LoginResult. Only the direct superclass is
            // inspected. A subclass without a type argument, or one two levels down, gets
            // Object.class, and Gson then returns untyped maps and lists.
            Type superclass = getClass().getGenericSuperclass();
            mType = superclass instanceof ParameterizedType
                    ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
