/*
 * Shows mall goods in three grids, split by goods type 0, 1 and 2, and fills them from one of two
 * requests chosen by the from field. When from is "0", onCreateView calls initData, which posts
 * grade and subject to the index endpoint and fills point, repeat and video from the ddlist,
 * fdlist and splist arrays. Otherwise a caller sets the filters through the setters and calls
 * flushFragment, which posts a paged query and sorts each result by getGoodsType into the _sx
 * lists. Item clicks read the list pair that matches from, and pull-to-refresh and load-more both
 * rerun the same loader, which clears its lists and refetches page 1.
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
import pep.com.pepep.activity.VideoMoreActivity;
import pep.com.pepep.adapter.MyGridViewAdapter;
import pep.com.pepep.adapter.ShaiXuanAdapter;
import pep.com.pepep.bean.GoodsShaiXuanBean;
import pep.com.pepep.bean.ShaiXuan;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.HttpUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * Acts as its own refresh delegate: initView registers this instance, so the layout's pull and
 * load-more gestures call the two overrides at the end of the class.
 */
public class MallHomeFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private GridView gvPoint;
    private GridView gvRepeat;
    private GridView gvVideo;
    private TextView totalCount;
    private TextView point_null;
    private TextView repeat_null;
    private TextView video_null;
    private TextView count;
    private TextView point_more;//更多
    private TextView repeat_more;//更多
    private TextView video_more;//更多
    /**
     * Unfiltered index results, filled only by initData and read by the item clicks while from is
     * "0"; each grid's adapter wraps the same list, so a click position indexes the entry shown.
     */
    private List<GoodsShaiXuanBean> point = new ArrayList<>();
    private List<GoodsShaiXuanBean> repeat = new ArrayList<>();
    private List<GoodsShaiXuanBean> video = new ArrayList<>();
    private ShaiXuanAdapter pointAdapter;
    private ShaiXuanAdapter repeatAdapter;
    private ShaiXuanAdapter videoAdapter;
    /**
     * Filtered results, filled only by flushFragment and read by the item clicks when from is
     * anything but "0".
     */
    private List<ShaiXuan.ResultsBean> point_sx = new ArrayList<>();
    private List<ShaiXuan.ResultsBean> video_sx = new ArrayList<>();
    private List<ShaiXuan.ResultsBean> repeat_sx = new ArrayList<>();
    private List<ShaiXuan> list = new ArrayList<>();
    /**
     * filterCondition treats an empty string as no filter and leaves that key out, while initData
     * sends gradeId and subjectId even when empty.
     */
    private String goodsType="";
    private String gradeId="";
    private String subjectId="";
    /**
     * Read when the view is created and again on every click, refresh and load-more, so it must be
     * set before onCreateView to skip the automatic index load.
     */
    private String from="0";
    /**
     * Built once from the external storage root and handed to PlayerActivity for every video item;
     * only the id differs between taps.
     */
    private String strPath = Environment.getExternalStorageDirectory() + "/Video/android_video.mp4";
    private BGARefreshLayout mRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before the listeners below are attached, because it assigns the grid
        // and text fields they use.
        View view = View.inflate(getActivity(), R.layout.fragment_mall_home, null);
        initView(view);
        // Only the index mode loads on its own; in filtered mode the grids stay empty until
        // flushFragment is called.
        if("0".equals(from)){
            initData();
        }

        gvPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ReSourceIntroductionActivity.class);
                if("0".equals(from)){
                    // The list picked here has to match the one behind the grid's current adapter;
                    // if from changes after a load without a reload, position would index the
                    // other list.
                    intent.putExtra("id", point.get(position).getId());

                }else {
                    intent.putExtra("id", point_sx.get(position).getId());
                }
                // The point and repeat grids open the same introduction screen with type 0 and
                // differ only in the du extra.
                intent.putExtra("type", 0);
                intent.putExtra("du", "dian");
                startActivity(intent);
            }
        });

        gvRepeat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ReSourceIntroductionActivity.class);
                if("0".equals(from)){
                    intent.putExtra("id", repeat.get(position).getId());
                }else {
                    intent.putExtra("id", repeat_sx.get(position).getId());
                }
                intent.putExtra("type", 0);
                intent.putExtra("du", "fu");
                startActivity(intent);
            }
        });

        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Video items open the player instead of the introduction screen, with the fixed
                // file path and sku values below.
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                if("0".equals(from)){
                    intent.putExtra("id", video.get(position).getId());
                }else {
                    intent.putExtra("id", video_sx.get(position).getId());
                }
                intent.putExtra("com.fi.filePath", strPath);
                intent.putExtra("com.fi.sku", "1");
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });

        //更多按钮的点击
        point_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoMoreActivity.class);
                // Each More button sends its own fixed goodsType plus the current gradeId and
                // subjectId; this fragment's goodsType field is not passed.
                intent.putExtra("goodsType","0");//0点读，1复读，2视频
                intent.putExtra("gradeId",gradeId);
                intent.putExtra("subjectId",subjectId);
                startActivity(intent);
            }
        });
        repeat_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoMoreActivity.class);
                intent.putExtra("goodsType","1");//0点读，1复读，2视频
                intent.putExtra("gradeId",gradeId);
                intent.putExtra("subjectId",subjectId);
                startActivity(intent);
            }
        });
        video_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoMoreActivity.class);
                intent.putExtra("goodsType","2");//0点读，1复读，2视频
                intent.putExtra("gradeId",gradeId);
                intent.putExtra("subjectId",subjectId);
                startActivity(intent);
            }
        });
        return view;
    }

    //初始化数据
    private void initData() {
        // Clearing before the request makes a reload replace rather than append; if the request
        // then fails, the lists stay empty.
        if(point.size()!=0){
            point.clear();
        }
        if(repeat.size()!=0){
            repeat.clear();
        }
        if(video.size()!=0){
            video.clear();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("gradeId", gradeId);
        map.put("subjectId", subjectId);
        // The map is turned by ParamsHandle.fromJson into a single form parameter named data, the
        // same scheme flushFragment uses.
        HttpUtils.postAsyn("http://app.mall.example/pep_shop/pep/api/goods/index", new HttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Failures are only logged; grids, counts and refresh indicator are left as they
                // are.
                LogUtil.getInstance().error("系统异常：" + request.toString());

            }

            @Override
            public void onResponse(String response) {
                try {
                    LogUtil.getInstance().error("商城首页:" + response);
                    // The response is parsed twice: result holds the three arrays and the
                    // top-level result_obj holds the total count; if either key is missing,
                    // getJSONObject or getInt throws and the catch below skips every grid update.
                    JSONObject object = new JSONObject(response).getJSONObject("result");
                    Integer total_count = new JSONObject(response).getInt("result_obj");
                    // The total is the server's count, not the sum of the three arrays; a
                    // result_obj of 12 puts 12 into the label.
                    totalCount.setText("共有" + total_count +"个资源");

                    JSONArray ddlist = object.getJSONArray("ddlist");
                    int i = 0;
                    for (i = 0; i < ddlist.length(); i++) {
                        // Each array element is turned back into a JSON string and parsed by Gson
                        // into a GoodsShaiXuanBean.
                        GoodsShaiXuanBean goodsListBean = GsonUtils.parseJsonWithGson(ddlist.get(i).toString(), GoodsShaiXuanBean.class);
                        point.add(goodsListBean);
                    }
                    // A new adapter is set per load instead of notifying the old one; if fdlist or
                    // splist is missing, the point grid is already updated and the later grids are
                    // not.
                    gvPoint.setAdapter(new MyGridViewAdapter(getActivity(), point));
                    JSONArray fdlist = object.getJSONArray("fdlist");
                    for (i = 0; i < fdlist.length(); i++) {
                        GoodsShaiXuanBean goodsListBean = GsonUtils.parseJsonWithGson(fdlist.get(i).toString(), GoodsShaiXuanBean.class);
                        repeat.add(goodsListBean);
                    }
                    gvRepeat.setAdapter(new MyGridViewAdapter(getActivity(), repeat));

                    JSONArray splist = object.getJSONArray("splist");
                    for (i = 0; i < splist.length(); i++) {
                        GoodsShaiXuanBean goodsListBean = GsonUtils.parseJsonWithGson(splist.get(i).toString(), GoodsShaiXuanBean.class);
                        video.add(goodsListBean);
                    }
                    gvVideo.setAdapter(new MyGridViewAdapter(getActivity(), video));
                    LogUtil.getInstance().error("集合的长度" + point.size() + "," + repeat.size() + "," + video.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.Param("data", ParamsHandle.fromJson(getActivity(), map, true)));

    }

    //初始化控件
    public void initView(View view) {
        // The refresh layout must be found and given its delegate and view holder before any
        // gesture can reach the callbacks.
        mRefreshLayout = (BGARefreshLayout)view.findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);

        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        totalCount = (TextView) view.findViewById(R.id.goods_total);
        gvPoint = (GridView) view.findViewById(R.id.gridview_point);
        gvRepeat = (GridView) view.findViewById(R.id.gridview_repeat);
        gvVideo = (GridView) view.findViewById(R.id.gridview_video);
        point_more = (TextView) view.findViewById(R.id.more_diandu_mall);
        repeat_more = (TextView) view.findViewById(R.id.more_fudu_mall);
        video_more = (TextView) view.findViewById(R.id.more_shipin_mall);
        point_null = (TextView) view.findViewById(R.id.point_null);
        repeat_null = (TextView) view.findViewById(R.id.repeat_null);
        video_null = (TextView) view.findViewById(R.id.video_null);

    }

    /**
     * 刷新数据
     */
    public void flushFragment(Context context) {
        // Clearing first gives the same replace-not-append behaviour as initData for the filtered
        // lists.
        if(repeat_sx.size()!=0){
            repeat_sx.clear();
        }
        if(video_sx.size()!=0){
            video_sx.clear();
        }
        if(point_sx.size()!=0){
            point_sx.clear();
        }
        // Only non-empty filters go into the request, and page 1 is always asked for, so every
        // call refetches the same first page.
        Map<String, Object> map = filterCondition();
        HttpUtils.postAsyn("http://app.mall.example/pep_shop/pep/api/goods/find/pager", new HttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.getInstance().error("发生错误了");

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response).getJSONObject("result");
                    LogUtil.getInstance().error("result_home:"+result.toString());

                    JSONArray results = result.getJSONArray("results");
                    // Each result goes into at most one list by goodsType; any value other than 0,
                    // 1 or 2 is dropped.
                    for (int im = 0; im<results.length(); im++){
                        ShaiXuan.ResultsBean resultsBean = GsonUtils.parseJsonWithGson(results.getString(im),ShaiXuan.ResultsBean.class);
                        if (resultsBean.getGoodsType()==0){
                            point_sx.add(resultsBean);
                        }
                        if (resultsBean.getGoodsType()==1){
                            repeat_sx.add(resultsBean);
                        }
                        if (resultsBean.getGoodsType()==2){
                            video_sx.add(resultsBean);
                        }
                    }

                    // An empty section shows its placeholder text and hides the grid; results with
                    // types 0, 0 and 2 give two point items, a shown repeat_null with a hidden
                    // repeat grid, and one video item.
                    if(point_sx.size()==0){
                        point_null.setVisibility(View.VISIBLE);
                        gvPoint.setVisibility(View.GONE);
                    }else {
                        point_null.setVisibility(View.GONE);
                        gvPoint.setVisibility(View.VISIBLE);
                        // Filtered mode shows the lists through ShaiXuanAdapter, while initData
                        // uses MyGridViewAdapter; the third argument is the same 2 for all three
                        // sections.
                        pointAdapter = new ShaiXuanAdapter(getActivity(),point_sx,2);
                        gvPoint.setAdapter(pointAdapter);
                    }

                    if(repeat_sx.size()==0){
                        repeat_null.setVisibility(View.VISIBLE);
                        gvRepeat.setVisibility(View.GONE);
                    }else {
                        repeat_null.setVisibility(View.GONE);
                        gvRepeat.setVisibility(View.VISIBLE);
                        repeatAdapter = new ShaiXuanAdapter(getActivity(),repeat_sx,2);
                        gvRepeat.setAdapter(repeatAdapter);
                    }

                    if(video_sx.size()==0){
                        video_null.setVisibility(View.VISIBLE);
                        gvVideo.setVisibility(View.GONE);
                    }else {
                        video_null.setVisibility(View.GONE);
                        gvVideo.setVisibility(View.VISIBLE);
                        videoAdapter = new ShaiXuanAdapter(getActivity(),video_sx,2);
                        gvVideo.setAdapter(videoAdapter);
                    }

                    LogUtil.getInstance().error("筛选集合的长度"+point_sx.size()+","+repeat_sx.size()+","+video_sx.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.Param("data", ParamsHandle.fromJson(context, map, true)));

    }



    /**
     * Builds the flushFragment request: page and rows are fixed at 1 and 400, so up to 400 items
     * come back in one call; goodsType "", gradeId "3" and subjectId "" give page, rows and
     * gradeId only.
     */
    private Map<String, Object> filterCondition() {
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("page", "1");
        filterMap.put("rows", "400");
        if(!"".equals(goodsType)){
            filterMap.put("goodsType", goodsType);
        }
        if(!"".equals(gradeId)){
            filterMap.put("gradeId", gradeId);
        }
        if(!"".equals(subjectId)){
            filterMap.put("subjectId", subjectId);
        }
        return filterMap;
    }

    public String getGoodsType() {
        return goodsType;
    }

    /**
     * The setters only store the value and start no request; flushFragment or a refresh has to
     * follow for a change to reach the grids.
     */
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

    public String getFrom() {
        return from;
    }

    /**
     * Switching from changes which lists the click handlers read from that moment on, before any
     * reload has filled them.
     */
    public void setFrom(String from) {
        this.from = from;
    }
    /**
     *  下拉刷新的方法
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The one second pause keeps the refresh indicator visible before the reload
                    // starts.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread, so the reload, which clears the lists the
                // grids show, and the indicator's stop run there and not in doInBackground.
                // 进行刷新数据
                if("0".equals(from)){
                    initData();
                }else {
                    flushFragment(getActivity());
                }
                // The loaders only start a request, so the indicator is stopped before the
                // response arrives rather than after it.
                mRefreshLayout.endRefreshing();
            }
        }.execute();

    }



    /**
     * 加载更多的方法
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Both loaders clear and refetch page 1, so load-more repeats the current data instead of
        // adding a further page.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if("0".equals(from)){
                        initData();
                    }else {
                        flushFragment(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
               return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The footer is closed once doInBackground returns, which is when the loader has
                // started its request, not when the data has arrived.
                mRefreshLayout.endLoadingMore();
            }
        }.execute();
        // Returning true tells the layout a load-more is under way, so it waits for the
        // endLoadingMore call above.
        return true;
    }


}
