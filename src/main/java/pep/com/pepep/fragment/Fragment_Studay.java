/*
 * Shows the study screen: a banner fetched from the server, three grids of the signed-in user's
 * downloaded goods read from the local SQLite table goodsInfo, and a grid of recommended apps
 * fetched from the server. The grids read shared list fields that dbSelect refills and refreshView
 * pads with placeholders. Typing in the search box re-runs that query and filters by goods name.
 * Tapping an item opens the store tab, a detail or download screen, or a player, depending on the
 * item's download status. Pull-to-refresh reloads only the banner and the app list, not the local
 * grids.
 */
package pep.com.pepep.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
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
import pep.com.pepep.Utils.FileUtil;
import pep.com.pepep.activity.AboutTheActivity;
import pep.com.pepep.activity.MoreAppActivity;
import pep.com.pepep.activity.PlayerActivity;
import pep.com.pepep.activity.PointReadItemActivity;
import pep.com.pepep.activity.ReSourceIntroductionActivity;
import pep.com.pepep.activity.RepeatActivity;
import pep.com.pepep.activity.FindTheDetailsActivity;
import pep.com.pepep.activity.StudyMoreActivity;
import pep.com.pepep.adapter.DownLoadAdapter;
import pep.com.pepep.bean.AppRecommend;
import pep.com.pepep.bean.DowmLoadGoodBean;
import pep.com.pepep.bean.LunBoTuBean;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;
import pep.com.pepep.zxing.scanner.CaptureActivity;

public class Fragment_Studay extends Fragment implements View.OnClickListener,BGARefreshLayout.BGARefreshLayoutDelegate{
    private View view;
    /**
     * Created in inint; its writable database is kept in db and reused by every dbSelect call.
     */
    private MySQL mySQL;
    private ImageView ivQcode;
    private SQLiteDatabase db;
    private LinearLayout ddLayout;
    private LinearLayout fdLayout;
    private LinearLayout videoLayout;
    private LinearLayout appLayout;
    private EditText editText;
    private TextView blankText;
    private GridView gvPoint;
    private GridView gvRepeat;
    private GridView gvVideo;
    private GridView gvApp;
    /**
     * Found in the host activity's layout, not this fragment's, so checking its store button keeps
     * the bottom tabs in step when this fragment swaps itself for the store fragment.
     */
    private RadioGroup rg_bottom_tag;
    private MyAppGridViewAdapter appAdapter;
    private DownLoadAdapter pointAdapter;
    private DownLoadAdapter repeatAdapter;
    private DownLoadAdapter videoAdapter;
    private TextView tvDianDu;
    private TextView tvFuDu;
    private TextView tvShiPin;
    private TextView tvApp;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Filled in the same order as datas, so banner page i and bean i describe the same slide; the
     * banner click handler relies on this.
     */
    private List<LunBoTuBean> lunBoTuBeanList=new ArrayList<>();
    private List<String> datas =new ArrayList<>();
    /**
     * These three lists are the same instances handed to the grid adapters in inint, so dbSelect
     * clearing them and refreshView refilling them changes what the grids show.
     */
    private List<DowmLoadGoodBean> listPoint =new ArrayList<>();
    private List<DowmLoadGoodBean> listRepeat=new ArrayList<>();
    private List<DowmLoadGoodBean> listVideo=new ArrayList<>();
    private List<AppRecommend> listApp=new ArrayList<>();
    private ConvenientBanner convenientBanner;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inint must run first: it binds the views, opens the database and builds the adapters
        // that every later step uses.
        view= inflater.inflate(R.layout.fragment_studay, null);
        inint();
        setConVenBanner();
        editText.setCursorVisible(false);
        setEditTextTouch();
        appListPost();
        // The empty search lists every non-excluded download for the user, or shows one
        // placeholder per grid when there are none.
        refreshView("");
        if (datas!=null)
            datas.clear();
        gvPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null status only comes from the placeholder beans refreshView adds to an empty
                // list, so tapping the empty slot sends the user to the store tab instead.
                if(listPoint.get(position).getDownloadStatus()==null){
                    getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_main_content, new Fragment_Mall()).commit();
                    rg_bottom_tag.check(R.id.rb_mall);
                }else{
                    // Status "2" opens the reading screen for the goods; any other status that
                    // passed the query goes to the intro screen through gotoDownload.
                    if(listPoint.get(position).getDownloadStatus().equals("2")){
                        Intent intent = new Intent(getActivity(), PointReadItemActivity.class);
                        intent.putExtra("status",true);//传递数据
                        intent.putExtra("跳转", "学习");
                        intent.putExtra("goods",(Serializable)listPoint.get(position));
                        startActivity(intent);
                    }else{
                        gotoDownload(listPoint.get(position));
                    }
                }
            }
        });
        gvRepeat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listRepeat.get(position).getDownloadStatus()==null){
                    getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_main_content, new Fragment_Mall()).commit();
                    rg_bottom_tag.check(R.id.rb_mall);
                }else{
                    if(listRepeat.get(position).getDownloadStatus().equals("2")){
                        // Takes the file name from the goods file URL and drops ".zip" to get the
                        // folder name; for a path ending in "abc.zip" the folder is
                        // ".sys_android/abc" on external storage.
                        String sku = FileUtil.getFileNameFromUrl(listRepeat.get(position).getGoodsFilePath()).replace(".zip","");
                        String sdpath = Environment.getExternalStorageDirectory()+"/.sys_android/"+sku+"";
                        // When FileUtil.isQrFile returns true for that folder, the scanner
                        // activity opens with the folder path and the goods; otherwise the repeat
                        // screen opens.
                        if(FileUtil.isQrFile(sdpath)){//是二维码
                            Intent ins = new Intent(getActivity(), CaptureActivity.class);
                            ins.putExtra("qrfile", "qrfile");//扫描二维码
                            ins.putExtra("qrpath",sdpath);
                            ins.putExtra("goods", (Serializable)listRepeat.get(position));
                            startActivity(ins);
                        }else {//跳转复读
                            Intent intent = new Intent(getActivity(), RepeatActivity.class);
                            intent.putExtra("跳转", "学习");
                            intent.putExtra("goods", (Serializable)listRepeat.get(position));
                            startActivity(intent);
                        }
                    }else{
                        gotoDownload(listRepeat.get(position));
                    }
                }
            }
        });
        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listVideo.get(position).getDownloadStatus()==null) {
                    getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_main_content, new Fragment_Mall()).commit();
                    rg_bottom_tag.check(R.id.rb_mall);
                }else{
                    // Videos with status "2" play from the stored sku and file path; for other
                    // statuses gotoDownloadVideo still opens the player, with the goods id and a
                    // status flag instead.
                    if(listVideo.get(position).getDownloadStatus().equals("2")){
                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                        intent.putExtra("shopstatus", "xx");
                        intent.putExtra("type", 0);
                        intent.putExtra("id",listVideo.get(position).getGoodsId());
                        intent.putExtra("goods", (Serializable)listVideo.get(position));
                        intent.putExtra("studySku", listVideo.get(position).getGoodsSku());
                        intent.putExtra("studyPath", listVideo.get(position).getGoodsFilePath());
                        startActivity(intent);
                    }else{
                        gotoDownloadVideo(listVideo.get(position));
                    }
                }
            }
        });
        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each recommended app opens its link URL in the detail web screen; the index
                // matches because the adapter shows listApp in order.
                String url= listApp.get(position).getAppLinkUrl();
                Intent intent = new Intent(getActivity(), FindTheDetailsActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("faxian", "0");
                getActivity().startActivity(intent);
            }
        });
        return view;
    }
    /**
     * Opens the resource intro screen for a goods item by id, with type 0 and status true; used
     * for point-read and repeat items whose status is not "2".
     */
    private void gotoDownload(DowmLoadGoodBean dowmLoadGoodBean){
        Intent intent = new Intent(getActivity(), ReSourceIntroductionActivity.class);
        intent.putExtra("status",true);
        intent.putExtra("id",dowmLoadGoodBean.getGoodsId());
        intent.putExtra("type", 0);
        startActivity(intent);
    }
    /**
     * Same extras as gotoDownload but targets the player activity, so a video that is not ready is
     * handled inside the player.
     */
    private void gotoDownloadVideo(DowmLoadGoodBean dowmLoadGoodBean){
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("status",true);
        intent.putExtra("id",dowmLoadGoodBean.getGoodsId());
        intent.putExtra("type", 0);
        startActivity(intent);
    }
    /**
     * 初始化
     */
    public void inint(){
        convenientBanner= (ConvenientBanner) view.findViewById(R.id.convenBanner);
        ddLayout= (LinearLayout) view.findViewById(R.id.dd_layout);
        fdLayout= (LinearLayout) view.findViewById(R.id.fd_layout);
        videoLayout= (LinearLayout) view.findViewById(R.id.video_layout);
        appLayout= (LinearLayout) view.findViewById(R.id.app_layout);
        gvPoint= (GridView) view.findViewById(R.id.gridview_point);
        gvRepeat= (GridView) view.findViewById(R.id.gridview_repeat);
        gvVideo= (GridView) view.findViewById(R.id.gridview_video);
        gvApp= (GridView) view.findViewById(R.id.gridview_app);
        rg_bottom_tag = (RadioGroup)getActivity().findViewById(R.id.rg_bottom_tag);
        editText= (EditText) view.findViewById(R.id.tv_search);
        editText.setOnClickListener(this);
        blankText= (TextView) view.findViewById(R.id.blank_text);
        ivQcode= (ImageView) view.findViewById(R.id.iv_qrcode);
        ivQcode.setVisibility(View.INVISIBLE);// 二维码隐藏
        tvDianDu= (TextView) view.findViewById(R.id.more_diandu);
        tvDianDu.setOnClickListener(this);
        tvFuDu= (TextView) view.findViewById(R.id.more_fudu);
        tvFuDu.setOnClickListener(this);
        tvShiPin= (TextView) view.findViewById(R.id.more_shipin);
        tvShiPin.setOnClickListener(this);
        tvApp= (TextView) view.findViewById(R.id.more_app);
        tvApp.setOnClickListener(this);
        // The helper is created with version 1 and the database file "pep.db"; the table goodsInfo
        // that dbSelect reads must exist there.
        mySQL= new MySQL(getActivity(), "pep.db", null, 1);
        db=mySQL.getWritableDatabase();
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);
        // The refresh header is the library's normal holder; the true argument is passed to its
        // constructor as given.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        appAdapter =new MyAppGridViewAdapter(getActivity(),listApp);
        gvApp.setAdapter(appAdapter);
        // One DownLoadAdapter class serves all three goods grids, each with its own list.
        pointAdapter =new DownLoadAdapter(getActivity(),listPoint);
        repeatAdapter =new DownLoadAdapter(getActivity(),listRepeat);
        videoAdapter =new DownLoadAdapter(getActivity(),listVideo);
        gvPoint.setAdapter(pointAdapter);
        gvRepeat.setAdapter(repeatAdapter);
        gvVideo.setAdapter(videoAdapter);
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // When the box still shows the hint text, the "more" screens get an empty search string
        // instead of the hint.
        String search = editText.getText().toString().equals("请输入您要搜索的内容") ? "" : editText.getText().toString();//提示文字不是搜索内容
        switch (v.getId()){
            case R.id.iv_qrcode:
                openActivity(getActivity(),CaptureActivity.class);
                break;
            case R.id.more_diandu:
                intent =new Intent(getActivity(), StudyMoreActivity.class);
                // goodsType 0, 1 and 2 match the type codes dbSelect uses to split rows into the
                // point, repeat and video lists.
                intent.putExtra("goodsType",0);
                intent.putExtra("来源", "学习");
                intent.putExtra("search",search);
                startActivity(intent);
                break;
            case R.id.more_fudu:
                intent =new Intent(getActivity(), StudyMoreActivity.class);
                intent.putExtra("goodsType",1);
                intent.putExtra("来源", "学习");
                intent.putExtra("search",search);
                startActivity(intent);
                break;
            case R.id.more_shipin:
                intent =new Intent(getActivity(), StudyMoreActivity.class);
                intent.putExtra("goodsType",2);
                intent.putExtra("来源", "学习");
                intent.putExtra("search",search);
                startActivity(intent);
                break;
            case R.id.more_app:
                // The more-apps screen opens only after the app request has filled listApp; with
                // an empty list a short toast is shown instead.
                if(listApp.size()!=0){
                    startActivity(new Intent(getActivity(),MoreAppActivity.class));
                }else{
                    Toast.makeText(getActivity(),"推荐功能还未开放",Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * 点击后文本框清空
     */
    private void setEditTextTouch() {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing the hint text here also fires afterTextChanged, so the grids reload
                // with an empty search.
                if (editText.getText().toString().equals("请输入您要搜索的内容")) {
                    editText.setText("");
                }
                editText.setCursorVisible(true);
                // Returning false leaves the touch to the EditText itself, so focus and the
                // keyboard still work.
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}
            // Runs on every edit, so each keystroke re-queries the database with the whole current
            // text.
            public void afterTextChanged(Editable s) {
                    refreshView(s.toString());
            }
            });
    }
    /**
     * Used when a non-empty search finds nothing: every section and grid is hidden and only the
     * blank message is shown.
     */
    private void hiddenLayout(){
        convenientBanner.setVisibility(View.GONE);
        ddLayout.setVisibility(View.GONE);
        fdLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        appLayout.setVisibility(View.GONE);
        gvPoint.setVisibility(View.GONE);
        gvRepeat.setVisibility(View.GONE);
        gvVideo.setVisibility(View.GONE);
        gvApp.setVisibility(View.GONE);
        blankText.setVisibility(View.VISIBLE);
    }
    private void showLayout(){
        convenientBanner.setVisibility(View.VISIBLE);
        ddLayout.setVisibility(View.VISIBLE);
        fdLayout.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
        appLayout.setVisibility(View.VISIBLE);
        gvPoint.setVisibility(View.VISIBLE);
        gvRepeat.setVisibility(View.VISIBLE);
        gvVideo.setVisibility(View.VISIBLE);
        gvApp.setVisibility(View.VISIBLE);
        blankText.setVisibility(View.GONE);
    }
    /**
     * 更新信息
     */
    private void refreshView(String search){
        dbSelect(search);
        // The layout is hidden only for a search with no matches in any of the three types; with
        // an empty search it stays visible even with no downloads, so a new user sees
        // placeholders.
        if(listPoint.size()==0&&listRepeat.size()==0&&listVideo.size()==0&&!search.equals("")){
            hiddenLayout();
        }else{
            showLayout();
            // A placeholder bean has the grid's type, the image marker "noPic" and no download
            // status; for example, a search matching only one point-read item leaves the repeat
            // and video grids with one placeholder each.
            if(listPoint.size()==0){
                DowmLoadGoodBean dgb=new DowmLoadGoodBean();
                dgb.setGoodsType(0);
                dgb.setGoodsImg("noPic");
                listPoint.add(dgb);
            }
            if(listRepeat.size()==0){
                DowmLoadGoodBean dgb=new DowmLoadGoodBean();
                dgb.setGoodsImg("noPic");
                dgb.setGoodsType(1);
                listRepeat.add(dgb);
            }
            if(listVideo.size()==0){
                DowmLoadGoodBean dgb=new DowmLoadGoodBean();
                dgb.setGoodsImg("noPic");
                dgb.setGoodsType(2);
                listVideo.add(dgb);
            }
            // setList is called with the same list instances the adapters already hold, so this
            // serves to redraw the grids.
            pointAdapter.setList(listPoint);
            repeatAdapter.setList(listRepeat);
            videoAdapter.setList(listVideo);
        }
    }
    private void openActivity(Context context,Class cls){
        Intent intent =new Intent(context,cls);
        startActivity(intent);
    }

    /**
    获取轮播图
     */
    private void setConVenBanner() {
        // Sends an advert request with empty adverId and site through ParamsHandle.fromJson as a
        // multipart "data" field; OkGo's execute is asynchronous, so the lists are filled later in
        // onSuccess on the UI thread.
        datas.clear();
        Map<String ,Object>params =new HashMap<>();
        params.put("adverId","");
        params.put("site","");
        OkGo.post("http://shop.example/pep_shop/pep/api/advert/find")
                .params("data", ParamsHandle.fromJson(getActivity(),params,true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Both lists are cleared again here so a refresh replaces the slides
                        // rather than adding to them.
                        datas.clear();
                        lunBoTuBeanList.clear();
                        LogUtil.getInstance().error("轮播图返回:"+s);
                        try {
                            JSONObject jsonObject =new JSONObject(s);
                            String flag=jsonObject.getString("flag");
                            // Only a flag of "T" is read as success; any other flag leaves the
                            // banner lists empty, and a parse error is only printed.
                            if("T".equals(flag)) {
                                JSONArray slides= new JSONObject(s).getJSONArray("result");
                                for (int i=0;i<slides.length();i++){
                                     LunBoTuBean bean = GsonUtils.parseJsonWithGson(slides.getString(i),LunBoTuBean.class);
                                    lunBoTuBeanList.add(bean);
                                    // The picture URL at index i comes from the bean just added at
                                    // index i, keeping datas and lunBoTuBeanList aligned.
                                    datas.add(lunBoTuBeanList.get(i).getPicUrl());
                                    LogUtil.getInstance().error("图片集合="+String.valueOf(datas));
                                    // Called inside the loop, so the pages are reset once per
                                    // slide; the call in the last iteration leaves the banner with
                                    // every URL.
                                    setBannerPages(datas);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });

    }
    /**
     * Starts auto-turning every 4000 milliseconds and sets the pages, transformer, dot indicator
     * and click handler in one chained call.
     */
    private void setBannerPages(List<String> datas){
        //开始滚动
        convenientBanner.startTurning(4000);
        convenientBanner.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, datas)

                .setPageTransformer(new DefaultTransformer())
                        //设置指示器
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The clicked position indexes lunBoTuBeanList, which works because datas
                        // was built from it in the same order; the slide's link and title are
                        // passed to the about screen with id "6".
                        String url = lunBoTuBeanList.get(position).getPicLinkUrl();
                        String pictitle = lunBoTuBeanList.get(position).getPicTitle();
                        Intent in=new Intent(getActivity(),AboutTheActivity.class);
                        in.putExtra("id","6");
                        in.putExtra("url",url);
                        in.putExtra("picTitle",pictitle);
                        startActivity(in);
                    }
                });
    }
    /**
     * Requests page 1 with rows 10 of recommended apps; the results array sits inside the "result"
     * object of the response.
     */
    public void appListPost(){
        if(listApp.size()!=0){
            listApp.clear();
        }
        Map<String,Object> params =new HashMap<>();
        params.put("page",1);
        params.put("rows",10);
        OkGo.post("http://shop.example/pep_shop/pep/api/apprm/find/pager")
                .isMultipart(true)
                .params("data", ParamsHandle.fromJson(getActivity(), params, true))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        listApp.clear();
                        LogUtil.getInstance().error("app推荐=="+s);
                            try {
                                JSONObject jsonObject =new JSONObject(s);
                                JSONArray apps= jsonObject.getJSONObject("result").getJSONArray("results");
                                for (int i=0;i<apps.length();i++){
                                    AppRecommend appRecommend =GsonUtils.parseJsonWithGson(apps.get(i).toString(),AppRecommend.class);
                                    listApp.add(appRecommend);
                                }
                                // The column count equals the number of apps, so all of them sit
                                // in one row; with 4 apps the grid has 4 columns.
                                gvApp.setNumColumns(listApp.size());
                                // appAdapter already holds listApp, so this mostly triggers
                                // notifyDataSetChanged after the list was refilled in place.
                                appAdapter.setListApp(listApp);
                                LogUtil.getInstance().error("个数"+ listApp.size());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                });
        }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The two-second pause keeps the pull-down indicator visible before the banner
                    // and app requests are sent again. They, and endRefreshing, run later in
                    // onPostExecute, on the UI thread, as they clear the lists the views show.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Both requests are asynchronous, so endRefreshing runs right after they are sent,
                // before their responses arrive.
                setConVenBanner();
                appListPost();
                mRefreshLayout.endRefreshing();
            }
        }.execute();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Nothing is loaded; the empty background task only posts endLoadingMore back to the UI
        // thread, and returning true tells the layout a load is in progress until then.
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

    /**
     * Banner page holder: createView makes one ImageView stretched with FIT_XY, and UpdateUI loads
     * the page's URL into it with Picasso.
     */
    private class NetworkImageHolderView implements  Holder<String> {
        ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }
        @Override
        public void UpdateUI(Context context, int position, String data) {
            Picasso.with(getActivity()).load(data).into(imageView);
        }
    }
    /**
     * 查询数据库
     */
    public void dbSelect(String search){
        // Clearing first means a user without an identity ends with three empty lists, which
        // refreshView then fills with placeholders.
        if(listPoint.size()!=0){
            listPoint.clear();
        }
        if(listRepeat.size()!=0){
            listRepeat.clear();
        }
        if(listVideo.size()!=0){
            listVideo.clear();
        }
        // An empty identity skips the query entirely, so no downloads are shown when no user is
        // signed in.
        String uid=ParamsHandle.getIdentity(getActivity());
        //未登录，里面移出数据
        if(!"".equals(uid)) {
            Cursor cursor;
            // Both queries leave out rows whose downloadStatus is "3", keep only rows for this uid
            // and list the newest updateTime first.
            if (search.equals("")) {
                cursor = db.rawQuery("select * from goodsInfo where downloadStatus != ? and uid = ? order by updateTime desc", new String[]{"3", uid});
            } else {
                // The search text is wrapped in percent signs and bound as a parameter, so "abc"
                // matches any goods name containing abc.
                cursor = db.rawQuery("select * from goodsInfo where downloadStatus != ? and goodsName like ? and uid = ? order by updateTime desc", new String[]{"3", "%" + search + "%",uid});
            }
            if (cursor != null && cursor.getCount() > 0) {
                // Steps the cursor once per row, starting before the first, so moveToNext lands on
                // rows 0 to count-1 in turn.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    DowmLoadGoodBean gs = new DowmLoadGoodBean();
                    gs.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                    gs.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                    gs.setGoodsType(cursor.getInt(cursor.getColumnIndex("goodsType")));
                    gs.setGoodsImg(cursor.getString(cursor.getColumnIndex("goodsImg")));
                    gs.setGoodsDown(cursor.getString(cursor.getColumnIndex("goodsDown")));
                    gs.setGoodsSku(cursor.getString(cursor.getColumnIndex("goodsSku")));
                    gs.setGoodsFilePath(cursor.getString(cursor.getColumnIndex("goodsFilePath")));
                    gs.setDownLoadName(cursor.getString(cursor.getColumnIndex("downLoadName")));
                    gs.setDownloadStatus(cursor.getString(cursor.getColumnIndex("downloadStatus")));
                    LogUtil.getInstance().error("查询:"+gs.getGoodsName()+","+cursor.getString(cursor.getColumnIndex("downLoadName"))+","+cursor.getString(cursor.getColumnIndex("goodsSku"))
                            +","+cursor.getString(cursor.getColumnIndex("goodsFilePath")));
                    // Rows are split by goodsType 0, 1 or 2 into the point, repeat and video
                    // lists; a row with any other type is read but not shown.
                    if (gs.getGoodsType()==0) {
                        listPoint.add(gs);
                    }
                    if (gs.getGoodsType()==1) {
                        listRepeat.add(gs);
                    }
                    if (gs.getGoodsType()==2) {
                        listVideo.add(gs);
                    }
                    LogUtil.getInstance().error("Down："+gs.toString());
                }
            }
            cursor.close();
        }
    }
    /**
     * Adapter for the recommended-app grid; it holds the same list object the fragment fills in
     * appListPost.
     */
    private class MyAppGridViewAdapter extends BaseAdapter {
        private Context context;
        private List<AppRecommend> listApp;
        public MyAppGridViewAdapter( Context context,List<AppRecommend> listApp) {
            this.context = context;
            this.listApp=listApp;
        }
        public void setListApp(List<AppRecommend> listApp) {
            this.listApp = listApp;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // The count follows the list, so an empty list shows no app cells.
            return listApp.size();
        }
        @Override
        public Object getItem(int position) {
            return listApp.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppRecommend bean=listApp.get(position);
            // A fresh item layout is inflated for every position; convertView is not reused.
            view = View.inflate(context, R.layout.layout_gridview_nodata_item, null);
            ImageView nodata_image = (ImageView) view.findViewById(R.id.nodata_image);
            TextView appName= (TextView) view.findViewById(R.id.tv_tuijian);
            appName.setText(bean.getAppName());
            // The logo is loaded at 150 by 150 pixels, and the fallback drawable is shown if
            // loading fails.
            Picasso.with(context)
                    .load(bean.getAppLogoImg())
                    .resize(150, 150)
                    .error(R.drawable.kongbaishu2x)
                    .into(nodata_image);
            return view;
        }
    }
}
