/*
 * Requests one page of remote goods filtered by the goodsType, gradeId and subjectId extras, then
 * shows the server's total count and the returned items in a grid. onCreate runs initView, starts
 * the asynchronous request, then sets the column count and target screen from goodsType. The
 * response handler fills the shared list and installs a new ShaiXuanAdapter. Tapping an item
 * passes its id and type to the player for goodsType "2" and to the resource introduction screen
 * otherwise.
 */
package pep.com.pepep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.adapter.ShaiXuanAdapter;
import pep.com.pepep.bean.ShaiXuan;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.HttpUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * 类名：学习资源-全部
 */
public class VideoMoreActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bar_back;
    private TextView bar_title;
    private GridView gridView;
    private TextView textView;
    /**
     * The empty defaults are replaced by getStringExtra in initView, which yields null for an
     * absent extra; null is not equal to "" and so still gets put into the request map.
     */
    private String goodsType = "", gradeId = "", subjectId = "";
    private List<ShaiXuan.ResultsBean> list = new ArrayList<>();
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_more);
        initView();
        // Must follow initView because the request reads the three filters and the response writes
        // to textView and gridView.
        flushFragment(this);
        if ("2".equals(goodsType)) {
            gridView.setNumColumns(2);
            intent = new Intent(VideoMoreActivity.this, PlayerActivity.class);
        } else {
            gridView.setNumColumns(3);
            intent = new Intent(VideoMoreActivity.this, ReSourceIntroductionActivity.class);
        }
        // Items become tappable only after onResponse sets the adapter, so position always indexes
        // the list filled there.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The single intent field is reused, so each tap overwrites the id and type left
                // by the previous one.
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("type", list.get(position).getType());
                startActivity(intent);
            }
        });

    }

    private void initView() {
        Intent intent = getIntent();
        goodsType = intent.getStringExtra("goodsType");
        gradeId = intent.getStringExtra("gradeId");
        subjectId = intent.getStringExtra("subjectId");
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("全部资源");
        gridView = (GridView) findViewById(R.id.gridview_more);
        textView = (TextView) findViewById(R.id.textview_more);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
        }
    }

    public void flushFragment(Context context) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", "1");
        // Always asks for page 1 with up to 300 rows; when more items match, the count text shows
        // the larger totalCount while the grid holds only the first page.
        map.put("rows", "300");
        if (!"".equals(goodsType)) {
            map.put("goodsType", goodsType);
        }
        if (!"".equals(gradeId)) {
            map.put("gradeId", gradeId);
        }
        if (!"".equals(subjectId)) {
            map.put("subjectId", subjectId);
        }
        // The whole map is turned into one JSON "data" parameter by ParamsHandle.fromJson and
        // posted asynchronously.
        HttpUtils.postAsyn("http://app.service.example/pep_shop/pep/api/goods/find/pager", new HttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                LogUtil.getInstance().error("参数更多:" + String.valueOf(map));
                LogUtil.getInstance().error("更多数据:" + response);
                try {
                    // Expects a "result" object holding "totalCount" and a "results" array; a
                    // missing key raises JSONException and nothing is shown.
                    JSONObject result = new JSONObject(response).getJSONObject("result");
                    String text = result.getString("totalCount");
                    LogUtil.getInstance().error("result_home:" + result.toString());
                    JSONArray results = result.getJSONArray("results");
                    // Clearing keeps a repeated call from appending to the previous page's items.
                    if (list.size() != 0) {
                        list.clear();
                    }
                    for (int im = 0; im < results.length(); im++) {
                        // Each array element is re-read as a JSON string and mapped by Gson onto
                        // ResultsBean.
                        ShaiXuan.ResultsBean resultsBean = GsonUtils.
                                parseJsonWithGson(results.getString(im), ShaiXuan.ResultsBean.class);
                        list.add(resultsBean);
                    }
                    LogUtil.getInstance().error("更多:" + list.size());
                    textView.setText("共有" + text + "个资源");
                    // A new adapter is built on every response rather than reused, so the grid
                    // always shows the current list contents.
                    gridView.setAdapter(new ShaiXuanAdapter(VideoMoreActivity.this, list, 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.Param("data", ParamsHandle.fromJson(context, map, true)));
    }
}
