/*
 * Activity to which the WeChat SDK delivers payment results, through handleIntent in onCreate and
 * onNewIntent. On success it reads the order string and id saved under "wxOrder", fetches the
 * order details, builds comma-joined sku and activation-code lists, and posts the business
 * callback. When that call succeeds, it stores the returned codes per sku, inserts the purchased
 * goods into the local goodsInfo table and opens MainActivity. The fields carry state across the
 * async chain onResp, Yewuhuidiao, doPay, dbInsert.
 */
package pep.com.pepep.wxapi;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.bean.DingDanGoodsBean;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;
import pep.com.pepep.util.ToastUtil;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and used again by onNewIntent.
     */
    private IWXAPI api;
    /**
     * Order string from the "wxOrder" preferences, used as a URL path segment and saved per sku.
     */
    private String result;
    /**
     * Goods array from the order details, filled in Yewuhuidiao and read, then cleared, by
     * dbInsert.
     */
    private JSONArray glist;

    /**
     * Comma-joined sku list, index-aligned with actCodes.
     */
    private String skus;
    private String actCodes;
    private String uid;

    private MySQL mySQL;
    private SQLiteDatabase db;

    private String orderid;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The database opened below is used only by dbInsert, which is reached from a network
        // callback after onCreate has finished.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);

        mySQL = new MySQL(this, "pep.db", null, 1);
        db = mySQL.getWritableDatabase();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        try {

            // Responses other than payment just close the activity.
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

                // On success the activity stays open until doPay's success path finishes it; error
                // codes other than 0, -1 and -2 show nothing and leave it open.
                if (resp.errCode == 0) {
                    // 查询订单详情后发起业务回调支付
                    SharedPreferences preferences = getSharedPreferences("wxOrder", MODE_PRIVATE);
                    // Defaults to "" when nothing was saved.
                    result = preferences.getString("wxOrder", "");
                    orderid = preferences.getString("wxOrderId", "");
                    Yewuhuidiao();
                    // Shown right away, before either server call completes.
                    ToastUtil.showToast("支付成功");

                }
                else if (resp.errCode == -1) {
                    ToastUtil.showToast("支付失败");
                    finish();
                }
                else if (resp.errCode == -2) {
                    ToastUtil.showToast("支付取消");
                    finish();
                }
            }
            else {
                finish();
            }
        }
        catch (Exception e) {

            e.printStackTrace();
            finish();
        }
    }

    private void Yewuhuidiao() {

        // uid is the "primary" entry of userInfo, or "" when absent.
        SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        uid = userInfo.getString("primary","");

        getSharedPreferences("jhm", Context.MODE_PRIVATE);

        // The order id is appended to the path, and the data parameter comes from ParamsHandle.
        OkGo.post("http://203.0.113.1:8080/pep_settlement/pep/api/order/get/"+orderid)
                .params("data", ParamsHandle.fromJSON(WXPayEntryActivity.this, false).toString())
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("订单详情:"+s);
                        try {
                            // Cleared so that a repeated response does not append to earlier
                            // lists.
                            skus=null;
                            actCodes=null;
                            // Expects result_obj holding glist and plist arrays; a missing key
                            // throws JSONException, which is caught below, so doPay never runs.
                            JSONObject result_obj = new JSONObject(s).getJSONObject("result_obj");
                            LogUtil.getInstance().error("result_obj=="+result_obj);
                            glist = result_obj.getJSONArray("glist");
                            LogUtil.getInstance().error("glist=="+glist);
                            JSONArray plist = result_obj.getJSONArray("plist");
                            LogUtil.getInstance().error("plist=="+plist);

                            SharedPreferences skuAct = getSharedPreferences("skuAct", MODE_PRIVATE);
                            for (int i = 0; i <glist.length() ; i++) {
                                DingDanGoodsBean ddgb = GsonUtils.parseJsonWithGson(glist.get(i).toString(), DingDanGoodsBean.class);

                                // Activation code stored earlier for this sku, or "" if none.
                                String actcode = skuAct.getString(ddgb.getSku(), "");
                                // Example: skus A with code "x" and B with none give skus "A,B"
                                // and actCodes "x,".
                                if (skus==null||"".equals(skus)){
                                    skus=ddgb.getSku();
                                    actCodes=actcode;
                                }else {
                                    skus=skus+","+ddgb.getSku();
                                    actCodes=actCodes+","+actcode;
                                }

                            }
                            if (plist.length()>0){
                                JSONArray pkgList = plist.getJSONObject(0).getJSONArray("pkgList");
                                for (int i = 0; i < pkgList.length(); i++) {
                                    DingDanGoodsBean ddgb = GsonUtils.parseJsonWithGson(pkgList.get(i).toString(), DingDanGoodsBean.class);
                                }
                            }
                            // Runs only after both lists are complete.
                            doPay();
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Failure gets only the default handling, and the activity stays open.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }


    private void doPay() {

        // actCodes, skus, result and uid become path segments in that order, with the comma lists
        // sent as they are.
        OkGo.post("http://203.0.113.1:8080/pep_settlement/pep/api/order/ywback/"+actCodes+"/"+skus+"/"+result+"/"+uid)
                .params("data", ParamsHandle.fromJSON(WXPayEntryActivity.this, false).toString())
                .tag(this)
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("业务回调支付"+s);
                        try {
                            // Logged only; the branch below depends on err_code.
                            Object flag = new JSONObject(s).get("flag");
                            LogUtil.getInstance().error("flag=="+flag);
                            Object err_code = new JSONObject(s).get("err_code");
                            // Compares with a String, so only a JSON string "200" matches.
                            if ("200".equals(err_code)){

                                Object actcode = new JSONObject(s).get("err_desc");//激活码
                                // err_desc holds comma-separated codes paired with skus by index;
                                // for example, "c1,c2" with "A,B" stores A→c1 and B→c2.
                                String[] actcode_arr = actcode.toString().split(",");
                                String[] sku_arr = skus.split(",");

                                SharedPreferences skuAct = getSharedPreferences("skuAct", MODE_PRIVATE);
                                SharedPreferences.Editor edit = skuAct.edit();
                                SharedPreferences skuOrder = getSharedPreferences("skuOrder", MODE_PRIVATE);
                                SharedPreferences.Editor edit1 = skuOrder.edit();
                                for (int i = 0; i <sku_arr.length ; i++) {
                                    edit.putString(sku_arr[i], actcode_arr[i]);
                                    // skuOrder maps each sku to the order string.
                                    edit1.putString(sku_arr[i],result);
                                }
                                // Committed before dbInsert, which reads these codes back from
                                // skuAct for each row.
                                edit.commit();
                                edit1.commit();

                                dbInsert();

                                Intent intent = new Intent(WXPayEntryActivity.this,MainActivity.class);
                                startActivity(intent);
                                finish();

                            }else{
                                Object err_desc = new JSONObject(s).getString("err_desc");
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }

    /**
     * Inserts one goodsInfo row for each glist item not yet stored for this uid, and returns early
     * when glist is null or the uid is empty.
     */
    public void dbInsert() {

        // Taken from getUid, not from the uid field set in Yewuhuidiao.
        String uid = getUid();

        if (null==glist||"".equals(uid)){
            return;
        }

        try {

            for (int i = 0; i < glist.length(); i++) {

                DingDanGoodsBean ddgb = GsonUtils.parseJsonWithGson(glist.get(i).toString(), DingDanGoodsBean.class);
                //判断是否已存在该数据,根据goodsId和uid来判断
                String sql = "select * from goodsInfo where goodsId=? and uid=?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(ddgb.getGoodsId()), String.valueOf(uid)});

                if (cursor == null || cursor.getCount() == 0) {
                    // 数据库不存在此数据的情况
                    ContentValues values = new ContentValues();
                    values.put("uid", uid);
                    values.put("goodsId", ddgb.getGoodsId());
                    values.put("goodsType", ddgb.getGoodsType());
                    values.put("goodsImg", ddgb.getCoverImg());
                    values.put("goodsSku", ddgb.getSku());
                    values.put("goodsName", ddgb.getGoodsName());
                    values.put("goodsShortName", ddgb.getGoodsShortName());
                    SharedPreferences sharedPreferences = getSharedPreferences("skuAct", Context.MODE_PRIVATE);
                    String actCode = sharedPreferences.getString(ddgb.getSku(), "");
                    // The code committed by doPay for this sku, or "" if none.
                    values.put("actCode", actCode);
                    values.put("goodsSubject", ddgb.getSubject());
                    values.put("downloadStatus", "0");
                    values.put("goodsGrade", ddgb.getGradeName());
                    values.put("fileSize", ddgb.getFileSize());
                    values.put("isbn",ddgb.getIsbn());
                    db.insert("goodsInfo", null, values);
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // The cursor is closed in both branches.
                    cursor.close();
                }
            }

            db.close();
            // Cleared so that a second call stops at the null check.
            glist = null;

        }
        catch (JSONException e) {
            // A parse failure ends the loop, and rows inserted before the failing item remain.
            e.printStackTrace();
        }
    }
}
