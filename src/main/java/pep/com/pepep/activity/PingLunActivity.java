/*
 * Shows a paged list of reviews for one goods item or package, fetched by POST and shown in a
 * ListView with pull-down refresh and pull-up load-more from BGARefreshLayout. onCreate calls
 * initView and then initDate. initDate reads the intent extras, builds the request map and posts
 * it, and its callback parses result.results into PingLunBean entries in the shared list field.
 * The two refresh callbacks first reset or advance the page field, then sleep one second on an
 * AsyncTask thread and call initDate again, ending the matching indicator in onPostExecute.
 */
package pep.com.pepep.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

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
import pep.com.pepep.adapter.PingLunListViewAdapter;
import pep.com.pepep.bean.PingLunBean;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.HttpUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/*
* 详情评论的Activity
* */
public class PingLunActivity extends BaseToolBarActivity implements
        BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Its delegate is this activity, and its indicators are closed only from the AsyncTask
     * onPostExecute callbacks below.
     */
    private BGARefreshLayout mRefreshLayout;
    /**
     * This list is handed to the adapter; page 1 empties it, and later pages append to it.
     */
    private List<PingLunBean> list = new ArrayList<PingLunBean>();
    private ListView lv ;
    private String id;
    /**
     * Holds the "goodType" extra: 0 sends goodsId, 1 sends pkgId, and the default 10 sends neither
     * key.
     */
    private int type;
    private int page = 1;//评论页码，上拉加载下一页
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initDate();
    }
    /**
     * Builds the request from the extras and the current page, then posts it without blocking. For
     * example, type 1, id "p7" and page 2 give {pkgId: p7, page: 2}, which is wrapped by
     * ParamsHandle.fromJson and sent as the single form parameter "data".
     */
    private void initDate() {
        //分情况访问数据
        Intent intent = getIntent();
        type = intent.getIntExtra("goodType",10);
        id = intent.getStringExtra("goodId");
        Map<String,Object> map= new HashMap<String,Object>();
        if(type==0){
            map.put("goodsId",id);
        }else if(type==1){
            map.put("pkgId",id);
        }
        map.put("page",page);
        // onError has an empty body, so a failed request leaves the list and adapter as they were
        // and shows nothing.
        HttpUtils.postAsyn("http://app.example/shop/api/evaluation/find/pager", new HttpUtils.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogUtil.getInstance().error("评论列表:"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject result_jsonObject = jsonObject
                            .getJSONObject("result");
                    JSONArray jsonArray = result_jsonObject.getJSONArray("results");
                    // Clearing on page 1 makes a refresh replace the old rows instead of adding
                    // duplicate copies of them.
                    if(page == 1 && list.size() != 0 )
                        list.clear();
                    for(int i=0;i< jsonArray.length(); i++){
                        // Each array element is turned back into a JSON string and parsed into a
                        // bean with Gson.
                        PingLunBean pl = GsonUtils.parseJsonWithGson(jsonArray.get(i).toString(),PingLunBean.class);
                        list.add(pl);
                    }
                    // The first page, or a list with no adapter yet, gets a new adapter; later
                    // pages only tell the current adapter to redraw after their rows are appended.
                    if(page == 1 || lv.getAdapter() == null)
                        lv.setAdapter(new PingLunListViewAdapter(PingLunActivity.this,list));
                    else
                        ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                } catch (JSONException e) {
                    // Any entries parsed before the JSON error remain in the list.
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.Param("data", ParamsHandle.fromJson(this,map,true)));
    }
    /**
     * 初始化评论列表
     */
    private void initView() {
        // The empty view is shown while the adapter has no rows, including before the first
        // response arrives.
        lv = (ListView)findViewById(R.id.listview_pinglun);
        lv.setEmptyView(findViewById(R.id.ev_nullText));
    }

    @Override
    public void init() {
        // Sets the layout that the refresh-layout lookup just below depends on.
        setTitleAndContentLayoutId("评论",R.layout.activity_ping_lun);
        mRefreshLayout = ((BGARefreshLayout)findViewById(R.id.rl_modulename_refresh));
        mRefreshLayout.setDelegate(this);
       BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        setLeftIVR(R.drawable.bar_back,true);
        setTitleFontColor("#ffffff");
        setRightIv(false);
    }


    @Override
    public View.OnClickListener getBackOnClickLisener() {
        return null;
    }

    @Override
    public View.OnClickListener getRightOnClickLisener() {
        return null;
    }


    /**
     * 当下拉刷新控件开始刷新时的回调
     *
     * @param refreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resetting to 1 makes the response callback clear the list before adding rows.
        page = 1;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // 模拟耗时操作
                try {
                    // This runs off the main thread; initDate only starts the asynchronous post,
                    // so onPostExecute ends the indicator without waiting for the response.
                    Thread.sleep(1000);
                    initDate();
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

    /**
     * 上拉加载更多
     * @param refreshLayout
     * @return
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page advances before the request, and the increment stays even if the request fails
        // or returns no rows.
        page++;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // 模拟耗时操作
                try {
                    Thread.sleep(1000);
                    initDate();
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
        // Returning true tells the layout that loading more has started; endLoadingMore in
        // onPostExecute closes it.
        return true;
    }
}
