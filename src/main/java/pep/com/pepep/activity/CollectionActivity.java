/*
 * Shows the user's favorites. initData posts a page request, parses each entry of result.results
 * into a ShouCangBean, and binds the shared list field to a ListView through the inner adapter. A
 * row either opens a detail screen chosen by the entry's type codes or, after a confirmation
 * dialog, posts a delete and drops that row from the same list. Pull-to-refresh waits a second and
 * reruns initData, which clears and refills the list and installs a fresh adapter. intView must
 * run before any response arrives, because the fetch callback writes into lvshoucang.
 */
package pep.com.pepep.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.lzy.okgo.request.PostRequest;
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
import pep.com.pepep.bean.ShouCangBean;
import pep.com.pepep.util.GoodsNameUtil;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * 我的收藏 收藏Activity
 */
public class CollectionActivity extends BaseActivity implements
        View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private ImageView bar_back;
    private TextView bar_title;
    private ListView lvshoucang; //收藏的列表
    /**
     * Backing list shared by the activity and the adapter. The adapter keeps this same reference,
     * so removals made here show up after notifyDataSetChanged.
     */
    private List<ShouCangBean> list = new ArrayList<>();
    private MyListViewCollectionlistAdapter adapter; //收藏列表的适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initViews();
        intView();
        initData();
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.bg_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, false);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);


    }

    /**
     * 获取到收藏列表的数据
     */
    private void initData() {
        // Asks for page 1 with 100 rows, so at most the first 100 favorites are listed. Both
        // values are sent as strings.
        Map<String, Object> map = new HashMap<>();
        map.put("rows", "100");
        map.put("page", "1");
        String uri = "http://app.service.example/pep_shop/pep/api/favorite/find/pager"; //请求地址
        // The map is packed into a single multipart field named "data" by ParamsHandle.fromJson,
        // with the activity as context.
        PostRequest request = OkGo.post(uri).params("data", ParamsHandle.fromJson(CollectionActivity.this, map, true)).isMultipart(true);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.getInstance().error("收藏列表取到的数据" + s.toString());
                JSONObject result = null;
                // Cleared before parsing so that a refresh replaces the rows instead of appending
                // to them.
                if (list != null)
                    list.clear();
                try {
                    result = new JSONObject(s);
                    // Expects a body shaped like {"result":{"results":[...]}}. A missing key or
                    // bad element throws JSONException, which is caught below, leaving only the
                    // items added before the failure.
                    JSONObject jsonObject = result.getJSONObject("result");
                    JSONArray array = jsonObject.getJSONArray("results");
                    for (int i = 0; i < array.length(); i++) {
                        ShouCangBean bean = GsonUtils.parseJsonWithGson(array.get(i).toString(), ShouCangBean.class);
                        list.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

               // A new adapter is built on every response, even an empty or failed one, so the
               // list view then falls back to nullText as its empty view.
               adapter = new MyListViewCollectionlistAdapter(CollectionActivity.this,list);
                lvshoucang.setAdapter(adapter);

            }
        });
    }

    /**
     * 初始化布局和view
     */
    private void intView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("我的收藏");
        lvshoucang = (ListView) findViewById(R.id.lvshoucang);
        lvshoucang.setEmptyView(findViewById(R.id.nullText));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // doInBackground waits one second and then calls initData, which only queues the request.
        // onPostExecute stops the refresh animation and notifies whatever adapter exists at that
        // moment. The new data may arrive later through initData's callback, which sets a fresh
        // adapter itself.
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
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }.execute();

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }.execute();
        return true;
    }

    private class MyListViewCollectionlistAdapter extends BaseAdapter {

        Context context;
        /**
         * Same list object the activity holds, so getCount follows the deletions made in
         * showDialogDelete.
         */
        List<ShouCangBean> list;

        public MyListViewCollectionlistAdapter(Context context, List<ShouCangBean> list) {
            this.context = context;
            this.list = list;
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
            // A new row view is inflated on every call instead of reusing convertView, so each
            // row's listeners are bound fresh with its own position.
            convertView = View.inflate(context, R.layout.item_collection_list, null);
            ImageView iv_converImg = (ImageView) convertView.findViewById(R.id.iv_converImg);    //封面图
            TextView tv_taocan_goodsName = (TextView) convertView.findViewById(R.id.tv_taocan_goodsName); //标题
            TextView tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);    //主题
            // goodsType "2" marks a video, whose cover is resized to a wide 100x60. Every other
            // type gets a portrait 70x100. A failed load shows kongbaishu2x.
            if ("2".equals(list.get(position).getGoodsType())) {
                Picasso.with(context).load(list.get(position).getCoverImg())
                        .resize(100, 60)
                        .error(R.drawable.kongbaishu2x).into(iv_converImg);
            } else {
                Picasso.with(context).load(list.get(position).getCoverImg())
                        .resize(70, 100)
                        .error(R.drawable.kongbaishu2x).into(iv_converImg);
            }
            String wrapGoodsName = GoodsNameUtil.getWrapGoodsName(list.get(position).getGoodsName());
            tv_taocan_goodsName.setText(wrapGoodsName); //标题
            tv_subject.setText(list.get(position).getGoodsCont());   //主题

            //点击事件
            Button but_delete_coll = (Button) convertView.findViewById(R.id.but_delete_coll);
            // The listeners capture position, not the bean, so the dialog and the jump read
            // list.get(position) only when clicked.
            but_delete_coll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogDelete(position);

                }

            });
            iv_converImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toResourceActivity(list.get(position));
                }
            });
            tv_taocan_goodsName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toResourceActivity(list.get(position));
                }
            });
            tv_subject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toResourceActivity(list.get(position));
                }
            });
            return convertView;
        }

    }


    /**
     * 跳资源详情界面
     *
     * @param scb
     */
    private void toResourceActivity(ShouCangBean scb) {
        // Type "0" is a single item. For it, goodsType "0" or "1" opens
        // ReSourceIntroductionActivity and "2" opens PlayerActivity, both with extra type 0; any
        // other goodsType starts nothing. Every other type, null included, is a package and opens
        // ReSourceIntroductionActivity with extra type 1. For example, type "1" with goodsType "2"
        // still goes to the introduction screen, not the player.
        if ("0".equals(scb.getType())) {  //单品
            if ("0".equals(scb.getGoodsType()) || "1".equals(scb.getGoodsType())) {    //0 单元包  1 单元本
                Intent intent = new Intent(CollectionActivity.this, ReSourceIntroductionActivity.class);
                intent.putExtra("id", scb.getId());
                intent.putExtra("type", 0); //0 单品 1套餐
                startActivity(intent);
            } else if ("2".equals(scb.getGoodsType())) {//视频
                Intent intent = new Intent(CollectionActivity.this, PlayerActivity.class);
                intent.putExtra("id", scb.getId());
                intent.putExtra("type", 0); //0 单品 1套餐
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(CollectionActivity.this, ReSourceIntroductionActivity.class);
            intent.putExtra("id", scb.getId());
            intent.putExtra("type", 1); //0 单品 1套餐
            startActivity(intent);
        }
    }

    /**
     * 删除收藏
     */
    private void showDialogDelete(final int position) {
        new AlertDialog.Builder(this).setMessage("您确定取消收藏这件商品吗？").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, Object> map = new HashMap<>();
                        // The id of the row at the captured position is the only field sent.
                        map.put("id", list.get(position).getId());
                        String uri = "http://app.service.example/pep_shop/pep/api/favorite/del"; //  请求地址
                        PostRequest request = OkGo.post(uri).tag(this).params("data", ParamsHandle.fromJson(CollectionActivity.this, map, true)).isMultipart(true);
                        request.execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtil.getInstance().error("取消收藏:" + s);
                                // Removes by that same position on any success callback. The
                                // response body is only logged.
                                list.remove(position);

                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).setNeutralButton("取消", null).create().show();
    }


}
