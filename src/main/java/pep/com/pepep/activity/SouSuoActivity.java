/*
 * Runs a goods search and shows the results in three grids: point-read, repeat-read and video.
 * Three filter buttons each open a drop-down list of fixed choices. A pick stores that choice's
 * code and reruns the search. onCreate needs initList before intView, because the buttons take
 * their first labels from entry 0 of each filter list. It needs intView before initData, because
 * the search reads the text view and fills the grids. The result lists are shared: the search
 * callback refills them, and the grid click and count handlers read them by position.
 * Pull-to-refresh waits one second and then reruns the same search.
 */
package pep.com.pepep.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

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
import pep.com.pepep.adapter.MyGridViewAdapter;
import pep.com.pepep.adapter.ShaiXuanGridViewAdapter;
import pep.com.pepep.bean.GoodsShaiXuanBean;
import pep.com.pepep.bean.SubjectFilter;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * Implements the refresh-layout delegate so pull gestures reach onBGARefreshLayoutBeginRefreshing
 * and onBGARefreshLayoutBeginLoadingMore.
 */
public class SouSuoActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private ImageView iv_back;
    private ImageView iv_sousuo;
    /**
     * Holds the popup opened most recently. The item handler reads this field at tap time and
     * dismisses whatever it points to, so each show method assigns it before anything else.
     */
    PopupWindow popupWindow;
    private LinearLayout classfy_layout;
    private BGARefreshLayout mRefreshLayout;
    private RadioButton rb0, rb1, rb2;
    /**
     * The grid inside the popup opened most recently. Each show method sets it before calling
     * popupWindowItemOnclic, which attaches its item listener to whatever this holds.
     */
    private GridView gridView;
    private Intent scanIntent;
    /**
     * Replaced in intView by the launching intent's "isbn" extra, which getStringExtra returns as
     * null when absent. It is sent with every search.
     */
    private String isbn = "";
    /**
     * Each entry pairs a display name with a code. Entry 0 of each list has an empty code, which
     * stands for no filter.
     */
    private List<SubjectFilter> ziyuan = new ArrayList<>();//资源
    private List<SubjectFilter> nianji = new ArrayList<>();//年级
    private List<SubjectFilter> kemu = new ArrayList<>();//科目
    /**
     * An empty value for any of these three keeps its key out of the search request.
     */
    private String goodsType = "";//点读0，复读1，视频2，不传代表全部
    private String gradeId = "";//年级id
    private String subjectId = "";//科目id
    private GridView gridview_point, gridview_repeat, gridview_video;
    private TextView more_diandu_mall, more_fudu_mall, more_shipin_mall;
    /**
     * Cleared and refilled by each successful search. The grids' adapters are built on these same
     * lists, and the click handlers index them by position.
     */
    private List<GoodsShaiXuanBean> point = new ArrayList<>();//点读
    private List<GoodsShaiXuanBean> repeat = new ArrayList<>();//复读
    private List<GoodsShaiXuanBean> video = new ArrayList<>();//视频
    private TextView tv_search;
    private TextView point_null, repeat_null, video_null;//点读 复读 视频 显示暂无数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sou_suo);
        // Must run first, because intView reads element 0 of each filter list to label the
        // buttons.
        initList();
        intView();
        // First search, sent with the intent's isbn, empty search text and no filters.
        initData();
    }

    private void intView() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        classfy_layout = (LinearLayout) findViewById(R.id.classfy_layout);
        rb0 = (RadioButton) findViewById(R.id.search_rb0);
        rb1 = (RadioButton) findViewById(R.id.search_rb1);
        rb2 = (RadioButton) findViewById(R.id.search_rb2);

        // Starting labels are the "all" entries, which match the empty codes the search starts
        // with.
        rb0.setText(ziyuan.get(0).getSubjectName());
        rb1.setText(nianji.get(0).getSubjectName());
        rb2.setText(kemu.get(0).getSubjectName());

        // A view keeps only one click listener. The anonymous listeners set just below replace
        // these, so taps on the buttons open the popups and never reach onClick.
        rb0.setOnClickListener(this);
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        rb0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow1();
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow2();
            }
        });
        tv_search = (TextView) findViewById(R.id.tv_search);
        iv_sousuo = (ImageView) findViewById(R.id.iv_sousuo);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_sousuo.setOnClickListener(this);
        point_null = (TextView) findViewById(R.id.point_null);
        repeat_null = (TextView) findViewById(R.id.repeat_null);
        video_null = (TextView) findViewById(R.id.video_null);

        scanIntent = getIntent();
        // Must be read before initData in onCreate, since every request carries it.
        isbn = scanIntent.getStringExtra("isbn");
        more_diandu_mall = (TextView) findViewById(R.id.more_diandu_mall);
        more_fudu_mall = (TextView) findViewById(R.id.more_fudu_mall);
        more_shipin_mall = (TextView) findViewById(R.id.more_shipin_mall);
        gridview_point = (GridView) findViewById(R.id.gridview_point);
        gridview_repeat = (GridView) findViewById(R.id.gridview_repeat);
        gridview_video = (GridView) findViewById(R.id.gridview_video);
        // Each result grid opens the detail screen with the id of the tapped item.
        gridview_point.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SouSuoActivity.this, ReSourceIntroductionActivity.class);
                // position indexes point, the list the grid's adapter was built from. A new search
                // clears and refills that list when its answer arrives.
                intent.putExtra("id", point.get(position).getId());
                startActivity(intent);
            }
        });

        // Same as the point-read grid, indexing the repeat list.
        gridview_repeat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SouSuoActivity.this, ReSourceIntroductionActivity.class);
                intent.putExtra("id", repeat.get(position).getId());
                startActivity(intent);
            }
        });
        // Same again, indexing the video list.
        gridview_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SouSuoActivity.this, ReSourceIntroductionActivity.class);
                intent.putExtra("id", video.get(position).getId());
                startActivity(intent);
            }
        });
        more_diandu_mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is the size of the current result list, the one the grid shows.
                showDialog("目前有" + point.size() + "条数据");
            }
        });
        // Shows the current size of the repeat list, as the point-read link does for its list.
        more_fudu_mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("目前有" + repeat.size() + "条数据");
            }
        });
        // Shows the current size of the video list.
        more_shipin_mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("目前有" + video.size() + "条数据");
            }
        });
    }

    /**
     * 弹出 筛选
     */
    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_gridview_item_shaixuan, null);
        // Built anew on every tap. The true argument makes the popup focusable, so it takes
        // touches and the back key.
        popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        gridView = (GridView) contentView.findViewById(R.id.popupwindow_item);
        gridView.setNumColumns(1);
        // One column listing the resource-type choices from ziyuan.
        gridView.setAdapter(new ShaiXuanGridViewAdapter(SouSuoActivity.this, ziyuan));

        popupWindow.setContentView(contentView);
        // Highlights the button. The dismiss listener below restores only the window alpha.
        rb0.setBackgroundResource(R.drawable.rb_bg_01f);
        rb0.setTextColor(Color.parseColor("#ff3097fd"));
        // Must follow setAdapter on gridView, because it attaches the item listener to the current
        // gridView. Passing 0 sends picks to ziyuan and goodsType.
        popupWindowItemOnclic(0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(classfy_layout);
        /*设置背景半透明*/
        this.setBackgroundAlpha(0.5f);
        // Undoes the dimming however the popup closes, whether by a pick, an outside touch or
        // back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SouSuoActivity.this.setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * 年级
     */
    private void showPopupWindow1() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_gridview_item_shaixuan, null);
        popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        gridView = (GridView) contentView.findViewById(R.id.popupwindow_item);
        gridView.setNumColumns(1);
        // One column listing the grade choices from nianji.
        gridView.setAdapter(new ShaiXuanGridViewAdapter(SouSuoActivity.this, nianji));

        popupWindow.setContentView(contentView);
        // Unlike the resource popup, this one gets a background drawable and is shown only after
        // all its listeners are set.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.lanse));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        rb1.setBackgroundResource(R.drawable.rb_bg_02f);
        rb1.setTextColor(Color.parseColor("#ff3097fd"));
        // Passing 1 sends picks to nianji and gradeId.
        popupWindowItemOnclic(1);
        /*设置背景半透明*/
        this.setBackgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SouSuoActivity.this.setBackgroundAlpha(1f);
            }
        });
        //响应touch事件
        popupWindow.setTouchable(true);
        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAsDropDown(classfy_layout);
    }

    /**
     * 科目
     */
    private void showPopupWindow2() {
        // 一个自定义的布局，作为显示的内容  科目
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_gridview_item_shaixuan, null);
        popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        gridView = (GridView) contentView.findViewById(R.id.popupwindow_item);
        // Two columns for the twenty subject entries.
        gridView.setNumColumns(2);
        gridView.setAdapter(new ShaiXuanGridViewAdapter(SouSuoActivity.this, kemu));

        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.lanse));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        rb2.setBackgroundResource(R.drawable.rb_bg_03f);
        rb2.setTextColor(Color.parseColor("#ff3097fd"));
        // Passing 2 sends picks to kemu and subjectId.
        popupWindowItemOnclic(2);
        /*设置背景半透明*/
        this.setBackgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SouSuoActivity.this.setBackgroundAlpha(1f);
            }
        });
        //响应touch事件
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAsDropDown(classfy_layout);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Sets the activity window's alpha, from 0 (transparent) to 1 (opaque). The popups pass
        // 0.5 when shown and 1 on dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 弹出搜索框 筛选条件点击 点击事件
     *
     * @param t
     */
    public void popupWindowItemOnclic(final int t) {
        // t selects which list a tapped position indexes and which field it sets. For example,
        // tapping position 3 in the grade popup sets gradeId to that entry's code and rb1's text
        // to its name. The search then reruns with the other two filters unchanged.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (t == 0) {
                    rb0.setText(ziyuan.get(position).getSubjectName());
                    goodsType = ziyuan.get(position).getSubjectCode();
                    initData();
                }
                if (t == 1) {
                    gradeId = nianji.get(position).getSubjectCode();
                    rb1.setText(nianji.get(position).getSubjectName());
                    initData();
                }
                if (t == 2) {
                    subjectId = kemu.get(position).getSubjectCode();
                    rb2.setText(kemu.get(position).getSubjectName());
                    initData();
                }
                // Dismissing fires the popup's dismiss listener, which restores the alpha. The
                // search started above answers later, asynchronously.
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only iv_back and iv_sousuo reach this method, since the radio buttons' listeners are
        // replaced in intView.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_sousuo:
                // The search icon reruns the query with the current text and all three filter
                // codes.
                initData();
                break;
        }
    }

    /**
     * 搜索
     */
    private void initData() {
        // Built fresh from the current state on each call. It always asks for page 1 of 200 rows,
        // and nothing in this class asks for later pages.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", "1");
        map.put("rows", "200");
        map.put("isbn", isbn);
        // An empty code comes from an "all" entry. For example, goodsType "" and gradeId "3" send
        // gradeId only.
        if (!"".equals(goodsType)) {
            map.put("goodsType", goodsType);
        }
        if (!"".equals(gradeId)) {
            map.put("gradeId", gradeId);
        }
        if (!"".equals(subjectId)) {
            map.put("subjectId", subjectId);
        }
        // The typed text is sent even when it is empty.
        map.put("strParam", tv_search.getText().toString());
        LogUtil.getInstance().error("参数:" + ParamsHandle.fromJson(SouSuoActivity.this, map, true));
        // The map is encoded by ParamsHandle.fromJson and posted as a single form field named
        // data. OkGo calls onSuccess and onError on the main thread, which is why they can update
        // views directly.
        OkGo.post("http://app.example/pep_shop/pep/api/goods/search").params("data", ParamsHandle.fromJson(SouSuoActivity.this, map, true)).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Ends any refresh spinner first, so it stops even when the parsing below throws.
                mRefreshLayout.endRefreshing();
                LogUtil.getInstance().error("搜索出的数据" + s);
                try {
                    JSONObject results = new JSONObject(s);
                    // Expected shape is {"result":{"ddlist":[...],"fdlist":[...],"splist":[...]}}.
                    // All three arrays are read before any are used, so one missing key throws
                    // before any list is touched. The catch below then leaves the earlier results
                    // and the grid visibility as they were.
                    JSONObject result = results.getJSONObject("result");
                    JSONArray ddlist = result.getJSONArray("ddlist");
                    JSONArray fdlist = result.getJSONArray("fdlist");
                    JSONArray splist = result.getJSONArray("splist");
                    // Clearing here, when the answer is in, makes each search replace earlier
                    // results instead of appending to them, while the grids keep showing what
                    // their lists hold until then.
                    if (point != null)
                        point.clear();
                    if (repeat != null)
                        repeat.clear();
                    if (video != null)
                        video.clear();
                    // A non-empty array shows its grid and hides the no-data text, and an empty
                    // one does the reverse. Gson turns each element into a bean, and a new adapter
                    // is set over the same list.
                    if (ddlist.length() != 0) {
                        gridview_point.setVisibility(View.VISIBLE);
                        point_null.setVisibility(View.GONE);
                        for (int a = 0; a < ddlist.length(); a++) {
                            GoodsShaiXuanBean gooShaiXuanBean = GsonUtils.parseJsonWithGson(ddlist.get(a).toString(), GoodsShaiXuanBean.class);
                            point.add(gooShaiXuanBean);
                        }
                        LogUtil.getInstance().error("点读数据=" + point.size());
                        gridview_point.setAdapter(new MyGridViewAdapter(SouSuoActivity.this, point));
                    } else {
                        gridview_point.setVisibility(View.GONE);
                        point_null.setVisibility(View.VISIBLE);
                    }
                    // Same steps for the repeat-read array.
                    if (fdlist.length() != 0) {
                        gridview_repeat.setVisibility(View.VISIBLE);
                        repeat_null.setVisibility(View.GONE);
                        for (int b = 0; b < fdlist.length(); b++) {
                            GoodsShaiXuanBean gooShaiXuanBean = GsonUtils.parseJsonWithGson(fdlist.get(b).toString(), GoodsShaiXuanBean.class);
                            repeat.add(gooShaiXuanBean);
                        }
                        LogUtil.getInstance().error("复读数据=" + repeat.size());
                        gridview_repeat.setAdapter(new MyGridViewAdapter(SouSuoActivity.this, repeat));
                    } else {
                        gridview_repeat.setVisibility(View.GONE);
                        repeat_null.setVisibility(View.VISIBLE);
                    }
                    // Same steps for the video array.
                    if (splist.length() != 0) {
                        gridview_video.setVisibility(View.VISIBLE);
                        video_null.setVisibility(View.GONE);
                        for (int c = 0; c < splist.length(); c++) {
                            GoodsShaiXuanBean gooShaiXuanBean = GsonUtils.parseJsonWithGson(splist.get(c).toString(), GoodsShaiXuanBean.class);
                            video.add(gooShaiXuanBean);
                        }
                        LogUtil.getInstance().error("视频数据=" + video.size());
                        gridview_video.setAdapter(new MyGridViewAdapter(SouSuoActivity.this, video));
                    } else {
                        gridview_video.setVisibility(View.GONE);
                        video_null.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed answer is only printed, so the screen keeps the earlier results
                    // and visibility.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On failure the earlier results stay, in the lists and the grids alike.
                mRefreshLayout.endRefreshing();
                super.onError(call, response, e);
                LogUtil.getInstance().error("error==" + e);
            }
        });
        // The parameters are encoded again here only for this log line.
        LogUtil.getInstance().error("参数=" + ParamsHandle.fromJson(SouSuoActivity.this, map, true).toString());
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        // 下拉刷新 拉取最新数据，在获取数据执行后要调用该类的 endRefreshing() 方法
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Sleeps on a background thread, so the spinner stays up for at least a second
                    // before the search starts.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The search runs on the main thread; its answer ends the refresh.
                initData();
            }
        }.execute();
    }

    /**
     * Load-more fetches nothing here: onPostExecute ends the load-more state straight away.
     * Returning true tells the layout that loading has started.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // 加载更多 获取更多数据，在获取数据执行后执行该类的 endLoadingMore() 方法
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

    //初始化筛选条件
    public void initList() {
        // Each list is filled only while it is empty, so a second call adds no duplicates.
        if (ziyuan.size() == 0) {
            ziyuan.add(new SubjectFilter("全部资源", ""));
            ziyuan.add(new SubjectFilter("点读", "0"));
            ziyuan.add(new SubjectFilter("复读", "1"));
            ziyuan.add(new SubjectFilter("视频", "2"));
        }
        if (nianji.size() == 0) {
            nianji.add(new SubjectFilter("全部年级", ""));
            nianji.add(new SubjectFilter("一年级", "1"));
            nianji.add(new SubjectFilter("二年级", "2"));
            nianji.add(new SubjectFilter("三年级", "3"));
            nianji.add(new SubjectFilter("四年级", "4"));
            nianji.add(new SubjectFilter("五年级", "5"));
            nianji.add(new SubjectFilter("六年级", "6"));
            nianji.add(new SubjectFilter("七年级", "7"));
            nianji.add(new SubjectFilter("八年级", "8"));
            nianji.add(new SubjectFilter("九年级", "9"));
        }
        // Entry order sets the display order in the two-column popup. Each code is whatever is
        // sent as subjectId, and the codes are not in display order.
        if (kemu.size() == 0) {
            kemu.add(new SubjectFilter("全部学科", ""));
            kemu.add(new SubjectFilter("道德与法治", "10"));
            kemu.add(new SubjectFilter("历史与社会", "9"));
            kemu.add(new SubjectFilter("思想政治", "12"));
            kemu.add(new SubjectFilter("语文", "1"));
            kemu.add(new SubjectFilter("数学", "2"));
            kemu.add(new SubjectFilter("英语", "3"));
            kemu.add(new SubjectFilter("物理", "4"));
            kemu.add(new SubjectFilter("化学", "6"));
            kemu.add(new SubjectFilter("生物", "5"));
            kemu.add(new SubjectFilter("历史", "8"));
            kemu.add(new SubjectFilter("地理", "7"));
            kemu.add(new SubjectFilter("日语", "16"));
            kemu.add(new SubjectFilter("俄语", "17"));
            kemu.add(new SubjectFilter("音乐", "13"));
            kemu.add(new SubjectFilter("美术", "14"));
            kemu.add(new SubjectFilter("体育与健康", "15"));
            kemu.add(new SubjectFilter("信息技术", "18"));
            kemu.add(new SubjectFilter("学前教育", "11"));
            kemu.add(new SubjectFilter("中华经典资源库", "19"));
        }
    }
}
