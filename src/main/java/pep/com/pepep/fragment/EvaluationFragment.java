/*
 * Shows the user's orders waiting for evaluation in a ListView inside a BGARefreshLayout, and
 * opens ToEvaluationActivity when an item's button is tapped. intData posts a request for page 1
 * with 200 rows through OkGo. It parses result.results from the JSON reply into
 * DingDandaipingjiaBean objects with GsonUtils and installs a fresh MyGridViewOrderEvaluateAdapter
 * over them. onResume starts a refresh, and both the pull-to-refresh and load-more callbacks call
 * intData from an AsyncTask. They end the layout's indicator in onPostExecute.
 */
package pep.com.pepep.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.picasso.Picasso;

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
import pep.com.pepep.activity.wode.ToEvaluationActivity;
import pep.com.pepep.bean.DingDandaipingjiaBean;
import pep.com.pepep.util.GoodsNameUtil;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

public class EvaluationFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate{
    private ListView gvdaipingjia;
    private MyGridViewOrderEvaluateAdapter adapter;
    /**
     * Replaced rather than cleared at the start of every intData call, and each reply appends to
     * whatever list is current then.
     */
    private List<DingDandaipingjiaBean> dangelist =new ArrayList<>();
    private BGARefreshLayout mRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from a container are applied to the root.
        View view = View.inflate(getActivity(), R.layout.fragment_evaluation, null);
        initView(view);
        intData();
        return view;
    }

    public void intData() {
        // The field starts as a list and is only ever given new lists, so this branch always runs,
        // and the adapter on screen keeps its previous list.
        if(dangelist!=null){
            dangelist = new ArrayList<>();//刷新时在后台线程调用：不清空列表正在显示的数据
        }
        // Page 1 with 200 rows is the only page requested, so load-more sends the same request
        // again.
        Map<String,Object> map =new HashMap<>();
        map.put("page","1");
        map.put("rows","200");
        //获取我的订单列表待评价
        OkGo.post("http://203.0.113.10:8080/pep_settlement/pep/api/order/evallist")
                .params("data", ParamsHandle.fromJson(getActivity(),map,true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("获取我的订单列表待评价++" + s.toString());
                        try {
                            JSONObject jsonObject= new JSONObject(s);
                            // Expects a reply shaped like {result:{results:[...]}}; a missing key
                            // throws JSONException, which is only printed, and the current adapter
                            // stays in place.
                            JSONObject result = jsonObject.getJSONObject("result");
                            JSONArray results = result.getJSONArray("results");
                            LogUtil.getInstance().error("待评价数据集模型:"+results.toString());
                            // Both branches install a new adapter; when results is empty,
                            // dangelist is the empty list made at the start of intData, so the
                            // list on screen becomes empty.
                            if(results.length()!=0){
                                for (int i=0;i<results.length();i++) {
                                    // Each array element is turned back into a JSON string and
                                    // parsed into one bean.
                                    DingDandaipingjiaBean bean = GsonUtils.parseJsonWithGson(results.get(i).toString(), DingDandaipingjiaBean.class);
                                    dangelist.add(bean);
                                }
                                adapter= new MyGridViewOrderEvaluateAdapter(getActivity(),dangelist);
                                gvdaipingjia.setAdapter(adapter);
                            }
                            if(results.length()==0){
                                adapter= new MyGridViewOrderEvaluateAdapter(getActivity(),dangelist);
                                gvdaipingjia.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed request is only logged, and the list keeps what it showed
                        // before.
                        LogUtil.getInstance().error("获取我的订单列表待评价失败++" + e.toString());
                         }
                });
    }



    private void initView(View view){
        gvdaipingjia = (ListView)view.findViewById(R.id.gridview_dingdan_daipingjia);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh);
        // The refresh and load-more callbacks below are delivered to this fragment.
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), false);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a refresh on every resume, so the list is requested again each time the fragment
        // comes back.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 下拉刷新回调
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Waits one second on the background thread before requesting; an interrupt
                    // skips intData for this round.
                    Thread.sleep(1000);
                    intData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after doInBackground returns.
                mRefreshLayout.endRefreshing();
            }
        }.execute();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // 底部加载更多回调
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // No delay here, unlike pull-to-refresh.
                    intData();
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
        // Returning true keeps the load-more state active until endLoadingMore runs in
        // onPostExecute.
        return true;
    }

    /**
     * Holds its own reference to the list it was built with, so a later reassignment of the
     * fragment's dangelist does not change what it shows.
     */
    private class MyGridViewOrderEvaluateAdapter extends BaseAdapter {
        private Context context;
        private List<DingDandaipingjiaBean> dangelist;

        public MyGridViewOrderEvaluateAdapter(Context context, List<DingDandaipingjiaBean> dangelist) {
            this.context = context;
            this.dangelist = dangelist;
        }

        @Override
        public int getCount() {
            return dangelist.size();
        }

        @Override
        public Object getItem(int position) {
            return dangelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DingDandaipingjiaBean bean = dangelist.get(position);
            // A new row view is inflated on every call, and convertView is not reused.
            View view = View.inflate(context, R.layout.layout_gridview_orderevaluate_item, null);
            ImageView iv_converImg = (ImageView)view.findViewById(R.id.iv_converImg);
            TextView tv_goodsType = (TextView)view.findViewById(R.id.tv_goodsType);
            TextView tv_goodsName = (TextView)view.findViewById(R.id.tv_goodsName);
            TextView tv_goodscont = (TextView)view.findViewById(R.id.tv_goodscont);
            Button btn_amount = (Button)view.findViewById(R.id.btn_amount);
            // Goods type 2 gets a 100x70 cover and all other types get 70x100; a failed load shows
            // kongbaishu2x.
            if(bean.getGoodsType()==2){
                Picasso.with(context)
                        .load(bean.getCoverImg())
                        .resize(100, 70)
                        .error(R.drawable.kongbaishu2x)
                        .into(iv_converImg);
            }else{
                Picasso.with(context)
                        .load(bean.getCoverImg())
                        .resize(70, 100)
                        .error(R.drawable.kongbaishu2x)
                        .into(iv_converImg);
            }
            tv_goodsName.setText(GoodsNameUtil.getWrapGoodsName(bean.getGoodsName()));
            tv_goodsType.setText("类型："+convertGoodsType(bean.getGoodsType()));
            tv_goodscont.setText(bean.getGoodsDesc());
            btn_amount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 sends only id with type "0"; any other value, for example 3, sends id
                    // and pkgId with type "1".
                    int type = bean.getType();
                    LogUtil.getInstance().error("type=="+type);
                    Intent intent = new Intent(getActivity(), ToEvaluationActivity.class);
                    if (type == 0){
                        intent.putExtra("id",bean.getGoodsId());
                        intent.putExtra("type","0");
                        startActivity(intent);
                    }else  {
                        intent.putExtra("type","1");
                        intent.putExtra("id", bean.getGoodsId());
                        intent.putExtra("pkgId",bean.getPkgId());
                        startActivity(intent);
                    }
                }
            });
            return view;
        }
    }
    /**
     * Maps goods types 0, 1 and 2 to their resource labels; any other value, such as -1 or 3,
     * falls through to the unknown-resource label.
     */
    private String convertGoodsType(int type) {
        return type == 0 ? "点读资源" : 1 == type ? "复读资源" : 2 == type ? "视频资源" : "未知资源";
    }
}
