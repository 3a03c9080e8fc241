package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for OkGo 2.x's StringCallback: receives a request's result on the main Looper.
 * onSuccess gets the body text of a 2xx answer; onError gets the failure (response null when no
 * answer arrived, e.g. an IOException) or a non-2xx answer (its body already read and closed).
 */
public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
