/*
 * Loads one order's details by id and shows its items, amounts and payment method. initView reads
 * the "id" and "type" extras and labels the bottom button. initData posts the request, and the
 * success callback reads the reply twice: once with org.json to collect goods and package items
 * into list, and once with Gson into xiangqingbean for the summary fields. The list adapter is
 * attached only after a usable reply. onClick then either opens payment or the evaluation screen.
 */
package pep.com.pepep.activity.wode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.activity.PayActivity;
import pep.com.pepep.bean.DingDanGoodsBean;
import pep.com.pepep.bean.OrderEvaluateBean;
import pep.com.pepep.util.GoodsNameUtil;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

public class EvaluationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bar_back;
    private TextView bar_title;
    private Button but_to_evaluate;
    private String id, type;
    private ListView gr_xiangqing;
    /**
     * Stays null until a reply arrives with a non-null result, and is set back to null when the
     * reply has none. onClick relies on that null to ignore payment taps.
     */
    private OrderEvaluateBean xiangqingbean;
    /**
     * The adapter holds this same list instance, so the rows shown are exactly the items added in
     * the success callback.
     */
    private List<DingDanGoodsBean> list = new ArrayList<>();
    private MyGridViewDingdanXiangqingAdapter adapter;

    private TextView payType, giveScore, codePayAmount, couponPayAmount, totalAmount, actualPayAmonut, orderId, gmtCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        initView();
        initData();
    }

    private void initView() {
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("订单详情");
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        but_to_evaluate = (Button) findViewById(R.id.but_to_evaluate);
        but_to_evaluate.setOnClickListener(this);
        id = getIntent().getStringExtra("id");

        type = getIntent().getStringExtra("type");
        LogUtil.getInstance().error("全部去评价详情里的id===" + id);
        LogUtil.getInstance().error("type===" + type);
        // Type "1" labels the button for payment, and any other value labels it for evaluation.
        // onClick uses the same test to choose where the button leads.
        if (type.equals("1")) {
            but_to_evaluate.setText("去支付");
        } else {
            but_to_evaluate.setText("去评价");
        }
        LogUtil.getInstance().error("详情id:" + id);
        gr_xiangqing = (ListView) findViewById(R.id.gridview_dingdan_xiangqing);

        payType = (TextView) findViewById(R.id.payType);
        giveScore = (TextView) findViewById(R.id.giveScore);
        codePayAmount = (TextView) findViewById(R.id.codePayAmount);
        couponPayAmount = (TextView) findViewById(R.id.couponPayAmount);
        totalAmount = (TextView) findViewById(R.id.totalAmount);
        actualPayAmonut = (TextView) findViewById(R.id.actualPayAmonut);
        orderId = (TextView) findViewById(R.id.orderId);
        gmtCreate = (TextView) findViewById(R.id.gmtCreate);
    }

    private void initData() {
        // Clearing first means that if initData runs again, the items from the earlier reply are
        // not shown twice.
        if (list != null) {
            list.clear();
        }
        // The order id is appended to the request path. The body is multipart with a single "data"
        // field holding the JSON built by ParamsHandle.fromJSON(this, false).
        OkGo.post("http://203.0.113.1:8080/pep_settlement/pep/api/order/get/" + id)
                .params("data", ParamsHandle.fromJSON(this, false).toString())
                .isMultipart(true)   //强制使用 multipart/form-data 表单上传
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("订单详情:" + s);

                        try {
                            JSONObject res_obj = new JSONObject(s);
                            JSONObject result_obj = res_obj.getJSONObject("result_obj");
                           // Only the value "T" relabels the button. Any other value keeps the
                           // label set in initView, but the click target still follows type.
                           if (result_obj.get("iseval").equals("T")){
                               but_to_evaluate.setText("已评价");
                           }
                            LogUtil.getInstance().error("result_obj==" + result_obj);
                            JSONArray glist = result_obj.getJSONArray("glist");
                            LogUtil.getInstance().error("glist==" + glist);
                            JSONArray plist = result_obj.getJSONArray("plist");
                            LogUtil.getInstance().error("plist==" + plist);

                            // Each glist entry becomes one row. Then only the first plist entry's
                            // pkgList is appended, so 2 goods and 3 package items give 5 rows,
                            // with the goods first.
                            for (int i = 0; i < glist.length(); i++) {
                                Object ob = glist.get(i);
                                DingDanGoodsBean ddgb = GsonUtils.parseJsonWithGson(ob.toString(), DingDanGoodsBean.class);//json to bean
                                list.add(ddgb);
                            }
                            JSONObject plist_obj = plist.getJSONObject(0);
                            JSONArray pkgList = plist_obj.getJSONArray("pkgList");
                            for (int j = 0; j < pkgList.length(); j++) {
                                Object ob = pkgList.get(j);
                                DingDanGoodsBean pdgb = GsonUtils.parseJsonWithGson(ob.toString(), DingDanGoodsBean.class);//json to bean
                                list.add(pdgb);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Parses the whole reply a second time, this time into OrderEvaluateBean,
                        // for the summary fields used below.
                        processData(s);
                        if (xiangqingbean.getResult() == null) {//失败的应答（如订单已删除）里没有订单
                            // With the bean cleared, the payment button does nothing and no
                            // adapter is attached, so the list stays empty.
                            xiangqingbean = null;
                            showDialog("订单详情获取失败");
                            return;
                        }

                        payType.setText(initPayType(xiangqingbean.getResult().getPayType()));
                        // Code, coupon and total amounts are shown with a leading minus sign. The
                        // actual payment is shown without one, in its own colour.
                        codePayAmount.setText("-￥" + xiangqingbean.getResult().getCodePayAmount());
                        couponPayAmount.setText("-￥" + xiangqingbean.getResult().getCouponPayAmount());
                        totalAmount.setText("-￥" + xiangqingbean.getResult().getTotalAmount());
                        actualPayAmonut.setText("￥" + xiangqingbean.getResult().getActualPayAmount());
                        actualPayAmonut.setTextColor(Color.parseColor("#ff3097fd"));
                        orderId.setText(xiangqingbean.getResult().getOrderId());
                        gmtCreate.setText(xiangqingbean.getResult().getGmtCreate());
                        giveScore.setText(xiangqingbean.getResult().getGiveScore() + "分");


                        // The adapter is built only here, after list is filled, so the ListView
                        // has no adapter before a successful reply.
                        adapter = new MyGridViewDingdanXiangqingAdapter(EvaluationActivity.this, list);
                        gr_xiangqing.setAdapter(adapter);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        showDialog("连接错误,请检查网络并重试! ");
                    }
                });

    }

    private void processData(String json) {
        xiangqingbean = parasJson(json);
    }

    private OrderEvaluateBean parasJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, OrderEvaluateBean.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.but_to_evaluate:
                if (type.equals("1")) {
                    if (xiangqingbean == null) break;//订单详情还没有取到
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("zongjiage", xiangqingbean.getResult().getActualPayAmount() + "");
                    intent.putExtra("orderid", id);
                    intent.putExtra("result", xiangqingbean.getResult().getOrderId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, TooutEvaluationActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Builds one row per DingDanGoodsBean in list. Rows appear in the order the success callback
     * added them.
     */
    private class MyGridViewDingdanXiangqingAdapter extends BaseAdapter {

        private Context context;
        private List<DingDanGoodsBean> list;

        public MyGridViewDingdanXiangqingAdapter(Context context, List<DingDanGoodsBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            LogUtil.getInstance().error("list==" + list.size());
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DingDanGoodsBean bean = list.get(position);
            View view;
            view = View.inflate(EvaluationActivity.this, R.layout.item_evaluation_xiangqing, null);
            String goodsType = bean.getGoodsType();
            ImageView iv_converImg = (ImageView) view.findViewById(R.id.iv_converImg);
            TextView tv_goodsName = (TextView) view.findViewById(R.id.tv_goodsName);
            TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            TextView tv_subject = (TextView) view.findViewById(R.id.tv_subject);
            TextView tv_fileSize = (TextView) view.findViewById(R.id.tv_fileSize);

                // Items with goodsType "2" load the cover at 100x70, and all others at 70x90.
                // kongbaishu2x is shown if the image fails to load.
                if (goodsType.equals("2")) {
                    Picasso.with(context).load(bean.getCoverImg()).resize(100, 70).error(R.drawable.kongbaishu2x).into(iv_converImg);
                } else {
                    Picasso.with(context).load(bean.getCoverImg()).resize(70, 90).error(R.drawable.kongbaishu2x).into(iv_converImg);
                }

            tv_goodsName.setText(GoodsNameUtil.getWrapGoodsName(bean.getGoodsName()));
            // The pattern gives exactly two decimals and at least one integer digit, so "12.5"
            // shows as ￥12.50 and "3" as ￥3.00. A non-numeric amount makes Double.parseDouble
            // throw NumberFormatException.
            DecimalFormat df = new DecimalFormat("######0.00");
            tv_amount.setText("￥" + df.format(Double.parseDouble(bean.getAmount())));
            tv_subject.setText("分类:" + bean.getSubject());
            tv_fileSize.setText("大小: " + bean.getFileSize() + "MB");
            return view;
        }
    }

    /**
     * Codes "1" to "4" map to 微信, 支付宝, 银联 and 优惠券. Any other string, including an empty one, falls
     * to the default and is shown as 激活码.
     */
    private String initPayType(String payTypeCode) {
        String payTypeName;
        switch (payTypeCode) {
            case "1":
                payTypeName = "微信";
                break;
            case "2":
                payTypeName = "支付宝";
                break;
            case "3":
                payTypeName = "银联";
                break;
            case "4":
                payTypeName = "优惠券";
                break;
            default:
                payTypeName = "激活码";
                break;
        }
        return payTypeName;
    }

}
