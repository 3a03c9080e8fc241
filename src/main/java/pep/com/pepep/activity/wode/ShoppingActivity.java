/*
 * Shows the user's shopping cart fetched from a server, lets them select rows, delete them, pick a
 * coupon and place an order. Selection lives in the adapter's static index-to-boolean map, which
 * every handler here reads by list position, so that map and list must stay aligned. The adapter
 * reports totals and the all-selected state back through handler messages TOTAL_PRICE and
 * SELECTED_SHOP. These apply the coupon and sync the select-all box. Every onPostResume starts a
 * refresh that reloads the list through initData. Checkout first validates activation codes per
 * SKU, then goCheck posts the order and opens PayActivity.
 */
package pep.com.pepep.activity.wode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.activity.PayActivity;
import pep.com.pepep.adapter.MyGridViewShoppingAdapter;
import pep.com.pepep.bean.CreateTheOrderBean;
import pep.com.pepep.bean.GoodsDetailsShoppingBean;
import pep.com.pepep.bean.ResultShoppingBean;
import pep.com.pepep.bean.ShoppingBean;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;
import pep.com.pepep.util.ShoppingCanst;

/**
 * 功能：购物车
 */

public class ShoppingActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate{

    private ImageView bar_back;//返回
    private ListView gvshopping;//购物车列表
    private TextView bar_title;//标题
    private TextView tv_shopTotalPrice;//购物车总价
    private TextView tv_determine;//删除
    private Button btn_order;//下单
    private MyGridViewShoppingAdapter adapter;
    /**
     * Set to true only around the programmatic setChecked in the SELECTED_SHOP branch, so the
     * checked-change listener returns early instead of rewriting every row's selection.
     */
    private boolean checkAllFromItems = false;//true: 全选框由单个商品的选中状态带动
    private ImageView iv_youhuiquan;
    private TextView couponvalue;
    private CheckBox checkbox_all;
    private ProgressBar progressbar;
    /**
     * Cart rows in display order; position i here must match key i in
     * MyGridViewShoppingAdapter.getIsSelected(). initData swaps in a new list on each load.
     */
    private List<ResultShoppingBean> list = new ArrayList<>();
    /**
     * Message codes the adapter sends to handler; TOTAL_PRICE carries a Double total in msg.obj.
     */
    public static final int TOTAL_PRICE = 10; //总价格
    /**
     * SELECTED_SHOP carries a Boolean in msg.obj: whether every row is now selected.
     */
    public static final int SELECTED_SHOP = 11;//用于接收是否选中全部

    public List<ShoppingBean> shoppingBean;//用于暂存购物车数据
    /**
     * Whole-yuan discount subtracted from every total shown; re-read from the launch intent on
     * each onResume, 0 when absent.
     */
    private int coupon = 0;//优惠券
    private LinearLayout ll_youhuiquan;
    private String sku;
    /**
     * Sent as the order's couponId; null when the launch intent has no cpId extra.
     */
    private String couponId;
    /**
     * Last total shown, always two decimals, kept only when the discounted total is above zero.
     */
    private String format;
    private BGARefreshLayout mRefreshLayout;
    public int type;
    private List<CreateTheOrderBean.GoodArraysBean> goodArraysBeanList;
    private List<CreateTheOrderBean.PkgArraysBean> pkgArraysBeanList;
    /**
     * Passed to every adapter this screen builds; this class never adds to it.
     */
    private List<GoodsDetailsShoppingBean> goodslist = new ArrayList<>();
    private TextView choose_coupon;
    public String goodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
        initView();//初始化控件
        initViews();
        initRefreshLayout();
        shoppingBean = ShoppingCanst.shopBeanlist;
    }

    /**
     * 处理总金额
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == TOTAL_PRICE) {
                //更改价格的部分
                double price = (double) msg.obj;
                // Example: total 58.5 with coupon 10 gives 48.5, shown as " 48.50元"; total 8 with
                // coupon 10 gives -2, and a result of exactly 0 also takes the else branch and
                // shows " 0.00元".
                price -= coupon;
                if (price > 0) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    format = df.format(price);
                    tv_shopTotalPrice.setText(" " + format + "元");
                } else {
                    tv_shopTotalPrice.setText(" 0.00元");
                }
            } else if (msg.what == SELECTED_SHOP) {
                // When msg.obj is false the flag becomes true, so unchecking the box leaves the
                // other rows as they are. When msg.obj is true the flag stays false, and the
                // listener then marks every row selected and recomputes the total. The flag is
                // cleared straight after, so later user taps act normally.
                checkAllFromItems = !(boolean) msg.obj;
                checkbox_all.setChecked((boolean) msg.obj);
                checkAllFromItems = false;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        //点击确认使用
        coupon = 0;
        coupon = intent.getIntExtra("couponValue", 0);
        if (coupon != 0) {
            couponvalue.setText("- " + coupon + "元");
        }
        couponId = "";
        // getStringExtra returns null when cpId is absent, so the empty string set above does not
        // survive.
        couponId = intent.getStringExtra("cpId");
        // Refreshes the coupon row label from the server each time the screen resumes.
        couponCount();
    }

    /**
     * 初始化
     */
    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);
        // The second argument enables the load-more footer, which is what lets
        // onBGARefreshLayoutBeginLoadingMore fire.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * 获取控件对象
     */
    private void initView() {
        ll_youhuiquan = (LinearLayout)findViewById(R.id.ll_youhuiquan);
        bar_back = (ImageView)findViewById(R.id.bar_back);
        couponvalue = (TextView)findViewById(R.id.couponvalue);
        choose_coupon = (TextView)findViewById(R.id.choose_coupon);
        //返回
        bar_back.setOnClickListener(this);
        //标题
        bar_title = (TextView)findViewById(R.id.bar_title);
        bar_title.setText("购物车");
        tv_determine = (TextView)findViewById(R.id.tv_determine);
        // Shown by default; initData hides it again when the cart comes back empty.
        tv_determine.setVisibility(View.VISIBLE);
        tv_determine.setText("删除");
        iv_youhuiquan = (ImageView)findViewById(R.id.iv_youhuiquan);
        ll_youhuiquan.setOnClickListener(this);
        tv_determine.setOnClickListener(this);
        btn_order = (Button)findViewById(R.id.btn_order);
        btn_order.setOnClickListener(this);
        tv_shopTotalPrice = (TextView)findViewById(R.id.tv_shopTotalPrice);
        checkbox_all = (CheckBox)findViewById(R.id.checkbox_all);
        // A click on the box falls to the default branch of onClick; the selection work is done by
        // the checked-change listener below.
        checkbox_all.setOnClickListener(this);
        progressbar = (ProgressBar)findViewById(R.id.progressbar);
        gvshopping = (ListView)findViewById(R.id.gridview_shoupping);
        checkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (checkAllFromItems || adapter == null) return;//单个商品取消选中时只更新全选框；列表未加载时没有商品可选
                // Unchecking clears every row's flag and shows a zero total directly, without
                // going through the handler or the coupon.
                if (!isChecked) {
                    for (int i = 0; i < list.size(); i++) {
                        MyGridViewShoppingAdapter.getIsSelected().put(i, false);
                        tv_shopTotalPrice.setText(" 0.00元");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        MyGridViewShoppingAdapter.getIsSelected().put(i, true);
                    }
                    // The adapter recomputes the total from the new flags. Sending it through
                    // handler applies the coupon before it is shown.
                    handler.sendMessage(handler.obtainMessage(TOTAL_PRICE, adapter.getTotalPrice()));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.tv_determine:
                //调用删除和结算的方法
                String shopIndex = deleteOrCheckOutShop();
                if (shopIndex != null && shopIndex.length() > 0) {
                    showDialogDelete(shopIndex);
                } else {
                    Toast.makeText(ShoppingActivity.this, "购物车里面已经没有商品了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_youhuiquan:
                Intent intent = new Intent(ShoppingActivity.this, CouponsActivity.class);
                intent.putExtra("fromcart", "1");
                startActivity(intent);
                break;
            case R.id.btn_order:
                // Checkout also gets its selection from the adapter's static map.
                goCheckOut();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the selected positions joined by commas. Example: with three rows and rows 0 and 2
     * selected it returns "0,2". The map needs an entry for every position below list.size(),
     * since get(i) is unboxed to boolean.
     */
    private String deleteOrCheckOutShop() {
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (MyGridViewShoppingAdapter.getIsSelected().get(i)) {
                    sb.append(i);
                    sb.append(",");
                }
            }
            //去掉末尾的逗号（没有选中时为空）
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        LogUtil.getInstance().error("sb===" + sb.toString());
        return sb.toString();
    }

    private void showDialogDelete(final String shopIndexes) {
        // The dialog text counts the parsed positions, e.g. "0,2" asks about 2 items.
        String[] delShopIndex = shopIndexes.split(",");
        new AlertDialog.Builder(this).setMessage("您确定删除这" + delShopIndex.length + "件商品吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (delShopIndex != null && delShopIndex.length > 0) {
                            // Positions are visited from last to first. A single selection goes to
                            // dangeshanchu, which removes by position; several go to duogeshanchu
                            // once per position.
                            for (int i = delShopIndex.length - 1; i >= 0; i--) {
                                //循环删除
                                int shopIndex = Integer.valueOf(delShopIndex[i]);
                                if (delShopIndex.length == 1) {
                                    LogUtil.getInstance().error("111111;");
                                    dangeshanchu(shopIndex);
                                } else {
                                    LogUtil.getInstance().error("22222");
                                    duogeshanchu(shopIndex);
                                }
                            }
                        }
                    }
                }).setNegativeButton("取消", null).create().show();
    }
    /**
     * 删除单个商品
     */
    private void dangeshanchu(final int index) {
        OkGo.post("http://app.cartservice.example/pep_shop/pep/api/cart/del/" + list.get(index).getCartId())
                .params("data", ParamsHandle.fromJSON(this,false).toString())
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("删除成功" + s.toString());
                        // The reload is queued first but only fetches after a one-second delay.
                        // Removing the row now updates the visible list at once.
                        mRefreshLayout.beginRefreshing();
                        list.remove(index);
                        adapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            tv_shopTotalPrice.setText("￥0.0元");
                        }
                    }
                });
    }

    /**
     * 删除多个商品
     */
    private void duogeshanchu(final int index) {
        final ResultShoppingBean shop = list.get(index);//回调先后不定：按商品移除，不按下标
        StringBuffer cartIds = new StringBuffer();
        // Example: rows with cart ids 17 and 23 selected give "17,23" after the trailing comma is
        // removed.
        for (int i = 0; i < list.size(); i++) {
            if (MyGridViewShoppingAdapter.getIsSelected().get(i)) {
                cartIds.append(list.get(i).getCartId());
                cartIds.append(",");
            }
        }
        // Safe to trim without a length check, since this method is reached only when at least two
        // positions were selected.
        cartIds.deleteCharAt(cartIds.length() - 1);
        LogUtil.getInstance().error("多个删除=" + cartIds.toString());
        Map<String, Object> map = new HashMap<>();
        map.put("ids", cartIds);
        OkGo.post("http://app.cartservice.example/pep_shop/pep/api/cart/del-more")
                .params("data", ParamsHandle.fromJson(this, map, true).toString())
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("多个删除成功" + s.toString());
                        LogUtil.getInstance().error("多个删除个数" + index);
                        List<ResultShoppingBean> removed = new ArrayList<ResultShoppingBean>();
                        removed.add(shop);
                        // removeAll drops every element equal to shop, as defined by
                        // ResultShoppingBean's equals.
                        list.removeAll(removed);
                        adapter.notifyDataSetChanged();
                        mRefreshLayout.beginRefreshing();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mRefreshLayout.beginRefreshing();

    }

    /**
     * 获取购物车列表
     */
    private void initData() {
        if (list != null) {
            list = new ArrayList<>();//刷新时在后台线程调用：不清空列表正在显示的数据
        }
        Map<String, Object> map = new HashMap<>();
        // Both pull-to-refresh and load-more ask for page 1 with 10 rows.
        map.put("page", "1");
        map.put("rows", "10");
        OkGo.post("http://app.cartservice.example/pep_shop/pep/api/cart/find/pager")
                .params("data", ParamsHandle.fromJson(this, map, true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("获取购物车列表++" + s.toString());
                        //去掉加载的动画
                        progressbar.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(s);
                            JSONObject result = object.getJSONObject("result");
                            JSONArray results = result.getJSONArray("results");
                            for (int i = 0; i < results.length(); i++) {
                                // Each array element is turned back into JSON text and mapped to a
                                // bean by GsonUtils.
                                ResultShoppingBean resultShoppingBean = GsonUtils.parseJsonWithGson(results.get(i).toString(), ResultShoppingBean.class);
                                list.add(resultShoppingBean);
                            }
                            // A new adapter is built on each successful load and given handler, so
                            // it can post TOTAL_PRICE and SELECTED_SHOP back to this screen.
                            adapter = new MyGridViewShoppingAdapter(getApplicationContext(), list, handler, goodslist);
                            gvshopping.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Also reached after a JSONException, using whatever rows were parsed
                        // before it.
                        if (list.size() == 0) {
                            ll_youhuiquan.setVisibility(View.GONE);
                            tv_determine.setVisibility(View.GONE);
                            tv_shopTotalPrice.setText("￥0.0元");
                        } else {
                            tv_determine.setVisibility(View.VISIBLE);
                            ll_youhuiquan.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.getInstance().error("获取失败--" + e.toString());
                    }
                });
    }

    /**
     * Collects the selected rows into an order, validates the activation codes of single goods,
     * and on success hands the order to goCheck.
     */
    private void goCheckOut() {
        // An empty selection string also stands for an empty cart, so both get the same toast.
        if (list == null || deleteOrCheckOutShop().isEmpty()) {
            Toast.makeText(ShoppingActivity.this, "购物车里面已经没有商品了", Toast.LENGTH_SHORT).show();
        } else {
            goodArraysBeanList = new ArrayList<>();
            pkgArraysBeanList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (MyGridViewShoppingAdapter.getIsSelected().get(i)) {
                    // Type 0 is a single good with an optional activation code. Type 1 expands
                    // into one package entry per item in getGoodsDetails, all sharing the row's
                    // goods id as pkgId.
                    switch (list.get(i).getType()) {
                        case 0:
                            //商品
                            LinearLayout layout = (LinearLayout) gvshopping.getChildAt(i);
                            EditText et = (EditText) layout.findViewById(R.id.et_name_danpin);
                            String activeCode = et.getText().toString();
                            if (activeCode.isEmpty()) {
                                // An empty code becomes a placeholder, so each SKU still has one
                                // matching entry in the validation path.
                                activeCode = "noactive";
                            }
                            CreateTheOrderBean.GoodArraysBean goodArraysBean = new CreateTheOrderBean.GoodArraysBean();
                            goodArraysBean.goodsId = list.get(i).getGoodsId();
                            goodArraysBean.codeStr = activeCode;
                            goodArraysBean.goodsType = "0";
                            goodArraysBean.sku = list.get(i).getSku();
                            goodArraysBeanList.add(goodArraysBean);
                            break;
                        case 1:
                            for (int c = 0; c < list.get(i).getGoodsDetails().size(); c++) {
                                CreateTheOrderBean.PkgArraysBean pkgArraysBean = new CreateTheOrderBean.PkgArraysBean();
                                pkgArraysBean.goodsId = list.get(i).getGoodsDetails().get(c).getId();
                                pkgArraysBean.codeStr = "";
                                pkgArraysBean.pkgId = list.get(i).getGoodsId();
                                pkgArraysBean.goodsType = "1";
                                pkgArraysBeanList.add(pkgArraysBean);
                            }
                            break;
                    }
                }
            }
            CreateTheOrderBean params = new CreateTheOrderBean();
            StringBuffer sb2 = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                if (MyGridViewShoppingAdapter.getIsSelected().get(i)) {
                    sb2.append(list.get(i).getCartId());
                    sb2.append(",");
                }
            }
            // The guard above ensures at least one row is selected, so there is always a trailing
            // comma to remove.
            sb2.deleteCharAt(sb2.length() - 1);
            params.ids = sb2.toString();
            params.couponId = couponId;
            params.pkgArrays = pkgArraysBeanList;
            params.goodArrays = goodArraysBeanList;

            String skus = "";
            String actcodes = "";
            // Joins SKUs and codes in the same order, and stores each code in the skuAct
            // preferences keyed by SKU. Example: goods A1 with an empty code and B2 with code X9
            // give skus "A1,B2" and actcodes "noactive,X9".
            for (CreateTheOrderBean.GoodArraysBean gb : goodArraysBeanList) {
                SharedPreferences sharedPreferences = getSharedPreferences("skuAct", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(gb.sku, gb.codeStr);//用putString的方法保存数据
                editor.commit();
                if ("".equals(skus)) {
                    skus = gb.sku;
                } else {
                    skus += "," + gb.sku;
                }
                if ("".equals(actcodes)) {
                    actcodes = gb.codeStr;
                } else {
                    actcodes += "," + gb.codeStr;
                }
            }
            // Both comma lists go into the URL path as two segments; the order params themselves
            // are sent later by goCheck.
            OkGo.post("http://app.cartservice.example/pep_shop/pep/api/actcode/validate/actCodes/" + skus + "/" + actcodes)
                    .params("data", ParamsHandle.fromJSON(this, false).toString())
                    .tag(this).isMultipart(true)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject succObj = new JSONObject(s);
                                Object err_code = succObj.get("err_code");
                                // org.json returns a numeric err_code as a Number, so only the
                                // string "200" passes this check.
                                if ("200".equals(err_code)) {
                                    goCheck(params);
                                } else {
                                    String err_desc = new JSONObject(s).getString("err_desc");
                                    // Any other code shows the server's err_desc and stops; no
                                    // order is created.
                                    showDialog(err_desc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            showDialog(e.getMessage().toString());
                        }
                    });


        }
    }
    /**
     * Wraps the order as {"utoken":{identity,primary,token},"params":...}, taking the credentials
     * from the userInfo preferences. params.toString() is parsed as JSON, so text that is not JSON
     * lands in the catch and the params key is left out.
     */
    public void goCheck(CreateTheOrderBean params) {
        JSONObject object=new JSONObject();
        JSONObject utoken=new JSONObject();
        try {
            SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            utoken.put("identity",sp.getString("identity",""));
            utoken.put("primary",sp.getString("primary",""));
            utoken.put("token",sp.getString("token",""));
            object.put("utoken",utoken);
            JSONObject j=new JSONObject(params.toString());
            object.put("params",j);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //只记录订单参数，不记录用户凭证
        LogUtil.getInstance().error("创建订单参数"+params);
        // Disabled so the order cannot be sent twice while this request runs; both callbacks
        // enable it again.
        btn_order.setEnabled(false);
        OkGo.post("http://203.0.113.10:8080/pep_settlement/pep/api/order/createOrder")
                .params("data", object.toString())
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("生成订单++" + s.toString() + "}");
                        btn_order.setEnabled(true);
                        try {
                            JSONObject object = new JSONObject(s);
                            Object err_code = object.get("err_code");
                            Object result = object.get("result");
                            Object err_desc = object.get("err_desc");
                            LogUtil.getInstance().error("err_code==" + err_code);
                            LogUtil.getInstance().error("result==" + result);
                            // On success err_desc holds the order id, which is passed on as
                            // orderid.
                            if (err_code.equals("200")) {
                                Intent intent = new Intent(ShoppingActivity.this, PayActivity.class);
                                intent.putExtra("sku", sku);
                                intent.putExtra("result", result.toString());
                                intent.putExtra("orderid", err_desc.toString());
                                String totalPrice = tv_shopTotalPrice.getText().toString();
                                // Drops the trailing "元": " 48.50元" becomes " 48.50", with the
                                // leading space kept.
                                String zongjiage = totalPrice.substring(0, totalPrice.length() - 1);
                                intent.putExtra("zongjiage", zongjiage);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        //网络异常时没有响应
                        btn_order.setEnabled(true);
                        showDialog(response != null ? response.message() : e.getMessage());
                    }
                });
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                    initData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                mRefreshLayout.endRefreshing();
            }
        }.execute();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {

                mRefreshLayout.endLoadingMore();
            }
        }.execute();
        return true;
    }


    /**
     * Asks for up to 100 coupons with status 0. The label changes only when flag is "T" and the
     * list is empty; otherwise it is left as it was.
     */
    private void couponCount() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "1");
        map.put("rows", "100");
        map.put("status", "0");

        OkGo.post("http://app.cartservice.example/pep_ucenter/pep/api/coupon/find/pager")
                .params("data", ParamsHandle.fromJson(this, map, true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("我的兑换=" + s);
                        try {
                            String flag = new JSONObject(s).getString("flag");
                            if ("T".equals(flag)) {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject result = jsonObject.getJSONObject("result");
                                JSONArray results = result.getJSONArray("results");
                                if (results.length() == 0) {
                                    choose_coupon.setText("选择优惠券（无可用）");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
