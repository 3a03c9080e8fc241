/*
 * Sends form POSTs through one shared OkHttp client and delivers the outcome to a ResultCallback
 * on the main thread. On a successful response the callback gets the body text; on a network
 * failure or a non-success status it gets the request and the exception. Params are added to the
 * form in the order given.
 */
package pep.com.pepep.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 表单 POST（x-www-form-urlencoded），异步执行，回调在主线程
 */
public class HttpUtils {
    /**
     * One client serves every call, so its connection pool and dispatcher are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postAsyn(String url, final ResultCallback<String> callback, Param... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendError(callback, request, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-success status closes the body and is turned into an IOException,
                    // which the catch below reports through onError.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read here on OkHttp's worker thread; only the finished string is
                    // posted to the main thread.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    sendError(callback, request, e);
                }
            }
        });
    }

    /**
     * Posts onError to the main looper, so success and failure both reach the callback on the same
     * thread.
     */
    private static void sendError(final ResultCallback<String> callback, final Request request, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
