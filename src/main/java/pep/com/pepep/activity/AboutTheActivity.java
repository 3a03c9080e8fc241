package pep.com.pepep.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import pep.com.pepep.R;
import pep.com.pepep.http.Urls;

/**
 * 网页说明页：id 1-5 为关于/协议等页面，6 为轮播图链接（url + picTitle）
 */
public class AboutTheActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_the);
        initViews();
        final TextView barTitle = (TextView) findViewById(R.id.bar_title);
        String id = getIntent().getStringExtra("id");
        String url;
        String title = null;
        if ("6".equals(id)) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("picTitle");
        } else if ("2".equals(id)) {
            url = Urls.ABOUT2;
        } else if ("3".equals(id)) {
            url = Urls.ABOUT3;
        } else if ("4".equals(id)) {
            url = Urls.ABOUT4;
        } else if ("5".equals(id)) {
            url = Urls.ABOUT5;
        } else {
            url = Urls.ABOUT1;
        }
        final boolean fixedTitle = title != null;
        barTitle.setText(title);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                //未指定标题时用网页标题
                if (!fixedTitle && !TextUtils.isEmpty(t)) {
                    barTitle.setText(t);
                }
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
