package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

/**
 * Stand-in for OkGo 2.x (com.lzy.okgo.OkGo), which is not served here: only the static post(url)
 * entry the app calls. Requests go through okhttp3; see {@link PostRequest}.
 */
public class OkGo {
    private OkGo() {
    }

    /** A POST request to url; send it with PostRequest.execute(StringCallback). */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
