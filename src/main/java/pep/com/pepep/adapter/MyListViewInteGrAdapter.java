/*
 * Lists coupons that can be bought with points and lets the user redeem one. Each row shows a
 * coupon's points cost, name, amount and validity window. The row's button posts the coupon id,
 * wrapped by ParamsHandle.fromJson, as a multipart "data" field. A "F" flag in the reply shows the
 * server's err_desc in a toast, and a "T" flag shows a success toast and writes the returned
 * err_desc into the tv_sum view.
 */
package pep.com.pepep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.bean.IntegralHomeBean;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

public class MyListViewInteGrAdapter extends BaseAdapter {

    private Context context;
    private List<IntegralHomeBean.ResultBean.ResultsBean> list;
    /**
     * This view belongs to the caller. A successful redemption overwrites its text with the
     * err_desc value from the response.
     */
    private TextView tv_sum;
    /**
     * Shared by all rows, so it holds the message from whichever redemption response arrived last.
     */
    private String err_desc;

    public MyListViewInteGrAdapter(Context context, List<IntegralHomeBean.ResultBean.ResultsBean> resultsBeans, TextView tv_sum) {
        this.context = context;
        this.list = resultsBeans;
        this.tv_sum = tv_sum;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.item_intege_quan, null);
        final Button button = view.findViewById(R.id.but_duihuan);
        TextView tv_couponAmount = view.findViewById(R.id.tv_couponAmount);//优惠价
        TextView tv_name = view.findViewById(R.id.tv_name);//优惠券名称
        TextView tv_jifen = view.findViewById(R.id.tv_jifen);//积分
        TextView tv_qi = view.findViewById(R.id.tv_qi);//开始时间
        TextView tv_zhi = view.findViewById(R.id.tv_zhi);//结束时间
        Button but_duihuan = view.findViewById(R.id.but_duihuan);//兑换按钮
        // Prefixing "" turns the value into a String. A numeric score is then shown as text rather
        // than passed to the setText(int) overload, which expects a resource id.
        tv_jifen.setText("" + list.get(position).getScore());
        tv_name.setText(list.get(position).getCouponName());
        tv_couponAmount.setText("" + list.get(position).getCouponAmount());
        tv_qi.setText("起" + list.get(position).getBeginTime());
        tv_zhi.setText("至" + list.get(position).getExpTime());

        but_duihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                // position is captured as final, so a click always redeems the coupon of the row
                // the button was built for.
                params.put("id", list.get(position).getId());
                LogUtil.getInstance().error("兑换的id:" + list.get(position).getId());
                // The request runs asynchronously. The callback fires later, after onClick has
                // returned and the log line below has run.
                OkGo.post("https://app.example/pep_ucenter/pep/api/coupon/exchanage")
                        .params("data", ParamsHandle.fromJson(context, params, true))
                        .isMultipart(true).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("我要兑换:" + s);
                        try {
                            // getString throws JSONException when "flag" is missing. The catch
                            // below then only prints it, and no toast is shown.
                            String flag = new JSONObject(s).getString("flag");
                            if ("F".equals(flag)) {
                                // For "F", optString gives an empty string when err_desc is
                                // missing. For "T", getString throws instead.
                                err_desc = new JSONObject(s).optString("err_desc");
                                notifyDataSetChanged();
                                Toast.makeText(context, err_desc, Toast.LENGTH_SHORT).show();
                            } else if ("T".equals(flag)) {
                                err_desc = new JSONObject(s).getString("err_desc");
                                Toast.makeText(context, "兑换成功", Toast.LENGTH_SHORT).show();
                                // On success the caller's tv_sum shows the value the server
                                // returned in err_desc.
                                tv_sum.setText(err_desc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
                // Calls ParamsHandle.fromJson a second time, so the logged payload is built
                // separately from the one that was sent.
                LogUtil.getInstance().error("兑换参数:" + ParamsHandle.fromJson(context, params, true));
            }
        });
        return view;
    }
}
