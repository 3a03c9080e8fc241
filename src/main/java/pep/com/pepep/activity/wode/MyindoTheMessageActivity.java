package pep.com.pepep.activity.wode;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.activity.FindTheDetailsActivity;
import pep.com.pepep.http.Urls;

/**
 * 我的消息：消息列表网页，点击消息打开详情
 */
public class MyindoTheMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myindo_the_message);
        initViews();
        initTitleBar(1, "我的消息", 0);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(MyindoTheMessageActivity.this, FindTheDetailsActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("faxian", "0");
                startActivity(intent);
                return true;
            }
        });
        webView.loadUrl(Urls.THE_MESSAGE);
    }
}
