/*
 * Shows the web page named by the launching intent's "url" extra in a WebView and hides the
 * progress bar once a page finishes loading. When the "faxian" extra is "1", the right-hand
 * title-bar image becomes a share button. Tapping it builds a fresh share listener and then opens
 * a share panel for WeChat, WeChat Moments and Sina Weibo, carrying the page URL, a fixed title
 * and a description chosen by that same extra. Share results return through onActivityResult,
 * which hands them to UMShareAPI so the listener's toasts can fire.
 */
package pep.com.pepep.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import pep.com.pepep.R;

public class FindTheDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page address from the "url" extra; the same string is loaded into the WebView and later
     * shared as the link.
     */
    public String url1;
    private WebView webview1;
    private ProgressBar progressbar;
    private ImageView bar_back, bar_close;
    private TextView bar_title;
    private UMShareListener umShareListener;
    /**
     * Value of the "faxian" extra, read in initView and setReSourceShare: "1" shows the share
     * button and picks the "发现" description, and any other value picks "消息".
     */
    public String detailType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_the_details);
        initView();
    }

    private void initView() {
        url1 = getIntent().getStringExtra("url");
        detailType = getIntent().getStringExtra("faxian");
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setVisibility(View.GONE);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        bar_close = (ImageView) findViewById(R.id.bar_close);
        bar_close.setOnClickListener(this);
        // equals is called on detailType directly, so the launching intent is expected to carry a
        // "faxian" extra. For any value other than "1", bar_close keeps the visibility its layout
        // gives it.
        if (detailType.equals("1")) {
            bar_close.setVisibility(View.VISIBLE);
            bar_close.setImageResource(R.drawable.faxianfenxiang2);
            bar_close.setMaxWidth(10);
            bar_close.setMaxHeight(10);
        }
        // The WebView is configured here but receives no WebChromeClient, so the progress bar is
        // never updated with a percentage; it is only hidden when a page finishes.
        webview1 = (WebView) findViewById(R.id.webView1);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        WebSettings settings = webview1.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        //设置支持Javascript
        webview1.getSettings().setJavaScriptEnabled(true);
        webview1.loadUrl(url1);
        webview1.requestFocusFromTouch();
        //无水平方向滚动条
        webview1.setHorizontalScrollBarEnabled(false);
        //无垂直方向滚动条
        webview1.setVerticalScrollBarEnabled(false);
        //设置WebViewClient
        webview1.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // bar_close has no close behaviour here; it acts only as the share button.
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.bar_close:
                // Order matters: the listener must be assigned first, because setReSourceShare
                // passes the umShareListener field to setCallback.
                shareHuiDiao();
                setReSourceShare();
                break;
        }
    }

    /**
     * 設置返回鍵盤操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the page has history finishes the activity instead of stepping back in the
        // WebView. With no history, the key goes to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview1.canGoBack()) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces umShareListener on each call. Each callback shows a toast with the platform name
     * and the outcome: start, success, failure or cancel.
     */
    public void shareHuiDiao() {
        umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Toast.makeText(FindTheDetailsActivity.this, "分享开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(FindTheDetailsActivity.this, share_media + ":分享成功了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(FindTheDetailsActivity.this, share_media + ":分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(FindTheDetailsActivity.this, share_media + ":分享取消了", Toast.LENGTH_SHORT).show();
            }
        };

    }

    /**
     * 分享当前网页
     */
    public void setReSourceShare() {
        // The share card links to url1 and uses the app logo resource as its thumbnail.
        UMImage thumb = new UMImage(this, R.drawable.app_logo);
        UMWeb web = new UMWeb(url1);
        web.setTitle("示例课堂");//标题
        if (detailType.equals("1")) {
            web.setDescription("发现");
        } else {
            //内容
            web.setDescription("消息");
        }
        web.setThumb(thumb);  //缩略图
        // The panel offers exactly three targets, and their outcomes are reported to
        // umShareListener.
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platform app's result must be forwarded so the share SDK can finish the share and
        // call back the listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);  //回调方法
    }
}
