/*
 * Lists all of the user's orders with pull-to-refresh. initView starts the request in initData
 * before bindViews runs, so the success callback relies on gridViewquanbu being bound by the time
 * the response arrives. initData swaps in new lists and posts page 1 with 200 rows. On success it
 * parses every order into quanbudingdanList and installs a new adapter, then fills quanbuitemlist
 * from the first order's goods and package items. The inner adapter builds each order row with its
 * paid amount, a nested item grid, and buttons for paying, evaluating or deleting. Refresh and
 * load-more both call initData again.
 */
package pep.com.pepep.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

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
import pep.com.pepep.activity.PayActivity;
import pep.com.pepep.activity.wode.EvaluationActivity;
import pep.com.pepep.activity.wode.ToEvaluationActivity;
import pep.com.pepep.activity.wode.TooutEvaluationActivity;
import pep.com.pepep.adapter.MyGridViewDingdanitemquanbuAdapter;
import pep.com.pepep.base.BaseFragment;
import pep.com.pepep.bean.DingDanGoodsBean;
import pep.com.pepep.bean.ResultssBean;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;
import pep.com.pepep.view.AutoGridView;

/**
 * 全部
 */
public class MerchantFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView gridViewquanbu;
    private MyGridViewQuanDingdanAdapter adapter;
    private List<ResultssBean> quanbudingdanList = new ArrayList<>();//全部订单
    private List<DingDanGoodsBean> quanbuitemlist = new ArrayList<>();//全部订单中商品的条目list
    private BGARefreshLayout mRefreshLayout;

    @Override
    protected View initView() {
        View view = View.inflate(mContext, R.layout.fragment_merchant, null);
        initData();
        bindViews(view);
        return view;
    }

    private void initData() {
        if (quanbudingdanList != null) {
            // The null checks always pass because these fields are never set to null; the adapter
            // already on screen keeps its reference to the old list until the response installs a
            // new one.
            quanbudingdanList = new ArrayList<>();//刷新时在后台线程调用：不清空列表正在显示的数据
        }
        if (quanbuitemlist != null) {
            quanbuitemlist = new ArrayList<>();
        }
        Map<String, Object> map = new HashMap<>();//请求参数
        map.put("page", "1");
        map.put("rows", "200");
        // The map is wrapped by ParamsHandle.fromJson into the single "data" multipart parameter
        // that the order endpoint reads.
        PostRequest request = OkGo.post("http://203.0.113.10:8080/pep_settlement/pep/api/order/list")
                .params("data", ParamsHandle.fromJson(mContext, map, true))
                .isMultipart(true);
        request.execute(new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.getInstance().error("获取我的订单全部列表++" + s.toString());
                try {
                    JSONObject jsonObject = new JSONObject(s.toString());
                    JSONObject res = jsonObject.getJSONObject("result");
                    JSONArray jsonresults = res.getJSONArray("results");
                    // Every order in the response is parsed by Gson and appended to the fresh
                    // list.
                    for (int j = 0; j < jsonresults.length(); j++) {
                        ResultssBean bean = GsonUtils.parseJsonWithGson(jsonresults.get(j).toString(), ResultssBean.class);
                        quanbudingdanList.add(bean);
                        LogUtil.getInstance().error("订单数量:" + quanbudingdanList.size());
                    }
                    // Both branches do the same thing, so an empty response still installs an
                    // adapter and the list shows no rows.
                    if (quanbudingdanList.size() != 0) {
                        adapter = new MyGridViewQuanDingdanAdapter(mContext, quanbudingdanList);
                        gridViewquanbu.setAdapter(adapter);
                    } else {
                        adapter = new MyGridViewQuanDingdanAdapter(mContext, quanbudingdanList);
                        gridViewquanbu.setAdapter(adapter);
                    }
                    //该字段是商品条目
                    JSONObject goodlist = jsonresults.getJSONObject(0);
                    JSONArray goodarray = goodlist.getJSONArray("goodsList");
                    if (goodarray.length() != 0) {
                        for (int i = 0; i < goodarray.length(); i++) {
                            DingDanGoodsBean ddgb = GsonUtils.parseJsonWithGson(goodarray.get(i).toString(), DingDanGoodsBean.class);
                            quanbuitemlist.add(ddgb);
                            LogUtil.getInstance().error("danpinlist=" + quanbuitemlist.size());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Package items sit two levels deep: the outer pkgList's first element holds
                    // its own pkgList. Only that inner array is appended after the goods, so 2
                    // goods and 3 package entries give quanbuitemlist 5 items.
                    JSONArray pkglist = goodlist.getJSONArray("pkgList");
                    if (pkglist.length() > 0) {
                        JSONObject itemmessge = pkglist.getJSONObject(0);
                        JSONArray pkg = itemmessge.getJSONArray("pkgList");
                        for (int i = 0; i < pkg.length(); i++) {
                            DingDanGoodsBean pkgBean = GsonUtils.parseJsonWithGson(pkg.get(i).toString(), DingDanGoodsBean.class);
                            quanbuitemlist.add(pkgBean);
                        }
                    }

                    // A second notify is needed because package items are added after the first
                    // notify, and the row item grids read quanbuitemlist when getView runs.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    private void bindViews(View view) {
        gridViewquanbu = view.findViewById(R.id.gridview_dingdan_quanbu);
        mRefreshLayout = view.findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);
        //设置下拉刷新和上拉加载更多的风格        参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), false);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    //下拉刷新
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Waits one second and then re-runs initData, which replaces both lists and installs a new
        // adapter when the response comes back.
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

    //上拉加载
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more calls the same initData, which always requests page 1, so it reloads the first
        // 200 orders rather than appending another page.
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

    //全部订单adapter
    private class MyGridViewQuanDingdanAdapter extends BaseAdapter {

        /**
         * Always shows two decimals and at least one integer digit, so 0.5 is shown as "0.50" and
         * 12 as "12.00".
         */
        DecimalFormat df = new DecimalFormat("######0.00");
        private Context context;
        private List<ResultssBean> quanbudingdanList;
        /**
         * goodsList and pkgList are overwritten on every getView call, so they hold only the data
         * of the row most recently built.
         */
        private List<ResultssBean.PkgListBeanX.PkgListBean> pkgList;
        private List<ResultssBean.GoodsListBean> goodsList;

        public MyGridViewQuanDingdanAdapter(Context context, List<ResultssBean> quanbudingdanList) {
            this.context = context;
            this.quanbudingdanList = quanbudingdanList;

        }

        @Override
        public int getCount() {
            return quanbudingdanList.size();
        }

        @Override
        public Object getItem(int position) {
            return quanbudingdanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates and binds a new row.
            View view = View.inflate(context, R.layout.item_type_quanbu, null);

            final ResultssBean bean = quanbudingdanList.get(position);
            // Copied into a final local so the button listener can read the status the row was
            // built with.
            final int payStatus = quanbudingdanList.get(position).getPayStatus();

            quanbudingdanList.get(position).getId();

            goodsList = bean.getGoodsList();
            // The package items come from the first package group of this order, or stay null when
            // the order has no package group.
            pkgList = bean.getPkgList() == null || bean.getPkgList().isEmpty() ? null : bean.getPkgList().get(0).getPkgList();

            LinearLayout ll_tou = view.findViewById(R.id.ll_dingdan_tou);
            ll_tou.setVisibility(View.VISIBLE);
            TextView tv_type = view.findViewById(R.id.tv_type);
            AutoGridView gv_quanbu_item = view.findViewById(R.id.gv_quanbu_item);
            TextView tv_PayAmount = view.findViewById(R.id.tv_PayAmount);
            tv_PayAmount.setText("实付款:￥" + df.format(quanbudingdanList.get(position).getActualPayAmount()));
            // The nested adapter gets both the fragment-wide quanbuitemlist, built from the first
            // order only, and this row's own goods and package lists; its getCount supplies the
            // item count in the label.
            MyGridViewDingdanitemquanbuAdapter adapteritem = new MyGridViewDingdanitemquanbuAdapter(getActivity(), quanbuitemlist, quanbudingdanList, goodsList, pkgList);
            tv_type.setText("共" + adapteritem.getCount() + "件商品");
            gv_quanbu_item.setAdapter(adapteritem);
            Button but_topay_danpin = view.findViewById(R.id.but_topay_danpin);
            Button but_delete_danpin = view.findViewById(R.id.but_delete_danpin);
            // Status 0 shows the pay label and the delete button. In every other case the delete
            // button keeps its visibility from the layout, and the first button is disabled and
            // labelled by the evaluation flag.
            if (bean.getPayStatus() == 0) {//待支付
                but_topay_danpin.setText("去支付");
                but_delete_danpin.setVisibility(View.VISIBLE);
            } else {

                if (bean.getIseval().equals("F")) { //	评价状态 F：未评价
                    but_topay_danpin.setEnabled(false);
                    but_topay_danpin.setBackgroundColor(Color.WHITE);
                    but_topay_danpin.setText("去评价");
                } else {
                    but_topay_danpin.setEnabled(false);
                    but_topay_danpin.setBackgroundColor(Color.WHITE);
                    but_topay_danpin.setText("已评价");
                }
            }

            but_topay_danpin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unpaid orders open PayActivity with the amount turned into a string, the
                    // record id, and the separate orderId under "result".
                    if (payStatus == 0) {
                        //去支付处理
                        Intent intent = new Intent(mContext, PayActivity.class);
                        intent.putExtra("zongjiage", quanbudingdanList.get(position).getActualPayAmount() + "");
                        intent.putExtra("orderid", quanbudingdanList.get(position).getId());
                        intent.putExtra("result", quanbudingdanList.get(position).getOrderId());
                        startActivity(intent);
                    } else {
                        //去评价,无订单商品时去商品评价，有订单商品时去订单评价
                        if (bean.getIseval().equals("F")) {
                            // The choice rests on quanbuitemlist, which is filled from the first
                            // order only, not on this row's own items; an empty list opens the
                            // goods evaluation with type "1", otherwise the order evaluation with
                            // type "0".
                            if (quanbuitemlist.size() < 1) {//跳商品评价界面
                                Intent intent = new Intent(mContext, TooutEvaluationActivity.class);
                                intent.putExtra("id", bean.getId());
                                intent.putExtra("type", "1");
                                startActivity(intent);
                            } else {//跳订单评价界面
                                Intent intent = new Intent(mContext, ToEvaluationActivity.class);
                                intent.putExtra("id", bean.getId());
                                intent.putExtra("type", "0");
                                startActivity(intent);
                            }

                        }
                    }
                }
            });
            but_delete_danpin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order id is appended to the delete URL, and the body carries only the
                    // common parameters from ParamsHandle.fromJSON.
                    OkGo.post("http://203.0.113.10:8080/pep_settlement/pep/api/order/del/" + quanbudingdanList.get(position).getId())
                            .params("data", ParamsHandle.fromJSON(context, false).toString())
                            .isMultipart(true)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    LogUtil.getInstance().error("删除成功" + s.toString());
                                    Toast.makeText(getActivity(), "订单删除成功！", Toast.LENGTH_SHORT).show();
                                    //移除数据
                                    LogUtil.getInstance().error("删除了第=====" + position);
                                    // Removes the position captured when this row was built, and
                                    // the guard only covers an empty list. notifyDataSetChanged
                                    // then rebuilds the rows, so each later row gets its shifted
                                    // position again.
                                    if (quanbudingdanList.size() != 0) {
                                        quanbudingdanList.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                }
            });

            // 子item
            gv_quanbu_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The inner position parameter hides the row's position and is not used. Every
                    // item in the nested grid passes the order id, with type "1" for an unpaid
                    // order and "2" otherwise.
                    int type = bean.getPayStatus();//0未支付
                    Intent intent = new Intent(getActivity(), EvaluationActivity.class);
                    intent.putExtra("id", bean.getId());
                    LogUtil.getInstance().error("选择的type===" + type);
                    if (type == 0) {
                        intent.putExtra("type", "1");
                    } else {
                        intent.putExtra("type", "2");
                    }
                    startActivity(intent);
                }
            });


            return view;
        }
    }
}
