/*
 * Shows an unpacked reading package stored under the external storage folder
 * .sys_android/<dirName>/html in a WebView. The page script gets a "pep" bridge whose playaudio
 * method plays encrypted audio from the same folder through EncryptedPlayer. dirName and goodsSku
 * come from a serialized DowmLoadGoodBean extra or from resume extras, and onPause writes them to
 * the "bofangjilu" preferences so a later resume can pass them back. Link taps stay in the WebView
 * only for file URLs inside that folder. A new page load or the back button stops the player.
 */
package pep.com.pepep.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fi.peps.EncrypedPlayer.FiPlayerView;
import com.fi.peps.util.EncryptedPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import pep.com.pepep.R;
import pep.com.pepep.Utils.FileUtil;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.util.GoodsNameUtil;
import pep.com.pepep.util.LogUtil;

/**
 * 点读内容item
 */

public class PointReadItemActivity extends BaseActivity implements View.OnClickListener,ExoPlayer.EventListener
{
    /**
     * initView replaces the instance made in onCreate, and the first playaudio call binds the
     * player to whichever instance is current.
     */
    private FiPlayerView fiPlayerView;
    private WebView webView;
    private TextView bar_title;
    private ImageView bar_back;
    private Button but_mulu;
    private SharedPreferences playbackPrefs;
    /**
     * Stays null until the first playaudio call creates it; after that it is reused by switching
     * its source.
     */
    private EncryptedPlayer player;
    private static LinkedHashMap<String, String> widgetInfoMap = new LinkedHashMap<>();
    /**
     * Holds the package folder name, taken from the zip file name without ".zip"; for example,
     * "book1.zip" becomes "book1".
     */
    private String dirName;
    private String path="";
    /**
     * Set only when the activity is opened from goods; onPause prefers it over dirName.
     */
    private String downLoadName;
    private String goodsSku;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setContentView(R.layout.activity_point_read_item);
        fiPlayerView = new FiPlayerView(this);
        initView();
        fiPlayerView.requestFocus();

    }

    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        but_mulu = (Button) findViewById(R.id.bt_contents);
        bar_title = (TextView) findViewById(R.id.bar_title);
        fiPlayerView = new FiPlayerView(this);
        //点击事件
        bar_back.setOnClickListener(this);
        but_mulu.setOnClickListener(this);
        webView = (WebView)findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        //从商品跳转时由商品信息得到路径，如果是恢复播放所带来的跳转，直接取出path
        DowmLoadGoodBean goods = (DowmLoadGoodBean) getIntent().getSerializableExtra("goods");
        if(goods!=null){
            bar_title.setText(GoodsNameUtil.getAllGoodsName(goods.getGoodsName()));
            //解析zip的名称，截去.zip得到html所在目录的名称
            downLoadName = FileUtil.getFileNameFromUrl(goods.getGoodsFilePath());
            // replace removes every ".zip" in the name, not only a trailing one.
            dirName = downLoadName.replace(".zip", "");
            goodsSku = goods.getGoodsSku();
        }else {
           if ("恢复播放".equals(getIntent().getStringExtra("跳转"))) {
               dirName = getIntent().getStringExtra("path");
               goodsSku = getIntent().getStringExtra("sku");
           }
       }

        webView.setWebViewClient(new WebViewClient(){
            // Every URL is handled here. File pages inside the package folder load in this view,
            // other URLs go to an ACTION_VIEW activity, and a missing handler is only logged.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (isContentPage(uri)) {
                    view.loadUrl(url);// 在当前webview中跳转到新的url
                } else {
                    try {
                        PointReadItemActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        LogUtil.getInstance().error("异常="+e.toString());
                    }
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //页面开始加载时停止播放
                PointReadItemActivity.this.stopPlay();
            }

        });
        // Starts on 0.html when it exists and otherwise loads 1.html without checking that it
        // exists.
        File file=new File(Environment.getExternalStorageDirectory()+"/.sys_android/"+dirName+"/html/0.html");
       if(FileUtil.isExist(file)){
           webView.loadUrl("file://" + Environment.getExternalStorageDirectory() + "/.sys_android/" +dirName+ "/html/0.html");
       }else {
           webView.loadUrl("file://" + Environment.getExternalStorageDirectory() + "/.sys_android/" +dirName + "/html/1.html");
       }
        // A color value of 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0);
        LogUtil.getInstance().error("存储路径="+Environment.getExternalStorageDirectory());
        //支持DOM storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);// 使用WebView内置的缩放控件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过js打开新的window
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.requestFocusFromTouch();
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        //注册供页面调用的JS接口pep
        webView.addJavascriptInterface(new MyInterface(this),"pep");

    }
    private boolean isContentPage(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String base = new File(Environment.getExternalStorageDirectory() + "/.sys_android/" + dirName).getCanonicalPath();
            String target = new File(uri.getPath()).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 停止
     */
    public void stopPlay() {
        if (player != null) {
            player.stop();
        }
    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        LogUtil.getInstance().error("加载开始或完成="+isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    /**
     * Every playback error shows the same decryption-failure toast.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
            Toast.makeText(this, "资源解密失败。", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    LogUtil.getInstance().error("播放参数改变="+playbackParameters);
    }

    /**
     * 如果player不为空，就 停止
     */
    @Override
    protected void onDestroy() {
        // The player is stopped before the activity is torn down.
        stopPlay();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause and always writes type 0. The path is downLoadName without ".zip"
        // when that is set, and dirName otherwise, so a resumed session writes back the path it
        // received. commit writes synchronously.
        playbackPrefs = getSharedPreferences("bofangjilu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = playbackPrefs.edit();
        if (downLoadName == null || "".equals(downLoadName)) {
            editor.putInt("type", 0);
            editor.putString("path", dirName);
            editor.putString("sku", goodsSku);
            editor.commit();
        } else {
            editor.putInt("type", 0);
            editor.putString("path", downLoadName.replace(".zip", ""));
            editor.putString("sku", goodsSku);
            editor.commit();
        }
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
    // The contents button loads index.html from the same package folder, and onPageStarted then
    // stops the audio; the back icon stops the audio and closes the screen.
    switch (v.getId()){
        case R.id.bt_contents:
            webView.loadUrl("file://" + Environment.getExternalStorageDirectory() + "/.sys_android/" +dirName + "/html/index.html");
            break;
        case R.id.bar_back:
            stopPlay();
            finish();
            break;
    }
    }
    /**
     * Registered under the name "pep"; only playaudio is exposed to page scripts.
     */
    public class MyInterface {

        //上下文对象
        Context context;

        public MyInterface(Context context) {
            this.context = context;
        }
    @JavascriptInterface
    public void playaudio(String name){//方法名要与js中的方法名一致
              // The name is resolved against the package folder; for example, "audio/1.mp3" with
              // dirName "book" gives .sys_android/book/audio/1.mp3.
              path =  Environment.getExternalStorageDirectory() + "/.sys_android/"+dirName+"/"+name;
        if (path != null) {
            try {
                // The first call creates the player, binds it to fiPlayerView with this activity
                // as its event listener, and calls resume. Later calls stop it and set the new
                // source and SKU; any exception is only logged.
                if (player == null) {
                    player = new EncryptedPlayer(PointReadItemActivity.this, path,goodsSku);
                    player.initView(fiPlayerView, false, false, PointReadItemActivity.this);
                    player.resume();
                } else {
                    player.stop();
                    player.setSrc(path,goodsSku);
                }
            } catch (Exception e) {
                LogUtil.getInstance().error("异常="+e.toString());
            }
        }
        //授权
        if (Util.maybeRequestReadExternalStoragePermission(PointReadItemActivity.this, Uri.fromFile(new File(path)))
                || Util.SDK_INT <= 23) {
            return;
        } else {
        }
    }
}

}
