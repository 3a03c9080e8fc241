/*
 * One OkHttpClient, with 60-second connect, read and write timeouts, is built lazily under a lock
 * and shared by all requests. Each request's body is built from its parameters in the order they
 * were added. Failures and answers, including a URL that fails to build, reach the callback
 * through posts to the main Looper.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for OkGo 2.x's PostRequest on okhttp3: string parameters sent as multipart/form-data
 * when isMultipart(true), else application/x-www-form-urlencoded. execute() enqueues the call
 * (any thread may call it) and reports to the callback on the main Looper.
 */
public class PostRequest {
    private static final Object LOCK = new Object();
    private static OkHttpClient client;

    private final String url;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private boolean multipart;
    private Object tag;

    public PostRequest(String url) {
        this.url = url;
    }

    /** Adds a parameter; isReplace (default true) drops earlier values of key. Null values are ignored. */
    public PostRequest params(String key, String value, boolean... isReplace) {
        if (key == null || value == null) {
            return this;
        }
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = params.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
        return this;
    }

    public PostRequest isMultipart(boolean isMultipart) {
        this.multipart = isMultipart;
        return this;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Call call;
        try {
            Request request = new Request.Builder().url(url).post(body()).tag(tag).build();
            call = client().newCall(request);
        } catch (final RuntimeException e) {
            // e.g. an unparseable URL: no call was made
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, null, e);
                }
            });
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(c, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call c, final Response response) {
                String text;
                try {
                    text = response.body() != null ? response.body().string() : "";
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(c, response, e);
                        }
                    });
                    return;
                } finally {
                    response.close();
                }
                final String s = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            callback.onSuccess(s, c, response);
                        } else {
                            callback.onError(c, response, new IllegalStateException(
                                    "HTTP " + response.code() + " " + response.message()));
                        }
                    }
                });
            }
        });
    }

    private RequestBody body() {
        if (multipart && !params.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    builder.addFormDataPart(entry.getKey(), value);
                }
            }
            return builder.build();
        }
        // a multipart body needs at least one part, so an empty one is sent as an empty form
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                builder.add(entry.getKey(), value);
            }
        }
        return builder.build();
    }

    private static OkHttpClient client() {
        synchronized (LOCK) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
            }
            return client;
        }
    }
}
