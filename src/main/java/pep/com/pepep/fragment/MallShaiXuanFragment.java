/*
 * Shows shop goods in a grid, filtered by goods type, grade and subject. The host sets the three
 * filter strings through the setters and then calls flushFragment. That method posts the non-empty
 * filters and, in the response, refills the shared list, updates the result count and column
 * count, and installs a new ShaiXuanAdapter. Because the response writes to gv and count,
 * flushFragment needs onCreateView to have run first. Item clicks read the same list by position.
 * Pull-to-refresh re-runs flushFragment after a one-second pause, and load-more only ends its
 * indicator.
 */
package pep.com.pepep.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.activity.ReSourceIntroductionActivity;
import pep.com.pepep.adapter.ShaiXuanAdapter;
import pep.com.pepep.bean.ShaiXuan;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.HttpUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * 商城中的筛选搜索
 */
public class MallShaiXuanFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * The three filters default to the empty string, and flushFragment leaves out any filter equal
     * to "", so an empty value means that field is not filtered.
     */
    private String goodsType = "";
    private String gradeId = "";
    private String subjectId = "";
    private GridView gv;
    private TextView count;
    /**
     * Shared by the click listener and every adapter that flushFragment creates; the response
     * clears and refills this same instance, so a clicked position indexes the latest results.
     */
    private List<ShaiXuan.ResultsBean> list = new ArrayList<>();
    private BGARefreshLayout mRefreshLayout;
    /**
     * Built once when the fragment is constructed, and sent to the player for every video item
     * whichever item was tapped.
     */
    private String strPath = Environment.getExternalStorageDirectory() + "/Video/android_video.mp4";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_mall_shai_xuan, null);
        mRefreshLayout = view.findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);

        // The second argument enables the load-more footer, which makes
        // onBGARefreshLayoutBeginLoadingMore reachable.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        mRefreshLayout .setRefreshViewHolder(refreshViewHolder);
        count = view.findViewById(R.id.text_count);
        gv= view.findViewById(R.id.mall_shaixuan_gridview);


        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The branch depends on the fragment's current goodsType filter, not on the tapped
                // item's own type, so with filter "2" every item opens the player.
                if ("2".equals(goodsType)) {//视频
                    // 跳视频播放接口
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    intent.putExtra("id", list.get(position).getId());//商品id
                    intent.putExtra("type", list.get(position).getType());
                    intent.putExtra("com.fi.filePath", strPath);//路径已定死
                    intent.putExtra("com.fi.sku", "1");
                    LogUtil.getInstance().error("type==" + list.get(position).getType());
                    startActivity(intent);
                }else{
                    //跳介绍界面接口
                    Intent intent = new Intent(getActivity(), ReSourceIntroductionActivity.class);
                    intent.putExtra("id", list.get(position).getId());//商品id
                    intent.putExtra("type", list.get(position).getType());
                    LogUtil.getInstance().error("type==" + list.get(position).getType());
                    startActivity(intent);
                }
            }
        });
        return  view;
    }


    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
    public void flushFragment(final Context context){
        LogUtil.getInstance().error("result_shaixuan:参数id:"+goodsType+","+gradeId+","+subjectId);

        // Always asks for page 1 with 400 rows; there is no paging beyond that first request.
        final Map<String,Object> map =new HashMap<>();
        map.put("page","1");
        map.put("rows","400");
        if(!"".equals(goodsType)){
            map.put("goodsType",goodsType);
        }
        if(!"".equals(gradeId)){
            map.put("gradeId",gradeId);
        }
        if(!"".equals(subjectId)){
            map.put("subjectId",subjectId);
        }
        HttpUtils.postAsyn("http://shop.example/pep_shop/pep/api/goods/find/pager",new HttpUtils.ResultCallback<String>(){


            @Override
            public void onError(Request request, Exception e) {
                LogUtil.getInstance().error("发生错误了");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.getInstance().error("result_shaixuan:" + response);
                LogUtil.getInstance().error("result_shaixuan:请求参数" + map.toString());
                try {
                    JSONObject jb = new JSONObject(response);
                    JSONObject result = jb.getJSONObject("result");
                    JSONArray results = result.getJSONArray("results");
                    // Old results are dropped before the new ones are added, so changing the
                    // filters replaces the grid rather than appending to it.
                    if(list.size()!=0){
                        list.clear();
                    }
                    for (int i=0;i<results.length();i++){
                        // Each array element is turned back into a JSON string and parsed by Gson
                        // into one bean.
                        ShaiXuan.ResultsBean rs =GsonUtils.parseJsonWithGson(results.get(i).toString(),ShaiXuan.ResultsBean.class);
                        list.add(rs);
                    }
                    LogUtil.getInstance().error("result_shaixuan:"+results.toString()+",集合长度"+list.size());
                    // The label uses the server's totalCount, not list.size(), so with more than
                    // 400 matches the label can exceed the number of cells shown.
                    count.setText("共筛选出" + result.getString("totalCount") + "个相关资源");
                    // Video results get 2 columns and other types get 3, while the adapter's third
                    // argument stays 3 in both cases.
                    if ("2".equals(goodsType)) {//视频
                        gv.setNumColumns(2);
                    }else{
                        gv.setNumColumns(3);
                    }
                    gv.setAdapter(new ShaiXuanAdapter(context,list,3));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new HttpUtils.Param("data",ParamsHandle.fromJson(context,map,true)));

    }

    //下拉刷新
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Waits one second on the background thread, then reloads with whatever filters are
        // currently set; onPostExecute hides the refresh header.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                    flushFragment(getActivity());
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

        // There is nothing more to fetch; the empty task just lets onPostExecute close the footer,
        // and returning true keeps the layout in its loading-more state until endLoadingMore runs.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mRefreshLayout.endLoadingMore();
            }
        }.execute();
        return true;
    }


}
