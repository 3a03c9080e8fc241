/*
 * Shows the user's unpaid orders in a pull-to-refresh list and lets each order be paid, deleted or
 * opened for evaluation. Each refresh or load-more gesture runs an AsyncTask that calls initData.
 * initData posts a payStatus 0 query, and its OkGo callback parses each returned order into
 * dingdanList and each item into list, then builds a new adapter over dingdanList. onResume starts
 * a refresh, so the list is fetched again whenever the fragment comes back into view. The inner
 * adapter inflates one row per order, nests an item grid for its goods and packages, and wires the
 * row buttons to payment and delete.
 */
package pep.com.pepep.fragment;

import android.content.Context;
import android.content.Intent;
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
import pep.com.pepep.adapter.MyGridViewDingdanitemAdapter;
import pep.com.pepep.base.BaseFragment;
import pep.com.pepep.bean.DingDanGoodsBean;
import pep.com.pepep.bean.MyOrderBean;
import pep.com.pepep.bean.ResultsBean;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;
import pep.com.pepep.view.AutoGridView;

/*
* 我的界面：待支付界面
* */
public class OrderFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{

    /**
     * Order rows live in this ListView, found by bindViews; every successful fetch sets a new
     * adapter on it.
     */
    private ListView gridview;
    /**
     * Collects goods and package entries from the orders in the latest response; every row's item
     * adapter receives this whole list, along with that row's own goodsList and pkgList.
     */
    private List<DingDanGoodsBean> list = new ArrayList<>();//获取到的商品

    //下拉刷新
    private BGARefreshLayout mRefreshLayout;
    //订单的Bean类
    private MyOrderBean orderBean;
    //订单类里边的结果
    private ResultsBean resultDingdanBean;
    //返回的订单内容
    private List<ResultsBean> dingdanList = new ArrayList<>();

    //适配器
    private MyGridViewDingdanAdapter adapter;

    //contoller
    @Override
    protected View initView() {
        View view = View.inflate(mContext, R.layout.fragment_order, null);
        // Views must be bound here before onResume, which calls beginRefreshing on mRefreshLayout.
        bindViews(view);
        return view;
    }
    //model
    private void initData() {

        // Fresh lists replace the old ones instead of clearing them, so the adapter already on the
        // ListView keeps its old data until onSuccess installs a new adapter over the new list.
        if (dingdanList!=null){
            dingdanList = new ArrayList<>();//刷新时在后台线程调用：不清空列表正在显示的数据
        }
        if (list!=null){
            list = new ArrayList<>();
        }
        // Filters to unpaid orders (payStatus 0) and asks for page 1 with up to 200 rows, so
        // load-more fetches the same first page again rather than a next one.
        Map<String,Object> map=new HashMap<>();
        //支付状态  0未支付
        map.put("payStatus","0");
        map.put("page","1");
        map.put("rows","200");
        // The whole query travels as one multipart form field named data, built by ParamsHandle
        // from the map.
        OkGo.<String>post("http://203.0.113.10:8080/pep_settlement/pep/api/order/list")
                .params("data", ParamsHandle.fromJson(getActivity(),map,true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("获取我的订单列表++"+s.toString());
                        try {
                            // Expects a top-level result object holding a results array of orders;
                            // a missing key throws JSONException, caught below, and the ListView
                            // keeps its previous adapter.
                            JSONObject jsonObject=new JSONObject(s);
                            JSONObject result = jsonObject.getJSONObject("result");
                            JSONArray results = result.getJSONArray("results");

                            // Example: two orders with 3 and 1 goods leave 2 entries in
                            // dingdanList and add 4 goods to list in this loop.
                            for(int j=0;j<results.length();j++){
                                ResultsBean ddBean = GsonUtils.parseJsonWithGson(results.get(j).toString(), ResultsBean.class);
                                dingdanList.add(ddBean);
                                LogUtil.getInstance().error("订单数量:"+dingdanList.size());
                                //单品
                                JSONArray goodsList = results.getJSONObject(j).optJSONArray("goodsList");
                                if (goodsList!=null){
                                    for (int i=0;i<goodsList.length();i++){
                                        DingDanGoodsBean ddgb = GsonUtils
                                                .parseJsonWithGson(goodsList
                                                        .get(i)
                                                        .toString(), DingDanGoodsBean.class);
                                        list.add(ddgb);
                                    }
                                }
                            }
                            // Both branches build the same adapter, so an empty response still
                            // installs an adapter over the empty list and clears rows from earlier
                            // fetches.
                            if (dingdanList.size()!=0){
                                adapter=new MyGridViewDingdanAdapter(getActivity(),dingdanList);
                                gridview.setAdapter(adapter);
                            }else {
                                adapter=new MyGridViewDingdanAdapter(getActivity(),dingdanList);
                                gridview.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();

                            //单品的实体类
                            JSONObject goodslist = results.getJSONObject(0);
                            JSONArray goodarray=goodslist.getJSONArray("goodsList");
                            for(int i=0;i<goodarray.length();i++){
                                DingDanGoodsBean ddgb = GsonUtils
                                        .parseJsonWithGson(goodarray.get(i)
                                                .toString(), DingDanGoodsBean.class);
                                list.add(ddgb);
                                LogUtil.getInstance().error("danpinlist="+list.size());
                            }
                            //套装实体类
                            JSONArray pkg = goodslist.getJSONArray("pkgList").getJSONObject(0).getJSONArray("pkgList");
                            for (int i=0;i<pkg.length();i++){
                                DingDanGoodsBean pkgBean = GsonUtils.parseJsonWithGson(pkg.get(i).toString(), DingDanGoodsBean.class);
                                list.add(pkgBean);
                            }
                            LogUtil.getInstance().error("list="+list.size());

                            return;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Failures are only logged; the ListView keeps whatever adapter it had.
                        LogUtil.getInstance().error("获取我的订单列表失败++"+e.toString());

                    }
                });//请求数据
    }
    @Override
    public void onResume() {
        super.onResume();
        // Nothing else in this class starts a fetch on first display; each resume starts a
        // refresh, which reaches initData through the delegate callback.
        mRefreshLayout.beginRefreshing();
    }
    private void bindViews(View view) {
        gridview = (ListView) view.findViewById(R.id.gridview_dingdan_daizhifu);
        //模块名-刷新
        mRefreshLayout = (BGARefreshLayout)view.findViewById(R.id.rl_modulename_refresh);
        //为下拉刷新和加载及是设置回调监听器
        mRefreshLayout.setDelegate(this);
        // 为BGARefreshLayout设置自定义的下拉刷新和加载更多视图
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }
    /*
       * 下拉刷新,上拉加载的监听
       * */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        //下拉刷新
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // initData only queues the OkGo request and returns, so the sleep keeps the
                    // header up for at least a second, and endRefreshing can still run before the
                    // response arrives.
                    Thread.sleep(1000);
                    initData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                //结束下拉刷新
                mRefreshLayout.endRefreshing();
            }
        }.execute();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        //加载更多
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // No sleep here; endLoadingMore runs once the request is queued, not when it
                    // completes.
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
        // Returning true tells the layout that more is loading, so the footer stays until
        // endLoadingMore.
        return true;
    }

    /**
     * Keeps a reference to the list it is given, not a copy; onSuccess constructs a new adapter
     * for every fetch.
     */
    private class MyGridViewDingdanAdapter extends BaseAdapter {
        private Context context;
        private List<ResultsBean> dingdanList;

        public MyGridViewDingdanAdapter(Context context,List<ResultsBean> dingdanList){
            this.context = context;
            this.dingdanList = dingdanList;
        }

        @Override
        public int getCount() {
            return dingdanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * These fields are overwritten on each getView call; every row's item adapter gets the
         * values current at its own binding.
         */
        private List<ResultsBean.GoodsListBean> goodsList = new ArrayList<>();
        private List<ResultsBean.PkgListBeanX.PkgListBean> pkgList = new ArrayList<>();
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ResultsBean ddBean = dingdanList.get(position);

            goodsList = ddBean.getGoodsList();
            // Becomes null when the order has no package list or an empty one; otherwise the inner
            // items of its first entry, e.g. [{pkgList:[a,b]}] gives [a,b].
            pkgList = ddBean.getPkgList() == null || ddBean.getPkgList().isEmpty() ? null : ddBean.getPkgList().get(0).getPkgList();
            View  view = null;
            // convertView is ignored, so every call inflates a new row.
            if (dingdanList.size() != 0){
                view=View.inflate(context, R.layout.item_type_danpin,null);
                Button but_topay_danpin = (Button) view.findViewById(R.id.but_topay_danpin);
                Button but_delete_danpin = (Button) view.findViewById(R.id.but_delete_danpin);
                LinearLayout ll_dingdan_tou = (LinearLayout) view.findViewById(R.id.ll_dingdan_tou);
                ll_dingdan_tou.setVisibility(View.VISIBLE);
                AutoGridView gv_item = (AutoGridView) view.findViewById(R.id.gv_item);
                MyGridViewDingdanitemAdapter adapteritem = new MyGridViewDingdanitemAdapter(context,
                        resultDingdanBean,list,goodsList,pkgList);
                gv_item.setAdapter(adapteritem);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                TextView tv_PayAmount = (TextView) view.findViewById(R.id.tv_PayAmount);
                tv_PayAmount.setText("实付款:￥"+ddBean.getActualPayAmount()+"元");
                String dingdanid = ddBean.getId();
                LogUtil.getInstance().error("订单id=="+ dingdanid.toString());

                // The count shown is the item adapter's getCount, not the size of goodsList.
                tv_type.setText("共"+adapteritem.getCount()+"件商品");
                // Tapping any item opens EvaluationActivity for the whole order; the clicked
                // position is not used and type is sent as the string 1.
                gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent(getActivity(), EvaluationActivity.class);
                        intent.putExtra("id",ddBean.getId());
                        intent.putExtra("type","1");
                        startActivity(intent);
                    }
                });

                but_topay_danpin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // PayActivity receives the amount as a string under zongjiage, the record
                        // id under orderid and getOrderId under result.
                        Intent intent = new Intent(mContext, PayActivity.class);
                        LogUtil.getInstance().error("张三:"+ddBean.getActualPayAmount());
                        intent.putExtra("zongjiage",ddBean.getActualPayAmount()+"");
                        intent.putExtra("orderid",ddBean.getId());
                        intent.putExtra("result",ddBean.getOrderId());
                        startActivity(intent);
                    }
                });

                but_delete_danpin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order's id goes in the delete path; the body carries only
                        // ParamsHandle's base data.
                        OkGo.<String>post("http://203.0.113.10:8080/pep_settlement/pep/api/order/del/"+ddBean.getId())
                                .params("data", ParamsHandle.fromJSON(context,false).toString())
                                .isMultipart(true)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        LogUtil.getInstance().error("删除成功"+s.toString());
                                        Toast.makeText(getActivity(),"订单删除成功！",Toast.LENGTH_SHORT).show();
                                        LogUtil.getInstance().error("删除了第====="+position);
                                        // Removal uses the position captured when this row was
                                        // bound, on the list shared with the fragment's
                                        // dingdanList at construction; the outer adapter field is
                                        // notified, which is this adapter unless a later fetch
                                        // replaced it.
                                        if (dingdanList.get(position)!=null){
                                            dingdanList.remove(position);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                    }
                });
            }
            return view;
        }
    }
}
