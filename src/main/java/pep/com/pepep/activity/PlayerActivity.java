/*
 * Shows one shop item, either a single goods or a package, and lets the user buy it, download it,
 * play it, favorite it, comment on it and share it. initView reads the intent extras and opens the
 * local goodsInfo database; initData then fetches the item from the server, fills the text views
 * and sets the main button label. onClick acts on that label: buying posts to the cart.
 * Downloading runs checkBeforeDownload, then DownLoadUrlTask, then dbInsert and the overloaded
 * checkBeforeDownload, and finally doDownLoadWork. Playing builds an EncryptedPlayer from the row
 * that isDownloadInDb loaded into dgb. Async callbacks fill the shared fields sku, actCode and
 * fullDownloadUrl; the SharedPreferences files skuAct and skuOrder carry values between steps,
 * keyed by sku.
 */
package pep.com.pepep.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fi.peps.EncrypedPlayer.FiPlayerView;
import com.fi.peps.util.DatabaseUtil;
import com.fi.peps.util.EncryptedPlayer;
import com.fi.peps.util.SourceUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.okhttp.Request;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.GuestGoOutApplication;
import pep.com.pepep.R;
import pep.com.pepep.Utils.FileUtil;
import pep.com.pepep.activity.wode.ShoppingActivity;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.bean.GoodStatu;
import pep.com.pepep.bean.GoodsListBean;
import pep.com.pepep.bean.GoodsStatusVo;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.AsyncTaskManager;
import pep.com.pepep.util.DateUtils;
import pep.com.pepep.util.DownLoadTask;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.HttpUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.MD5;
import pep.com.pepep.util.ParamsHandle;
import pep.com.pepep.util.WifiLockManager;

/**
 * Receives player events and the player view's back, full-screen and share clicks, and handles
 * clicks on its own buttons through one onClick switch on view id.
 */
public class PlayerActivity extends BaseActivity implements ExoPlayer.EventListener, FiPlayerView.OnClickCallBackListener, View.OnClickListener {

    private Button btn_shop, xiazai, pinglun, fenxiang;
    private TextView t_size, t_type, t_title, t_introduce;
    private ImageView shoucang;
    /**
     * Opened in initView and shared by every query here and by each DownLoadTask that
     * doDownLoadWork creates.
     */
    private SQLiteDatabase db;
    //本地数据库对象
    private MySQL mySQL;
    /**
     * Built in onCreate when the intent carries a study path and sku, or in onClick when the 学习
     * button is pressed; onStop pauses it and onDestroy releases it.
     */
    private EncryptedPlayer player;
    //视频跟随手机旋转，布局隐藏
    private RelativeLayout linearLayout;
    //接受的数据
    private int type;
    private String shopStatus;
    private String id;
    //商品对象
    private GoodsListBean goodsListBean;
    private GoodStatu goodStatu;
    private boolean status;
    /**
     * When both this and studyPath are non-null, the activity was opened for playback, and
     * onStart, onPause and onNewIntent work on the player.
     */
    private String studySku;
    private String studyPath;
    private SharedPreferences playbackPrefs;
    /**
     * Starts as null and is set from the server response in initData; it keys the skuAct and
     * skuOrder preferences, so the download steps read those entries only after initData has
     * answered.
     */
    private String sku;
    /**
     * Refreshed from getUid() before each goodsInfo query, so every lookup matches the current
     * user.
     */
    private String uid;
    /**
     * The relative path returned by SourceUtil.getFileUrl; DownLoadUrlTask prefixes it with the
     * configured server base to form fullDownloadUrl.
     */
    private String download;
    /**
     * Filled only by isDownloadInDb, and only when a row with status "2" points to a file that
     * exists; the 学习 branch reads its path and sku.
     */
    private DowmLoadGoodBean dgb;
    private DownLoadTask task;
    /**
     * A hidden folder under external storage; doDownLoadWork creates it if it is absent.
     */
    private String basePath = Environment.getExternalStorageDirectory() + "/.sys_android/";
    // 下载链接
    private String fullDownloadUrl;
    /**
     * Read from the skuAct preferences in DownLoadUrlTask and written into new rows by dbInsert.
     */
    private String actCode;
    private UMShareListener umShareListener;
    private FiPlayerView fiPlayerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initView();
        initData();

        // If building the player fails, studyPath is cleared, so onStart, onPause and onNewIntent
        // skip the player afterwards.
        if (studyPath != null && studySku != null) {
            try {
                player = new EncryptedPlayer(PlayerActivity.this, studyPath, studySku);
                // Disabling the main button stops a second player from being built through the 学习
                // branch while this one plays.
                btn_shop.setEnabled(false);
            } catch (Exception e) {
                studyPath = null;
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // The view is bound here, but the player is attached to it later in onStart, which runs
        // after onCreate.
        fiPlayerView = (FiPlayerView) findViewById(R.id.my_view);
        //设置请求焦点
        fiPlayerView.requestFocus();
        fiPlayerView.setCallBackListener(this);
        findViewById(R.id.root);
        linearLayout = (RelativeLayout) findViewById(R.id.linearlayout_video);
    }

    /**
     * Picks the endpoint from type: 0 goes to goods/get/<id>, and any other value goes to
     * pkg/get/<id>. For example, a missing extra gives the default 10, which is fetched as a
     * package. It is also called again after a favorite change so that the icon is redrawn.
     */
    private void initData() {
        String path = null;
        if (type == 0) {
            path = "http://shop.example/pep_shop/pep/api/goods/get/" + id;
        } else {
            path = "http://shop.example/pep_shop/pep/api/pkg/get/" + id;
        }
        HttpUtils.postAsyn(path, new HttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.getInstance().error("系统异常：" + request.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.getInstance().error("服务器返回数据:" + response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    // Both "result" and "result_obj" must be present; if either is missing, a
                    // JSONException is thrown and caught here, so the fields and views keep their
                    // previous values.
                    JSONObject result = obj.getJSONObject("result");
                    JSONObject result_obj = obj.getJSONObject("result_obj");
                    goodsListBean = GsonUtils.parseJsonWithGson(result.toString(), GoodsListBean.class);
                    goodStatu = GsonUtils.parseJsonWithGson(result_obj.toString(), GoodStatu.class);
                    // Stored for later use as the preferences key and as the download parameter.
                    sku = goodsListBean.getSku();
                    t_size.setText("大小：" + goodsListBean.getFileSize() + "MB");
                    t_type.setText("分类：" + goodsListBean.getSubject());
                    t_title.setText(goodsListBean.getGoodsName());
                    t_introduce.setText(goodsListBean.getGoodsCont());
                    pinglun.setText(goodStatu.getEval_count() + "条");
                    // A null download count is shown as "0次" instead of "null次".
                    if (goodsListBean.getDownCount() != null) {
                        xiazai.setText(goodsListBean.getDownCount() + "次");
                    } else {
                        xiazai.setText("0" + "次");
                    }

                    // Picks the label: paid and with a playable local file gives 学习, paid without
                    // one gives 下载, and unpaid gives 购买. onClick dispatches on these exact
                    // strings, so any change to a label must also be made there. isDownloadInDb
                    // also loads dgb as a side effect.
                    if (goodStatu.getIspay().equals("T")) {
                        if (isDownloadInDb()) {
                            btn_shop.setText("学习");
                        } else {
                            btn_shop.setText("下载");
                        }
                    } else {
                        btn_shop.setText("购买");
                    }
                    // Only "T" shows the filled favorite icon; onClick reads the same fav value to
                    // choose between adding and removing the favorite.
                    if (goodStatu.getFav().equals("T")) {
                        shoucang.setBackgroundResource(R.drawable.shoucanghong2x);
                    } else {
                        shoucang.setBackgroundResource(R.drawable.shoucang2x);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new HttpUtils.Param("data", ParamsHandle.fromJSON(this, false).toString()));

    }

    //初始化控件
    public void initView() {
        // Besides binding the views, it opens the database and copies the intent extras into
        // fields, which initData and onCreate depend on.
        pinglun = (Button) findViewById(R.id.button_pinglun);
        pinglun.setOnClickListener(this);
        xiazai = (Button) findViewById(R.id.button_xiazai);
        xiazai.setOnClickListener(this);
        btn_shop = (Button) findViewById(R.id.btn_video_goumai);
        btn_shop.setOnClickListener(this);
        fenxiang = (Button) findViewById(R.id.button_zhuanfa);
        fenxiang.setOnClickListener(this);
        t_size = (TextView) findViewById(R.id.video_tv_size);
        t_type = (TextView) findViewById(R.id.video_tv_type);
        t_title = (TextView) findViewById(R.id.video_tv_name);
        t_introduce = (TextView) findViewById(R.id.text_introduce);
        shoucang = (ImageView) findViewById(R.id.button_shoucang);
        shoucang.setOnClickListener(this);
        //打开数据库，如果数据库不存在，创建数据库
        mySQL = new MySQL(PlayerActivity.this, "pep.db", null, 1);
        //得到可以读写的数据库
        db = mySQL.getWritableDatabase();
        //学习的状态
        Intent intent = getIntent();
        status = intent.getBooleanExtra("status", false);
        //商品或者套餐的id
        id = intent.getStringExtra("id");
        //类型：0=商品，1=套餐
        type = intent.getIntExtra("type", 10);
        //购买状态
        shopStatus = intent.getStringExtra("shopstatus");
        studySku = intent.getStringExtra("studySku");
        studyPath = intent.getStringExtra("studyPath");
        LogUtil.getInstance().error("type:" + type);
    }

    @Override
    public void onClick(View v) {
        // One switch serves all four buttons and the favorite icon, since each registers this
        // activity as its listener.
        switch (v.getId()) {
            case R.id.button_zhuanfa:
                shareHuiDiao();
                setReSourceShare();
                break;
            case R.id.btn_video_goumai:
                //购买
                String te = btn_shop.getText().toString().trim();
                if (te.equals("学习")) {
                    // Called only to reload dgb from the local row before the player is built; its
                    // return value is ignored.
                    isDownloadInDb();
                    //播放视频
                    try {
                        player = new EncryptedPlayer(PlayerActivity.this, dgb.getGoodsFilePath(), dgb.getGoodsSku());
                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The view is fetched again and the callbacks re-registered before the new
                    // player is attached to it.
                    fiPlayerView = (FiPlayerView) findViewById(R.id.my_view);
                    //设置请求焦点
                    fiPlayerView.requestFocus();
                    fiPlayerView.setCallBackListener(this);
                    player.initView(fiPlayerView, PlayerActivity.this);
                    btn_shop.setEnabled(false);
                } else if (te.equals("下载")) {
                    // Only one download runs at a time; while any task is running, this press only
                    // shows a toast and returns.
                    if (AsyncTaskManager.hasTaskRunning()) {
                        Toast.makeText(this, "正在下载其他资源，该资源已加入下载列表。", Toast.LENGTH_LONG).show();
                        return;
                    }
                    checkBeforeDownload();
                } else if (te.equals("购买")) {
                    // The server needs goodsId for a single goods (type 0) and pkgId otherwise.
                    Map<String, Object> map = new HashMap<>();
                    if (type == 0) {
                        map.put("goodsId", id);
                        LogUtil.getInstance().error("goodsId=" + id);
                    } else {
                        map.put("pkgId", id);
                        LogUtil.getInstance().error("pkgId=" + id);
                    }

                    HttpUtils.postAsyn("http://shop.example/pep_shop/pep/api/cart/save",
                            new HttpUtils.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {

                                }

                                @Override
                                public void onResponse(String response) {
                                    LogUtil.getInstance().error("购物车添加数据:" + response);
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        Object err_code = object.get("err_code");
                                        Object err_desc = object.get("err_desc");
                                        // err_code is compared as an Object, so only a JSON string
                                        // "200" counts as success; on success the item's sku is
                                        // passed to ShoppingActivity.
                                        if (err_code.equals("200")) {
                                            String sku = goodsListBean.getSku();
                                            Intent intent = new Intent(PlayerActivity.this, ShoppingActivity.class);
                                            intent.putExtra("sku", sku);
                                            startActivity(intent);

                                        } else {
                                            Toast.makeText(PlayerActivity.this, err_desc.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new HttpUtils.Param("data", ParamsHandle.fromJson(this, map, true)));

                }
                break;
            case R.id.button_pinglun:
                // The comment screen gets the same type and id, so it can tell goods from
                // packages.
                Intent intent = new Intent(PlayerActivity.this, PingLunActivity.class);
                intent.putExtra("goodType", type);
                intent.putExtra("goodId", id);
                startActivity(intent);
                break;
            case R.id.button_shoucang:
                Map<String, Object> map = new HashMap<>();
                if (type == 0) {
                    map.put("goodsId", id);
                } else {
                    map.put("pkgId", id);
                }
                // A fav value of "F" adds the item to favorites with goodsId or pkgId. Any other
                // value removes it, posting only the id. Both replies call initData, which
                // re-reads fav and redraws the icon.
                if (goodStatu.getFav().equals("F")) {
                    HttpUtils.postAsyn("http://shop.example/pep_shop/pep/api/favorite/save",
                            new HttpUtils.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {

                                }

                                @Override
                                public void onResponse(String response) {
                                    LogUtil.getInstance().error("收藏状态:" + response);
                                    initData();
                                }
                            }, new HttpUtils.Param("data", ParamsHandle.fromJson(this, map, true)));
                } else {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("id", id);
                    HttpUtils.postAsyn("http://shop.example/pep_shop/pep/api/favorite/del",
                            new HttpUtils.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {

                                }

                                @Override
                                public void onResponse(String response) {
                                    initData();
                                    LogUtil.getInstance().error("response取消收藏：" + response);
                                }
                            }, new HttpUtils.Param("data", ParamsHandle.fromJson(this, map1, true)));
                }
                break;
        }
    }


    /**
     * 数据库添加数据
     */
    public void dbInsert() {
        uid = getUid();
        if ("".equals(uid)) {
            return;
        }
        //查询数据库是否存在数据
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsListBean.getId()), String.valueOf(uid)});
        LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());

        if (cursor == null || cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("goodsId", goodsListBean.getId());
            values.put("goodsType", goodsListBean.getGoodsType());
            values.put("goodsImg", goodsListBean.getCoverImg());
            values.put("goodsDown", fullDownloadUrl);
            values.put("goodsSku", goodsListBean.getSku());
            values.put("goodsName", goodsListBean.getGoodsName());
            values.put("goodsShortName", goodsListBean.getGoodsShortName());
            values.put("actCode", actCode);
            values.put("goodsGrade", goodsListBean.getGradeName());
            values.put("goodsSubject", goodsListBean.getSubject());
            // Status "1" does not count as downloaded: isDownloadInDb accepts only rows whose
            // status is "2".
            values.put("downloadStatus", "1");
            values.put("fileSize", goodsListBean.getFileSize());
            values.put("updateTime", DateUtils.getNow());
            db.insert("goodsInfo", null, values);
            db.close();
            cursor.close();
        } else {
            ContentValues values = new ContentValues();
            values.put("goodsDown", fullDownloadUrl);
            values.put("downloadStatus", "1");
            values.put("updateTime", DateUtils.getNow());
            // The update matches on goodsId alone, so it changes every row with this goods id,
            // whatever its uid.
            String[] args1 = {goodsListBean.getId()};
            db.update("goodsInfo", values, "goodsId = ?", args1);
        }
    }

    /**
     * 检查并且下载相关操作
     */
    private void checkBeforeDownload() {
        if (!hasGoodsInDb()) {
            //先取得actCode
            String path = "http://shop.example/pep_shop/pep/api/goods/findActCode/" + id;
            HttpUtils.postAsyn(path, new HttpUtils.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.getInstance().error("系统异常：" + request.toString());
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.getInstance().error("服务器返回数据:" + response.toString());
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONObject result = obj.getJSONObject("result");
                        GoodsStatusVo goods = GsonUtils.parseJsonWithGson(result.toString(), GoodsStatusVo.class);
                        updateActOrder(goods);
                        new DownLoadUrlTask().execute();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new HttpUtils.Param("data", ParamsHandle.fromJSON(this, false).toString()));
        } else {
            try {
                new DownLoadUrlTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询本地数据库中是否存在该商品
     *
     * @return
     */
    private boolean hasGoodsInDb() {
        boolean result = false;
        uid = getUid();
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsListBean.getId()), String.valueOf(uid)});
        LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
        if (cursor != null && cursor.getCount() != 0) {
            result = true;
            cursor.close();
        }
        return result;
    }

    /**
     * 查询是否存在这个资源，如果存在返回对应的值
     *
     * @return
     */
    private boolean isDownloadInDb() {
        boolean result = false;
        uid = getUid();
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsListBean.getId()), String.valueOf(uid)});
        LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            return false;
        } else {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                String downLoadStatus = cursor.getString(cursor
                        .getColumnIndex("downloadStatus"));
                if ("2".equals(downLoadStatus)) {
                    String goodsFilePath = cursor.getString(cursor
                            .getColumnIndex("goodsFilePath"));
                    if (goodsFilePath == null || "".equals(goodsFilePath)) {
                        cursor.close();
                        return result;
                    }
                    File localFile = new File(goodsFilePath);
                    if (FileUtil.isExist(localFile)) {
                        dgb = new DowmLoadGoodBean();
                        dgb.setDownloadStatus(downLoadStatus);
                        dgb.setGoodsFilePath(goodsFilePath);
                        // goodsType is stored as text and parsed here, so a non-numeric value
                        // would throw NumberFormatException.
                        dgb.setGoodsType(Integer.parseInt(cursor.getString(cursor
                                .getColumnIndex("goodsType"))));
                        dgb.setGoodsSku(cursor.getString(cursor
                                .getColumnIndex("goodsSku")));
                        dgb.setGoodsId(cursor.getString(cursor
                                .getColumnIndex("goodsId")));
                        cursor.close();
                        return true;
                    }
                }
            }
            cursor.close();
            return result;
        }
    }

    /**
     * 取得actCode后写入数据库，并保存actCode和订单号
     *
     * @param goods
     */
    private void updateActOrder(GoodsStatusVo goods) {
        // 首先查询是否存在
        uid = getUid();
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsListBean.getId()), String.valueOf(uid)});
        LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
        if (cursor == null || cursor.getCount() == 0) {
            // 既然不存在那么就需要插入
            ContentValues values = new ContentValues();
            // The new row takes its goodsId from the intent id, while the lookup above uses the id
            // from the server response.
            values.put("goodsId", id);
            values.put("uid", uid);
            values.put("goodsType", goodsListBean.getGoodsType());
            values.put("goodsImg", goodsListBean.getCoverImg());
            values.put("goodsSku", goodsListBean.getSku());
            values.put("goodsName", goodsListBean.getGoodsName());
            values.put("goodsShortName", goodsListBean.getGoodsShortName());
            values.put("goodsGrade", goodsListBean.getGradeName());
            values.put("goodsSubject", goodsListBean.getSubject());
            values.put("fileSize", goodsListBean.getFileSize());
            values.put("downloadStatus", "1");
            values.put("actCode", goods.getActCode());
            values.put("updateTime", DateUtils.getNow());
            db.insert("goodsInfo", null, values);
        }
        cursor.close();
        //保存所有用到的参数
        SharedPreferences sharedPreferences = getSharedPreferences("skuAct", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        SharedPreferences sharedPreferences1 = getSharedPreferences("skuOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences1.edit();

        editor.putString(sku, goods.getActCode());
        editor1.putString(sku, goods.getOrderNo());
        editor.commit();
        editor1.commit();
    }


    @Override
    public void onNewIntent(Intent intent) {
        if (studyPath != null && studySku != null) {
            player.releasePlayer();
        }
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (studyPath != null && studySku != null) {
            player.initView(fiPlayerView, PlayerActivity.this);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        if (AsyncTaskManager.getTaskByGoodsId(id) != null) {
            task = (DownLoadTask) AsyncTaskManager.getTaskByGoodsId(id);
            task.setOriginalBtn(btn_shop);
            if (task.getStatus() == AsyncTask.Status.PENDING) {
                task.execute();
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        //存播放记录
        if (studyPath != null && studySku != null) {
            playbackPrefs = getSharedPreferences("bofangjilu", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = playbackPrefs.edit();
            editor.putInt("type", 2);
            editor.putLong("time", player.getCurrentPosition());
            editor.putString("path", studyPath);
            editor.putString("sku", studySku);
            editor.putString("id", id);
            editor.commit();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.releasePlayer();
        }
    }


    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY && getIntent().hasExtra("time")) {//恢复播放：到上次的位置
            player.seekTo(getIntent().getLongExtra("time", 0));
            getIntent().removeExtra("time");
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Toast.makeText(PlayerActivity.this, "资源解密失败。", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPositionDiscontinuity() {

    }


    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onClickBackButton(View v) {
        finish();
    }

    @Override
    public void onClickFullScreenButton(View v) {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onClickShareButton(View v) {
        shareHuiDiao();
        setReSourceShare();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
        fiPlayerView.refreshDrawableState();
        LogUtil.getInstance().error("屏幕切换");
    }


    /**
     * 检查并且下载
     *
     * @param sku
     * @param fullDownloadUrl
     * @param id
     * @param btn_shop
     */
    private void checkBeforeDownload(String sku, String fullDownloadUrl, String id, Button btn_shop) {
        ConnectivityManager connectivityManager = (ConnectivityManager) GuestGoOutApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifiState == NetworkInfo.State.CONNECTED) {
            try {
                doDownLoadWork(sku, fullDownloadUrl, id, btn_shop);
            } catch (MalformedURLException e1) {
                Toast.makeText(GuestGoOutApplication.context, "启动下载失败，请重试。", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {

            ContinueListener goon = new ContinueListener(sku, fullDownloadUrl,
                    id, btn_shop);
            AlertDialog.Builder noWifiDialog = new AlertDialog.Builder(PlayerActivity.this);
            noWifiDialog.setTitle("网络提示信息");
            noWifiDialog.setMessage("您正在使用移动网络，继续下载会使用流量，是否继续？");
            noWifiDialog.setPositiveButton("继续", goon);
            noWifiDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            noWifiDialog.create();
            noWifiDialog.show();
        }
    }

    /**
     * 开始下载
     *
     * @param sku
     * @param downUrl
     * @param goodsId
     * @param originalBtn
     * @throws MalformedURLException
     */
    private void doDownLoadWork(String sku, String downUrl, String goodsId, Button originalBtn) throws MalformedURLException {

        File filedir = new File(basePath);
        if (!filedir.exists()) {
            filedir.mkdir();
        }
        WifiLockManager.getInstance(GuestGoOutApplication.context).acquireWifiLock();

        if (AsyncTaskManager.getTaskByGoodsId(goodsId) == null) {

            DownLoadTask task = new DownLoadTask(sku, downUrl, goodsId, originalBtn, GuestGoOutApplication.context, db);
            AsyncTaskManager.putTask(goodsId, task);
            task.execute();
        } else {

            DownLoadTask task = (DownLoadTask) AsyncTaskManager.getTaskByGoodsId(goodsId);
            task.setOriginalBtn(originalBtn);
            if (task.getStatus() == AsyncTask.Status.PENDING) {
                task.execute();
            }
        }

    }

    /**
     * 移动网络点击继续的回调函数
     */
    private class ContinueListener implements
            DialogInterface.OnClickListener {

        String sku;
        String url;
        String goodsId;
        Button btn;

        private ContinueListener(String sku, String url, String goodsId,
                                 Button btn) {
            this.sku = sku;
            this.url = url;
            this.goodsId = goodsId;
            this.btn = btn;
        }

        public void onClick(DialogInterface dialog, int which) {
            try {
                doDownLoadWork(sku, url, goodsId, btn);
            } catch (MalformedURLException e) {
                Toast.makeText(GuestGoOutApplication.context,
                        "启动下载失败，请重试。",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    //下载地址
    class DownLoadUrlTask extends AsyncTask<String, Void, String> {

        private Exception exception;

        @Override
        protected String doInBackground(String... params) {
            String downUrl = null;
            // A random UUID serves as the key. encodeKey is the uppercase MD5 of the uppercase MD5
            // of a fixed prefix plus that key.
            UUID uuid = UUID.randomUUID();
            String aesKey = uuid.toString();
            String preEncodeKey =
                    MD5.MD5Encode(
                            "SADQQWEE" + aesKey,
                            "UTF-8").toUpperCase();
            String encodeKey =
                    MD5.MD5Encode(
                            preEncodeKey,
                            "UTF-8")
                            .toUpperCase();
            try {

                LogUtil.getInstance().error("sku==" + sku);
                //读取用户主键
                SharedPreferences sharedPreferences1 =
                        getSharedPreferences("userInfo",
                                Context.MODE_PRIVATE);
                String primary = sharedPreferences1.getString("primary", "");
                //读取保存的actCode
                SharedPreferences sharedPreferences =
                        getSharedPreferences("skuAct",
                                Context.MODE_PRIVATE);
                // If no actCode was saved for this sku, "noactive" is sent instead.
                actCode = sharedPreferences.getString(sku,"noactive");
                SharedPreferences sharedPreferences2 =
                        getSharedPreferences("skuOrder",
                                Context.MODE_PRIVATE);
                String orderNo = sharedPreferences2.getString(sku,"");
                download = SourceUtil.getFileUrl(
                        PlayerActivity.this,
                        "0101",
                        "01",
                        String.valueOf(aesKey), encodeKey, sku,
                        actCode, orderNo,primary);
                LogUtil.getInstance().error("下载0地址=" + download);
                String serverUrl = DatabaseUtil.getAppConfig(GuestGoOutApplication.context, "downloadUrl");
                // If getFileUrl returns null, fullDownloadUrl keeps its previous value, which is
                // still null the first time.
                if (download != null) {
                    fullDownloadUrl = serverUrl + download;
                    LogUtil.getInstance().error( "链接=" + fullDownloadUrl);

                }
                downUrl = download;
            } catch (Exception e) {
                LogUtil.getInstance().error( "异常=" + e.toString());
                this.exception = e;
            }
            return downUrl;
        }

        @Override
        protected void onPostExecute(String downUrl) {
            super.onPostExecute(downUrl);
            dbInsert();
            checkBeforeDownload(sku, fullDownloadUrl, id, btn_shop);
            if (type == 0) {
                OkGo.post("http://shop.example/pep_shop/pep/api/goods/down/" + goodsListBean.getId())//
                        .params("data", ParamsHandle.fromJSON(PlayerActivity.this, false).toString())//
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    String err_desc = new JSONObject(s).getString("err_desc");
                                    String flag = new JSONObject(s).getString("flag");
                                    if (!"T".equals(flag)) {
                                        showDialog(err_desc);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
            if (type == 1) {
                OkGo.post("http://shop.example/pep_shop/pep/api/pkg/down/" + goodsListBean.getId())//
                        .params("data", ParamsHandle.fromJSON(PlayerActivity.this, false).toString())//
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    String err_desc = new JSONObject(s).getString("err_desc");
                                    String flag = new JSONObject(s).getString("flag");
                                    if (!"T".equals(flag)) {
                                        showDialog(err_desc);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    //点击分享
    public void shareHuiDiao() {
        umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(PlayerActivity.this, share_media + ":分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };
    }

    /**
     * Shares the link stored in the app config under "shareQrCode", with a fixed title and
     * description, through a share board offering three targets.
     */
    public void setReSourceShare() {
        String appDownloadUrl = DatabaseUtil.getAppConfig(GuestGoOutApplication.context, "shareQrCode");
        UMWeb web = new UMWeb(appDownloadUrl);

        web.setTitle("快来乐学课堂跟我一起学习吧");
        web.setDescription("ISBN 978-7-89448-707-0/G•707");
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("分享到");
        new ShareAction(PlayerActivity.this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .open(config);
    }
}
