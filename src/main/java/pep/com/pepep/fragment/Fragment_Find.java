/*
 * Shows the discovery page in a WebView and turns each in-page link into a detail screen.
 * JavaScript is enabled for the page. The WebViewClient intercepts navigation and sends the tapped
 * URL, plus a faxian flag of "1", to FindTheDetailsActivity. Returning true keeps the WebView on
 * the list page.
 */
package pep.com.pepep.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pep.com.pepep.R;
import pep.com.pepep.activity.FindTheDetailsActivity;
import pep.com.pepep.http.Urls;
import pep.com.pepep.util.LogUtil;

/**
 * 发现：发现列表网页，点开的文章在 FindTheDetailsActivity 里显示（可分享）
 */
public class Fragment_Find extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        webView = view.findViewById(R.id.wv_find);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            // This two-argument overload is the one older Android versions call. On newer versions
            // the default WebResourceRequest overload forwards here with the request URL, so both
            // paths reach this code.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.getInstance().error("发现详情:" + url);
                Intent intent = new Intent(getActivity(), FindTheDetailsActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("faxian", "1");
                startActivity(intent);
                return true;
            }
        });
        webView.loadUrl(Urls.FOUND);
        return view;
    }
}
