/*
 * Shows the detail screen for one shop item, which is either a single goods (type 0) or a package,
 * and drives its buy, download, study, favorite, comment and share actions. Each onResume calls
 * initData, which fetches the item from the server, fills the views and sets the main button
 * label; onClick later reads that label as the item's state. A download first stores an activation
 * code and order number in goodsInfo and in two SharedPreferences files keyed by sku. It then
 * builds a download URL in DownLoadUrlTask and starts or reuses a DownLoadTask registered in
 * AsyncTaskManager. goodsListBean, goodStatu, sku, actCode and downloadUrl are shared fields
 * filled by async callbacks, so most click paths need the first initData response to have arrived.
 */
package pep.com.pepep.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fi.peps.util.DatabaseUtil;
import com.fi.peps.util.SourceUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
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
import pep.com.pepep.util.GoodsNameUtil;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.HttpUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.MD5;
import pep.com.pepep.util.ParamsHandle;
import pep.com.pepep.util.WifiLockManager;

/**
 * The activity is its own click listener, so the five controls wired in initView all go through
 * the single switch in onClick.
 */
public class ReSourceIntroductionActivity extends BaseToolBarActivity implements View.OnClickListener {

    private Button btn_goumia, pinglun, xiazai, fenxiang;
    private TextView tv_yuanjia, tv_youhui,bookprice;
    private TextView tv_jianjie, book_yiwujiaoyu;
    /**
     * Read from the "status" intent extra; it only picks the button label shown until the first
     * server response replaces it.
     */
    private boolean downloadedFlag;
    private ImageView image_resource, shoucang;
    /**
     * Filled only by isDownloadInDb when a finished download's file is found, and handed to the
     * reader screens as the "goods" extra.
     */
    private DowmLoadGoodBean dgb;
    private SQLiteDatabase db;
    private MySQL mySQL;
    private UMShareListener umShareListener;
    private TextView bookname;
    private TextView classgrade, booksize, booktype;
    /**
     * uid is re-read through getUid by every database helper; actCode is loaded from the skuAct
     * preferences in DownLoadUrlTask and then written to the row by dbInsert.
     */
    private String uid, actCode;
    private String id;
    /**
     * 0 selects the goods endpoints and the goodsId key; any other value selects the package
     * endpoints and the pkgId key.
     */
    private int type;
    /**
     * Both stay null until initData's first successful response, and the click handlers
     * dereference them.
     */
    private GoodsListBean goodsListBean;
    private GoodStatu goodStatu;
    /**
     * Set in DownLoadUrlTask.doInBackground as the configured server prefix plus the relative path
     * returned by SourceUtil; it is read afterwards by dbInsert and onPostExecute.
     */
    private String downloadUrl;
    /**
     * Key under which the activation code and the order number are stored in the skuAct and
     * skuOrder preference files.
     */
    private String sku;
    /**
     * Hidden folder under external storage; doDownLoadWork creates it with mkdir, which makes only
     * the last level.
     */
    private String basePath = Environment.getExternalStorageDirectory() + "/.sys_android/";
    private String[] goodsNameArray;
    private DownLoadTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMShareAPI.get(ReSourceIntroductionActivity.this);
        // initView must run before onResume because it opens the database and reads id and type
        // from the intent, and initData needs both.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the labels and the favorite icon are refreshed after returning
        // from the cart, comment or share screens.
        initData();
        // If a download for this id already exists, its progress button is rebound to this
        // screen's button. It is executed only while PENDING, because an AsyncTask can be executed
        // once and executing a started one throws IllegalStateException.
        if (AsyncTaskManager.getTaskByGoodsId(id) != null) {
            task = (DownLoadTask) AsyncTaskManager.getTaskByGoodsId(id);
            task.setOriginalBtn(btn_goumia);
            if (task.getStatus() == AsyncTask.Status.PENDING) {
                task.execute();
            }
        }
    }

    //获取数据给控件赋值
    private void initData() {
        String path = "";
        // The item id is appended to the path; type 0 reads a goods record, any other type reads a
        // package record.
        if (type == 0) {
            path = "http://app.shop.example/shop/api/goods/get/" + id;
        } else {
            path = "http://app.shop.example/shop/api/pkg/get/" + id;
        }
        HttpUtils.postAsyn(path, new HttpUtils.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                LogUtil.getInstance().error("系统异常：" + request.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.getInstance().error("服务器返回数据:" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The response must carry both "result" and "result_obj" objects; if either is
                    // missing, getJSONObject throws and the catch skips the whole view update.
                    JSONObject result = obj.getJSONObject("result");
                    JSONObject result_obj = obj.getJSONObject("result_obj");
                    goodsListBean = GsonUtils.parseJsonWithGson(result.toString(), GoodsListBean.class);
                    String goodsName = goodsListBean.getGoodsName();
                    goodStatu = GsonUtils.parseJsonWithGson(result_obj.toString(), GoodStatu.class);
                    sku = goodsListBean.getSku();
                    // The header, the short name and the second label below are all derived from
                    // the same goodsName.
                    book_yiwujiaoyu.setText(GoodsNameUtil.getHead(goodsName));
                    // The "0.00" pattern always prints two decimals, for example 12.5 becomes
                    // "12.50".
                    tv_yuanjia.setText("原价：" + new DecimalFormat("0.00").format(goodsListBean.getAmount()) + "元");
                    tv_youhui.setText("已省：" + new DecimalFormat("0.00").format(goodsListBean.getDiscountAmount()) + "元");
                    bookname.setText(GoodsNameUtil.getShortName(goodsName));
                    classgrade.setText(GoodsNameUtil.getSakuji(goodsName));
                    booksize.setText("大小：" + goodsListBean.getFileSize() + " MB");
                    booktype.setText("类型：" + convertType(goodsListBean.getGoodsType()));
                    tv_jianjie.setText(goodsListBean.getGoodsCont());
                    // The counts are boxed and may be null, and null is shown as zero.
                    if (goodStatu.getEval_count()!=null) {
                        pinglun.setText(goodStatu.getEval_count() + "条");
                    }else {
                        pinglun.setText("0条");
                    }
                    if (goodsListBean.getDownCount()!=null) {
                        xiazai.setText(goodsListBean.getDownCount() + "次");
                    }
                    else {
                        xiazai.setText("0次");
                    }
                        // The shown price is amount minus discountAmount, for example 30.0 - 5.5
                        // gives "25.50".
                        bookprice.setText("价格：" + new DecimalFormat("0.00").format(goodsListBean.getAmount() - goodsListBean.getDiscountAmount()) + "元");
                    // Picasso scales the cover to 140x205 and shows the placeholder drawable on a
                    // load error; the catch covers exceptions thrown while the request is being
                    // built, so the same placeholder is set.
                    try {
                        Picasso.with(ReSourceIntroductionActivity.this).load(goodsListBean.getCoverImg()).resize(140, 205).error(R.drawable.kongbaishu2x).into(image_resource);
                    } catch (Exception e) {
                        image_resource.setImageResource(R.drawable.kongbaishu2x);
                    }
                    //按钮状态的显示
                    if (goodStatu.getIspay().equals("T")) {
                        if (isDownloadInDb()) {
                            btn_goumia.setText("学习");
                        } else {
                            btn_goumia.setText("下载");
                        }
                    } else {
                        btn_goumia.setText("购买");
                    }
                    // "T" shows the filled favorite icon; onClick sends a save request only when
                    // the value is "F" and a delete request otherwise.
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


    /**
     * 0 maps to the point-read label and every other value maps to the repeat-read label, so type
     * 2 also shows as repeat-read.
     */
    private String convertType(int goodsType) {
        return goodsType == 0 ? "点读资源" : "复读资源";
    }

    @Override
    public void init() {
        // Supplies the layout, the white title and the toolbar icons; the right cart icon opens
        // ShoppingActivity through getRightOnClickLisener.
        setTitleAndContentLayoutId("", R.layout.activity_re_source_introduction);
        setRightIv(R.drawable.gouwuche2x, true);
        setLeftIVR(R.drawable.back, true);
        setTitleColor("#ffffff");
    }

    @Override
    public View.OnClickListener getBackOnClickLisener() {
        return null;
    }

    @Override
    public View.OnClickListener getRightOnClickLisener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReSourceIntroductionActivity.this, ShoppingActivity.class);
                startActivity(intent);
            }
        };
    }

    //按钮的点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_goumai:
                // The trimmed button text is the state machine here: download, study or buy.
                String text = btn_goumia.getText().toString().trim();
                if (text.equals("下载")) {
                    // When AsyncTaskManager reports any running task, nothing is started from this
                    // click and only a toast is shown.
                    if (AsyncTaskManager.hasTaskRunning()) {
                        Toast.makeText(this, "正在下载其他资源，该资源已加入下载列表。", Toast.LENGTH_LONG).show();
                    } else {
                        checkBeforeDownload();
                    }
                } else if (text.equals("学习") && (goodsListBean.getGoodsType() == 0 || goodsListBean.getGoodsType() == 1 || goodsListBean.getGoodsType() == 2)) {
                    if (goodsListBean.getGoodsType() == 0) {
                        Intent intent = new Intent(this, PointReadItemActivity.class);
                        // Called again so that dgb is refilled from the database before it is put
                        // in the intent; if no finished file is found, dgb keeps its earlier
                        // value, which may be null.
                        isDownloadInDb();
                        intent.putExtra("goods", dgb);
                        intent.putExtra("跳转", "详情");
                        startActivity(intent);
                    }
                    if (goodsListBean.getGoodsType() == 1) {
                        Intent intent = new Intent(this, RepeatActivity.class);
                        isDownloadInDb();
                        intent.putExtra("goods", dgb);
                        intent.putExtra("跳转", "详情");
                        startActivity(intent);
                    }

                } else if (text.equals("购买")) {
                    // The cart request body identifies the item as goodsId for type 0 and as pkgId
                    // otherwise.
                    Map<String, Object> map = new HashMap<>();
                    if (type == 0) {
                        map.put("goodsId", id);
                        LogUtil.getInstance().error("goodsId=" + id);
                    } else {
                        map.put("pkgId", id);
                        LogUtil.getInstance().error("pkgId=" + id);
                    }
                    HttpUtils.postAsyn("http://app.shop.example/shop/api/cart/save", new HttpUtils.ResultCallback<String>() {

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
                                // JSONObject.get returns an Integer for a numeric value, so only a
                                // string "200" counts as success here; any other result shows the
                                // server's err_desc.
                                if (err_code.equals("200")) {
                                    // On success the cart screen is opened with this item's sku as
                                    // an extra.
                                    String sku = goodsListBean.getSku();
                                    Intent intent = new Intent(ReSourceIntroductionActivity.this, ShoppingActivity.class);
                                    intent.putExtra("sku", sku);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ReSourceIntroductionActivity.this, err_desc.toString(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new HttpUtils.Param("data", ParamsHandle.fromJson(this, map, true)));
                }
                break;
            case R.id.button_pinglun:
                Intent intent = new Intent(this, PingLunActivity.class);
                intent.putExtra("goodType", type);
                intent.putExtra("goodId", id);
                startActivity(intent);
                break;
            case R.id.button_shoucang:
                // The save request uses goodsId or pkgId, while the delete request sends the same
                // id under the key "id". Both success callbacks re-run initData so the icon
                // follows the server state, and failures are ignored so the icon stays as it was.
                Map<String, Object> map = new HashMap<>();
                if (type == 0) {
                    map.put("goodsId", id);
                } else {
                    map.put("pkgId", id);
                }
                if (goodStatu.getFav().equals("F")) {
                    HttpUtils.postAsyn("http://app.shop.example/shop/api/favorite/save", new HttpUtils.ResultCallback<String>() {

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
                    HttpUtils.postAsyn("http://app.shop.example/shop/api/favorite/del", new HttpUtils.ResultCallback<String>() {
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
            case R.id.button_zhuanfa:
                // shareHuiDiao must run first because it creates the listener that
                // setReSourceShare passes to setCallback; reversing the order would give the first
                // share a null callback.
                shareHuiDiao();
                setReSourceShare();
                break;
        }
    }

    /**
     * When hasGoodsInDb is false, meaning there is no row or either stored code is missing, the
     * activation data is fetched and saved first. Otherwise DownLoadUrlTask starts at once. The
     * four-argument overload further down adds the Wi-Fi check and is called only after the URL is
     * known.
     */
    private void checkBeforeDownload() {
        boolean downAlready = hasGoodsInDb();
        if (!downAlready) {
            String path = "http://app.shop.example/shop/api/goods/findActCode/" + id;
            HttpUtils.postAsyn(path, new HttpUtils.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.getInstance().error("系统异常：" + request.toString());
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.getInstance().error("服务器返回数据:" + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONObject result = obj.getJSONObject("result");
                        //服务器返回的数据交给VO
                        GoodsStatusVo goods = GsonUtils.parseJsonWithGson(result.toString(), GoodsStatusVo.class);
                        // Must finish before DownLoadUrlTask starts, because the task reads
                        // actCode and orderNo from the preferences written here; commit is
                        // synchronous, so the values are in place when the task starts.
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

    //向数据库中插入资源
    private void dbInsert() {
        // Called after the download URL exists. It inserts a full row with the URL and
        // downloadStatus "1", or on an existing row it updates only the URL, the status and the
        // time. An empty uid writes nothing.
        uid = getUid();
        if (!"".equals(uid)) {
            String sql = "select * from goodsInfo where goodsId=? and uid=?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsListBean.getId()), String.valueOf(uid)});
            LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
            if (cursor == null || cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("goodsId", goodsListBean.getId());
                values.put("goodsType", goodsListBean.getGoodsType());
                values.put("goodsImg", goodsListBean.getCoverImg());
                values.put("goodsDown", downloadUrl);
                values.put("goodsSku", goodsListBean.getSku());
                values.put("goodsName", goodsListBean.getGoodsName());
                values.put("goodsShortName", goodsListBean.getGoodsShortName());
                values.put("actCode", actCode);
                values.put("goodsGrade", goodsListBean.getGradeName());
                values.put("goodsSubject", goodsListBean.getSubject());
                values.put("downloadStatus", "1");
                values.put("fileSize", goodsListBean.getFileSize());
                values.put("updateTime", DateUtils.getNow());
                db.insert("goodsInfo", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("goodsDown", downloadUrl);
                values.put("downloadStatus", "1");
                values.put("updateTime", DateUtils.getNow());
                // The update matches rows by goodsId alone, without the uid filter used by the
                // query above.
                String[] args = {goodsListBean.getId()};
                db.update("goodsInfo", values, "goodsId = ?", args);
            }
            cursor.close();
        }
    }

    /**
     * True only when a goodsInfo row for this item and user exists and both skuAct and skuOrder
     * hold a non-empty value for sku. For example, with a row present but no order number stored,
     * it returns false and checkBeforeDownload fetches the codes again.
     */
    private boolean hasGoodsInDb() {
        uid = getUid();
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsListBean.getId()), String.valueOf(uid)});
        LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
        if (cursor != null && cursor.getCount() != 0) {
            SharedPreferences sharedPreferences = getSharedPreferences("skuAct", Context.MODE_PRIVATE);
            SharedPreferences orderSharedPreferences = getSharedPreferences("skuOrder", Context.MODE_PRIVATE);
            if (!sharedPreferences.getString(sku, "").equals("") && !orderSharedPreferences.getString(sku, "").equals("")) {
                cursor.close();
                return true;
            }
        }
        return false;
    }

    /**
     * Scans this user's rows for the item and returns true at the first row with downloadStatus
     * "2" whose file exists, filling dgb from it. The last extension is stripped before the check,
     * so ".../book.zip" tests ".../book". A status "2" row with an empty path returns false at
     * once without looking at later rows.
     */
    private boolean isDownloadInDb() {
        uid = getUid();
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsListBean.getId()), String.valueOf(uid)});
        LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
        if (cursor != null && cursor.getCount() != 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // The cursor starts before the first row, so moveToNext before each read steps
                // through rows 0 to count-1.
                cursor.moveToNext();
                String downLoadStatus = cursor.getString(cursor.getColumnIndex("downloadStatus"));
                if ("2".equals(downLoadStatus)) {
                    String goodsFilePath = cursor.getString(cursor.getColumnIndex("goodsFilePath"));
                    if (goodsFilePath != null && !"".equals(goodsFilePath)) {
                        File localFile = new File(goodsFilePath.substring(0, goodsFilePath.lastIndexOf(".")));
                        if (FileUtil.isExist(localFile)) {
                            dgb = new DowmLoadGoodBean();
                            dgb.setGoodsName(goodsListBean.getGoodsName());
                            dgb.setDownloadStatus(downLoadStatus);
                            dgb.setGoodsFilePath(goodsFilePath);
                            dgb.setGoodsType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("goodsType"))));
                            dgb.setGoodsSku(cursor.getString(cursor.getColumnIndex("goodsSku")));
                            dgb.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                            cursor.close();
                            return true;
                        }
                    } else {
                        cursor.close();
                        return false;
                    }
                }
            }
            cursor.close();
        } else {
            cursor.close();
        }
        return false;
    }

    /**
     * Inserts a row with downloadStatus "1" and the activation code, but no URL, when none exists
     * for this item and user. In every case it then stores the activation code and order number
     * under sku in the two preference files that hasGoodsInDb and DownLoadUrlTask read.
     */
    private void updateActOrder(GoodsStatusVo goods) {
        uid = getUid();
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsListBean.getId()), String.valueOf(uid)});
        LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
        if (cursor == null || cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("goodsId", id);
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

        SharedPreferences sharedPreferences = getSharedPreferences("skuAct", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        SharedPreferences orderSharedPreferences = getSharedPreferences("skuOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor orderEditor = orderSharedPreferences.edit();
        editor.putString(sku, goods.getActCode());
        orderEditor.putString(sku, goods.getOrderNo());
        editor.commit();
        orderEditor.commit();
    }

    //按钮初始化
    private void initView() {
        btn_goumia = (Button) findViewById(R.id.button_goumai);
        pinglun = (Button) findViewById(R.id.button_pinglun);
        // xiazai is registered as a listener, but its id has no case in onClick, so clicking it
        // does nothing.
        xiazai = (Button) findViewById(R.id.button_xiazai);
        shoucang = (ImageView) findViewById(R.id.button_shoucang);
        image_resource = (ImageView) findViewById(R.id.image_resource);
        fenxiang = (Button) findViewById(R.id.button_zhuanfa);
        tv_yuanjia = (TextView) findViewById(R.id.tv_yuanjia);
        tv_youhui = (TextView) findViewById(R.id.tv_youhui);
        tv_jianjie = (TextView) findViewById(R.id.text_text);
        book_yiwujiaoyu = (TextView) findViewById(R.id.book_yiwujiaoyu);
        bookname = (TextView) findViewById(R.id.book_name);
        classgrade = (TextView) findViewById(R.id.book_xueqi);
        booksize = (TextView) findViewById(R.id.book_size);
        booktype = (TextView) findViewById(R.id.book_type);
        bookprice = (TextView) findViewById(R.id.book_price);
        btn_goumia.setOnClickListener(this);
        pinglun.setOnClickListener(this);
        xiazai.setOnClickListener(this);
        shoucang.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        // Opens pep.db at version 1 and keeps one writable handle for the activity's lifetime; the
        // same handle is passed to each new DownLoadTask.
        mySQL = new MySQL(this, "pep.db", null, 1);
        db = mySQL.getWritableDatabase();

        Intent intent = ReSourceIntroductionActivity.this.getIntent();
        downloadedFlag = intent.getBooleanExtra("status", false);
        id = intent.getStringExtra("id");
        // Defaults to 0, the goods type, when the extra is missing.
        type = intent.getIntExtra("type", 0);

        LogUtil.getInstance().error("type:" + type);

        String action = intent.getAction();
        // A VIEW intent overrides id and type with the goodsId and type query parameters of its
        // data URI.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                id = uri.getQueryParameter("goodsId");
                type = Integer.parseInt(uri.getQueryParameter("type"));
            }
        }
        // Placeholder label only; initData replaces it once the server reports the paid and
        // downloaded state.
        if (downloadedFlag) {
            btn_goumia.setText("下载");
        } else {//购买
            btn_goumia.setText("购买");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from other apps to the share SDK so it can deliver its share callbacks.
        UMShareAPI.get(ReSourceIntroductionActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only errors are surfaced, as a toast naming the share target; start, result and cancel are
     * ignored.
     */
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
                Toast.makeText(ReSourceIntroductionActivity.this, share_media + ":分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        };
    }

    public void setReSourceShare() {
        // The shared link is the "shareQrCode" app config value; the title and description are
        // fixed.
        UMWeb web = new UMWeb(DatabaseUtil.getAppConfig(GuestGoOutApplication.context, "shareQrCode"));
        web.setTitle("快来示例应用跟我一起学习吧");//标题
        web.setDescription("ISBN 978-7-89448-707-0/G•707");//描述
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("分享到");
        // Opens the share board limited to three targets, titled by config and reporting to
        // umShareListener.
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .open(config);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back always opens MainActivity and finishes this screen; super.onKeyUp is still called
        // afterwards for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    // 是否继续
    private class ContinueListener implements DialogInterface.OnClickListener {
        String sku;
        String url;
        String goodsId;
        Button btn;

        private ContinueListener(String sku, String url, String goodsId, Button btn) {
            this.sku = sku;
            this.url = url;
            this.goodsId = goodsId;
            this.btn = btn;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                doDownLoadWork(sku, url, goodsId, btn);
            } catch (MalformedURLException e) {
                Toast.makeText(GuestGoOutApplication.context, "启动下载失败，请重试。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On a connected Wi-Fi network the download starts straight away. Otherwise a dialog asks
     * before using mobile data; "continue" runs the same work through ContinueListener and
     * "cancel" only dismisses the dialog.
     */
    private void checkBeforeDownload(String sku, String url, String goodsId, Button btn) {
        ConnectivityManager connectivityManager = (ConnectivityManager) GuestGoOutApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = networkInfo.getState();
        if (wifi == NetworkInfo.State.CONNECTED) {
            try {
                doDownLoadWork(sku, url, goodsId, btn);
            } catch (MalformedURLException e1) {
                Toast.makeText(GuestGoOutApplication.context, "启动下载失败，请重试。", Toast.LENGTH_SHORT).show();
            }
        } else {
            ContinueListener listener = new ContinueListener(sku, url, goodsId, btn);
            AlertDialog.Builder builder = new AlertDialog.Builder(ReSourceIntroductionActivity.this);
            builder.setTitle("网络提示信息");
            builder.setMessage("您正在使用移动网络，继续下载会使用流量，是否继续？");
            builder.setPositiveButton("继续", listener);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        }
    }

    /**
     * Makes sure the base folder exists and takes a Wi-Fi lock through WifiLockManager. It then
     * starts a new DownLoadTask registered in AsyncTaskManager under goodsId, so onResume and
     * later clicks find it. An existing task is reused and rebound to the button, and executed
     * only while still PENDING.
     */
    private void doDownLoadWork(String sku, String url, String goodsId, Button btn) throws MalformedURLException {
        File file = new File(basePath);
        if (!file.exists()) {
            file.mkdir();
        }

        WifiLockManager.getInstance(GuestGoOutApplication.context).acquireWifiLock();
        if (AsyncTaskManager.getTaskByGoodsId(goodsId) == null) {
            DownLoadTask task = new DownLoadTask(sku, url, goodsId, btn, GuestGoOutApplication.context, db);
            AsyncTaskManager.putTask(goodsId, task);
            task.execute();
        } else {
            DownLoadTask task = (DownLoadTask) AsyncTaskManager.getTaskByGoodsId(goodsId);
            task.setOriginalBtn(btn);
            if (task.getStatus() == AsyncTask.Status.PENDING) {
                task.execute();
            }
        }
    }

    /**
     * Writes a new URL, downloadStatus "1" and the current time for goodsId, with the user
     * identity taken from ParamsHandle.getIdentity instead of getUid.
     */
    public void updateUrl(String goodsId, String downloadUrl) {
        String uid = ParamsHandle.getIdentity(GuestGoOutApplication.context);
        String sql = "select * from goodsInfo where goodsId=? and uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsId), String.valueOf(uid)});
        LogUtil.getInstance().error("数据库是否存在数据:" + cursor + "," + cursor.getCount());
        if (cursor != null || cursor.getCount() != 0) {
            ContentValues values = new ContentValues();
            values.put("goodsDown", downloadUrl);
            values.put("downloadStatus", "1");
            values.put("updateTime", DateUtils.getNow());
            String[] args = {goodsId};
            db.update("goodsInfo", values, "goodsId = ?", args);
        }
        cursor.close();
    }

    /**
     * Builds the signed download URL off the main thread; onPostExecute then records it, starts
     * the download and reports the download to the server.
     */
    private class DownLoadUrlTask extends AsyncTask<String, Void, String> {
        private Exception catchException;

        @Override
        protected String doInBackground(String... params) {
            String downUrl = "";
            // Each request uses a fresh UUID. The constant prefix plus the UUID is hashed with
            // MD5, uppercased, hashed again and uppercased; the UUID and this double hash go to
            // SourceUtil.getFileUrl along with sku, the codes and the stored primary value.
            UUID uuid = UUID.randomUUID();
            String msg = "SALT_PLACEHOLDER" + uuid;
            String md5 = MD5.MD5Encode(msg, "UTF-8").toUpperCase();
            String md5Msg = MD5.MD5Encode(md5, "UTF-8").toUpperCase();
            try {
                LogUtil.getInstance().error("sku==" + sku);
                SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String primary = preferences.getString("primary", "");
                SharedPreferences sharedPreferences = getSharedPreferences("skuAct", Context.MODE_PRIVATE);
                // Stored in the field, not a local, so dbInsert can write it to the row after the
                // task returns.
                actCode = sharedPreferences.getString(sku, "");
                SharedPreferences orderSharedPreferences = getSharedPreferences("skuOrder", Context.MODE_PRIVATE);
                String orderNo = orderSharedPreferences.getString(sku, "");
                downUrl = SourceUtil.getFileUrl(ReSourceIntroductionActivity.this, "0101"
                        , "01", String.valueOf(uuid), md5Msg, sku, actCode, orderNo, primary);
                LogUtil.getInstance().error("下载0地址=" + downUrl);
                String serverUrl = DatabaseUtil.getAppConfig(GuestGoOutApplication.context, "downloadUrl");//获取下载地址
                // downloadUrl is changed only when SourceUtil returned a path; a null path leaves
                // the previous value.
                if (downUrl != null) {
                    downloadUrl = serverUrl + downUrl;
                    LogUtil.getInstance().error("链接=" + downloadUrl);
                }
            } catch (Exception e) {
                LogUtil.getInstance().error("异常=" + e.toString());
                downUrl = null;
                catchException = e;
            }
            return downUrl;
        }

        @Override
        protected void onPostExecute(String downUrl) {
            super.onPostExecute(downUrl);
            // A null result without an exception shows nothing. A SecurityException gets a message
            // asking for the phone permission, and any other exception is shown as its text.
            if (downUrl == null) {
                if (catchException != null) {
                    if (catchException instanceof SecurityException) {
                        Toast.makeText(ReSourceIntroductionActivity.this, "权限错误，请确认本应用程序有电话权限。", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ReSourceIntroductionActivity.this, catchException.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // The order is: store the URL in the row, then start or confirm the download, then
                // report it to the server. Only type 0 (goods endpoint) and type 1 (package
                // endpoint) send the report.
                dbInsert();
                checkBeforeDownload(sku, downloadUrl, id, btn_goumia);
                if (type == 0) {
                    OkGo.post("http://app.shop.example/shop/api/goods/down/" + goodsListBean.getId())
                            .params("data", ParamsHandle.fromJSON(ReSourceIntroductionActivity.this, false).toString())
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    try {
                                        String err_desc = new JSONObject(s).getString("err_desc");
                                        String flag = new JSONObject(s).getString("flag");
                                        // Any flag other than "T" passes the server's err_desc to
                                        // showDialog; a success produces no feedback here.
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
                    OkGo.post("http://app.shop.example/shop/api/pkg/down/" + goodsListBean.getId())
                            .params("data", ParamsHandle.fromJSON(ReSourceIntroductionActivity.this, false).toString())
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
    }
}
