/*
 * Lets the user pay for one order, passed in through the launching Intent, with one of two payment
 * options, then records the purchase on the server and on the device. The pay button is disabled
 * first. A zero total goes straight to Yewuhuidiao. Otherwise DataZhifubao or wxPay asks the
 * server for signed payment data and hands it to the Alipay or WeChat SDK. After an Alipay
 * success, mHandler calls Yewuhuidiao, which loads the order's goods and builds parallel sku and
 * activation-code lists; doPay then posts them, stores the returned codes in shared preferences
 * and the local goodsInfo table, and offers the download screen.
 */
package pep.com.pepep.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.wode.DownLoadActivity;
import pep.com.pepep.alipay.PayResult;
import pep.com.pepep.bean.DingDanGoodsBean;
import pep.com.pepep.bean.MyPay;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 *支付方式
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bar_back;
    private TextView bar_title;
    private RelativeLayout rl_1, rl_2, rl_3;
    private RadioButton rb_1, rb_2, rb_3;
    private Button but_pay;
    /**
     * result is the order id sent to both payment endpoints and stored per sku after success;
     * orderid goes into the order-detail URL and the WeChat preferences; totalPrice is the decimal
     * string from the zongjiage extra; uid is filled by Yewuhuidiao before doPay reads it.
     */
    private String result,orderid, totalPrice, uid;
    private SQLiteDatabase db;
    private MySQL mySQL;
    /**
     * Goods array from the last order-detail response; dbInsert reads it and sets it back to null
     * once the rows are written.
     */
    private JSONArray glist;
    private TextView tv_money;
    /**
     * Comma-joined lists kept in the same order, so the n-th code belongs to the n-th sku; built
     * by Yewuhuidiao and placed into the doPay URL.
     */
    private String  skus,actCodes;
    /**
     * Last payment response parsed by processData; each new response replaces it, so callers read
     * it right after parsing.
     */
    private MyPay bean;
    private IWXAPI api;
    private PayReq preq;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initViews();
        initView();
    }

    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("支付方式");
        result = getIntent().getStringExtra("result");
        orderid = getIntent().getStringExtra("orderid");
        tv_money = (TextView) findViewById(R.id.tv_money);
        totalPrice = getIntent().getStringExtra("zongjiage");
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补充.
        // The Intent must carry zongjiage as a numeric string, since parseDouble throws otherwise;
        // for example "12.5" is shown as 12.50.
        tv_money.setText(decimalFormat.format(Double.parseDouble(totalPrice)));
        but_pay = (Button) findViewById(R.id.but_pay);
        but_pay.setOnClickListener(this);
        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_1.setOnClickListener(this);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rb_2.setOnClickListener(this);
        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_1.setOnClickListener(this);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        rl_2.setOnClickListener(this);
        // Opens the local pep.db database at version 1 and keeps it writable in db for dbInsert.
        mySQL = new MySQL(this, "pep.db", null, 1);
        db = mySQL.getWritableDatabase();
    }

    @Override
    public void onClick(View v) {
        // A row and its radio button select the same option, and each case unchecks the other
        // button so at most one of the two is checked.
        switch (v.getId()) {
            case R.id.rl_1:
                rb_1.setChecked(true);
                rb_2.setChecked(false);
                break;
            case R.id.rb_1:
                rb_1.setChecked(true);
                rb_2.setChecked(false);
                break;

            case R.id.rl_2:
                rb_1.setChecked(false);
                rb_2.setChecked(true);
                break;
            case R.id.rb_2:
                rb_1.setChecked(false);
                rb_2.setChecked(true);
                break;
            case R.id.but_pay:
                // Disabled before any request so a second tap cannot start a second payment; if
                // neither option is checked it is re-enabled at once.
                but_pay.setEnabled(false);
                // A free order such as "0" or "0.00" needs no payment and goes directly to the
                // order-detail and callback steps.
                if (Double.parseDouble(totalPrice) == 0) {
                    Yewuhuidiao();
                } else {
                    if (rb_1.isChecked()) {
                        DataZhifubao();
                    } else if (rb_2.isChecked()) {
                        wxPay();
                    } else {
                        but_pay.setEnabled(true);
                    }
                }

                break;
            case R.id.bar_back:
                finish();
                break;
        }
    }


    /**
     * 查询订单详情后进行业务回调
     */
    private void Yewuhuidiao() {
        // Reads the user id saved under the key primary, or an empty string when none is stored;
        // doPay uses it as the last path segment.
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        uid = sp.getString("primary", "");
        SharedPreferences spj = getSharedPreferences("jhm", MODE_PRIVATE);
        OkGo.<String>post("http://203.0.113.1:8080/pep_settlement/pep/api/order/get/" + orderid)  //
                .params("data", ParamsHandle.fromJSON(PayActivity.this, false).toString())
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("订单详情:" + s);
                        try {
                            // Cleared so a retry rebuilds the lists instead of appending to the
                            // previous attempt's values.
                            skus = null;
                            actCodes = null;
                            JSONObject js = new JSONObject(s);
                            JSONObject result_obj = js.getJSONObject("result_obj");
                            LogUtil.getInstance().error("result_obj==" + result_obj);
                            glist = result_obj.getJSONArray("glist");
                            LogUtil.getInstance().error("glist==" + glist);
                            JSONArray plist = result_obj.getJSONArray("plist");
                            LogUtil.getInstance().error("plist==" + plist);
                            SharedPreferences sharedPreferences = getSharedPreferences("skuAct", Context.MODE_PRIVATE);
                            // For each goods item, the activation code saved earlier under its sku
                            // in skuAct is looked up, defaulting to empty. Example: items A and B
                            // with a code only for A give skus "A,B" and actCodes "codeA,", the
                            // empty second code keeping the positions aligned.
                            for (int i = 0; i < glist.length(); i++) {
                                DingDanGoodsBean ddgb = GsonUtils.parseJsonWithGson(glist.get(i).toString(), DingDanGoodsBean.class);
                                String actcode = sharedPreferences.getString(ddgb.getSku(), "");
                                if (skus == null || "".equals(skus)) {
                                    skus = ddgb.getSku();
                                    actCodes = actcode;
                                } else {
                                    skus = skus + "," + ddgb.getSku();
                                    actCodes = actCodes + "," + actcode;
                                }

                            }

                            if (plist.length() > 0) {
                                JSONArray pkgList = plist.getJSONObject(0).getJSONArray("pkgList");
                                for (int j = 0; j < pkgList.length(); j++) {
                                    DingDanGoodsBean bean = GsonUtils.parseJsonWithGson(pkgList.get(j).toString(), DingDanGoodsBean.class);
                                }
                            }
                            // Runs only after skus and actCodes are built, because doPay puts both
                            // into its URL.
                            doPay();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A network failure shows a retry message and re-enables the button so the
                        // user can try again.
                        showDialog("连接错误,请检查网络并重试! ");
                        but_pay.setEnabled(true);

                    }
                });

    }

    private void doPay(){
        // Path segments are, in order, activation codes, skus, order id and user id; all four come
        // from fields that Yewuhuidiao and the launching Intent set, so this must be called after
        // Yewuhuidiao has built the lists.
        OkGo.<String>post("http://203.0.113.1:8080/pep_settlement/pep/api/order/ywback/"+actCodes+"/"+skus+"/"+result+"/"+uid)
            .params("data", ParamsHandle.fromJSON(PayActivity.this, false).toString())
            .tag(this)
            .isMultipart(true)
            .execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    LogUtil.getInstance().error("业务回调支付" + s);
                    try {
                        Object flag = new JSONObject(s).get("flag");
                        LogUtil.getInstance().error("flag==" + flag);
                        // Success requires err_code to be the string "200"; anything else takes
                        // the failure branch and re-enables the button.
                        if ("200".equals(new JSONObject(s).get("err_code"))) {
                            // On success err_desc carries new activation codes matched to skus by
                            // position. Example: skus "A,B" and err_desc "x1,x2" store A to x1 and
                            // B to x2 in skuAct, and both skus to the order id in skuOrder.
                            String[] actcode_arr = new JSONObject(s).get("err_desc").toString().split(",");
                            String[] sku_arr = skus.split(",");
                            SharedPreferences sharedPreferences = getSharedPreferences("skuAct", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            SharedPreferences sharedPreferences1 = getSharedPreferences("skuOrder", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                            for (int i = 0; i < sku_arr.length; i++) {
                                editor.putString(sku_arr[i], actcode_arr[i]);
                                editor1.putString(sku_arr[i], result);
                            }
                            // commit writes synchronously, so dbInsert, which reads each sku's
                            // code from skuAct, sees the new values.
                            editor.commit();
                            editor1.commit();
                            dbInsert();
                            showDownLoadDialog();

                        } else {
                            String err_desc = new JSONObject(s).getString("err_desc");
                            showDialog("购买失败，请稍后再试！");
                            but_pay.setEnabled(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // Shows the exception's own message and re-enables the button for a retry.
                    showDialog(e.getMessage().toString());
                    but_pay.setEnabled(true);
                }
            });
    }


    /**
     * Both buttons finish this activity: the positive one opens DownLoadActivity and the neutral
     * one returns to MainActivity.
     */
    private void showDownLoadDialog() {
        new AlertDialog.Builder(this)
                .setMessage("支付成功，是否立即去下载？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                Intent intent = new Intent(PayActivity.this, DownLoadActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).setNeutralButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(PayActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).create().show();
    }


    /**
     * 调用支付宝接口的支付方式
     */

    private void DataZhifubao() {
        Map<String, Object> map = new HashMap<>();
        // The order id from the result extra is the only field sent; ParamsHandle wraps it into
        // the data parameter.
        map.put("orderId", result);
        OkGo.<String>post("http://203.0.113.1:8080/pep_settlement/pep/api/pay/alipay/dopay")
                .params("data", ParamsHandle.fromJson(PayActivity.this, map, true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("调用支付宝支付返回的串" + s);
                        processData(s);
                        final String orderInfo = bean.getResult();// 订单信息
                        // Flag "T" means the server returned an order-info string the SDK can pay
                        // with; any other flag shows an error toast and re-enables the button.
                        if ("T".equals(bean.getFlag())) {
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // PayTask.pay blocks until the user finishes in the payment
                                    // UI, so it runs on this worker thread and passes the raw
                                    // result string to mHandler.
                                    PayTask alipay = new PayTask(PayActivity.this);
                                    String result = alipay.pay(orderInfo);
                                    // what stays 0, so handleMessage takes its default branch.
                                    Message msg = new Message();
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }

                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            Toast.makeText(PayActivity.this, "调用支付宝异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                            but_pay.setEnabled(true);
                        }


                    }
                });


    }

    private void processData(String json) {

        // Stores the parsed response in bean, which both payment methods read right after this
        // call.
        bean = parasJson(json);
        LogUtil.getInstance().error("2121212==" + bean.getResult());

    }

    private MyPay parasJson(String json) {
        Gson gson = new Gson();
        // Gson maps the response's JSON keys onto MyPay's fields by name.
        return gson.fromJson(json, MyPay.class);
    }


    /**
     * 支付宝支付结果处理
     */

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    // PayResult splits the SDK's raw result string into its parts, including the
                    // status code checked below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only a confirmed payment runs the business callback; the button stays
                        // disabled until doPay succeeds or fails.
                        Yewuhuidiao();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            // A pending result is not treated as paid: the user is told and may
                            // press pay again.
                            but_pay.setEnabled(true);

                        } else {
                            //其他值就可以判断为支付失败
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            but_pay.setEnabled(true);

                        }
                    }
                    break;
            }
        }
    };

    //判断微信是否安装成功
    public boolean isWeixinAvilible(Context context) {
        // Scans the names of all installed packages and returns true on the first exact match,
        // false when the list is null or nothing matches; each name is printed to standard output.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                System.out.println(pinfo.get(i).packageName);
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    //判断支付宝是否安装成功
    private boolean isZfbAvilible(Context context) {
        // Same scan as isWeixinAvilible, matching the other payment app's package name.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                System.out.println(pinfo.get(i).packageName);
                if (pn.equals("com.alipay.android.app")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 调起微信支付的方法
     */
    private void wxPay() {
        Map<String, Object> map1 = new HashMap<>();
        // Sends the same order id as the other payment method, to the WeChat endpoint.
        map1.put("orderId", result);
        OkGo.<String>post("http://203.0.113.1:8080/pep_settlement/pep/api/pay/wxpay/dopay")
                .params("data", ParamsHandle.fromJson(PayActivity.this, map1, true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("吊起微信支付返回的串" + s);
                        processData(s);
                        if ("T".equals(bean.getFlag())) {
                            final String orderInfo = bean.getResult();// 订单信息
                            try {
                                // The result string is itself JSON holding trade_no and
                                // uniform_str, and uniform_str is a further JSON string with the
                                // signed request fields, hence the two parses.
                                JSONObject json = new JSONObject(orderInfo);
                                String uniform_str = json.getString("uniform_str");
                                JSONObject jsonObject = new JSONObject(uniform_str);
                                String sign = jsonObject.getString("sign");
                                String timestamp = jsonObject.getString("timestamp");
                                String noncestr = jsonObject.getString("noncestr");
                                String partnerid = jsonObject.getString("partnerid");
                                String prepayid = jsonObject.getString("prepayid");
                                String appid = jsonObject.getString("appid");
                                // The key is package in the JSON, but the SDK field it fills is
                                // packageValue.
                                String packageName = jsonObject.getString("package");
                                String wxcode = json.getString("trade_no");

                                // The API is created and registered with the app id sent by the
                                // server, then a PayReq is filled from the signed fields and sent
                                // to the WeChat app.
                                api = WXAPIFactory.createWXAPI(PayActivity.this, appid);
                                api.registerApp(appid);
                                preq = new PayReq();
                                preq.appId=appid;
                                preq.partnerId=partnerid;
                                preq.prepayId=prepayid;
                                preq.packageValue=packageName;
                                preq.nonceStr=noncestr;
                                preq.timeStamp=timestamp;
                                preq.sign=sign;
                                api.sendReq(preq);

                                // The trade number and orderid are saved under wxOrder so they
                                // stay available after this activity ends; nothing here waits for
                                // the payment outcome.
                                SharedPreferences sharedPreferences = getSharedPreferences("wxOrder",Context.MODE_PRIVATE);
                                SharedPreferences.Editor wxeditor =sharedPreferences.edit();
                                wxeditor.putString("wxOrder",wxcode);
                                wxeditor.putString("wxOrderId",orderid );
                                wxeditor.commit();

                            } catch (JSONException e) {
                                // A malformed nested response is only logged; no request is sent
                                // and the button stays disabled.
                                e.printStackTrace();
                            }
                            LogUtil.getInstance().error("微信参数" + orderInfo.toString());

                        }

                    }
                });
    }

    public String getOutTradeNo() {
        // Builds a key from the 10-digit month-to-second timestamp plus a random int, cut to 15
        // characters. Example: "0315142530" plus "-123456789" gives "0315142530-1234".
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    public void dbInsert() {
        // getUid supplies the user the new rows are tied to; nothing is written when the goods
        // list is missing or the id is empty.
        String uid = getUid();
        if (glist != null && !"".equals(uid)) {
            try {
                for (int i = 0; i < glist.length(); i++) {
                    DingDanGoodsBean ddgb = GsonUtils.parseJsonWithGson(glist.get(i).toString(), DingDanGoodsBean.class);
                    String sql = "select * from goodsInfo where goodsId=? and uid=?";
                    // One lookup per goods id and user, and a row is inserted only when none
                    // exists, so repeated purchases do not duplicate a user's goods.
                    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(ddgb.getGoodsId()), uid});//查询该用户是否已有该商品
                    if (cursor == null || cursor.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        values.put("uid", uid); //关联用户ID
                        values.put("goodsId", ddgb.getGoodsId());
                        values.put("goodsType", ddgb.getGoodsType());
                        values.put("goodsImg", ddgb.getCoverImg());
                        values.put("goodsSku", ddgb.getSku());
                        values.put("goodsName", ddgb.getGoodsName());
                        values.put("goodsShortName", ddgb.getGoodsShortName());
                        SharedPreferences sharedPreferences = getSharedPreferences("skuAct", Context.MODE_PRIVATE);
                        // Takes the activation code that doPay just committed for this sku, or an
                        // empty string when none was returned.
                        String actCode = sharedPreferences.getString(ddgb.getSku(), "");
                        values.put("actCode", actCode);
                        values.put("goodsSubject", ddgb.getSubject());
                        // New rows start as not downloaded, with status "0".
                        values.put("downloadStatus", "0");
                        values.put("goodsGrade", ddgb.getGradeName());
                        values.put("fileSize", ddgb.getFileSize());
                        values.put("isbn", ddgb.getIsbn());
                        db.insert("goodsInfo", null, values);
                        cursor.close();

                    }
                }
                // After the loop the database is closed and glist cleared, so a repeat call
                // inserts nothing until Yewuhuidiao loads the goods list again.
                db.close();
                glist = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
