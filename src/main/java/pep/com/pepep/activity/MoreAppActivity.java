package pep.com.pepep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
import pep.com.pepep.bean.AppRecommend;
import pep.com.pepep.http.Urls;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * 更多推荐应用
 */
public class MoreAppActivity extends BaseActivity {

    private final List<AppRecommend> listApp = new ArrayList<>();
    private AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        initViews();
        initTitleBar(1, "应用推荐", 0);
        GridView gridView = (GridView) findViewById(R.id.gv_more_app);
        adapter = new AppAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreAppActivity.this, FindTheDetailsActivity.class);
                intent.putExtra("url", listApp.get(position).getAppLinkUrl());
                intent.putExtra("faxian", "0");
                startActivity(intent);
            }
        });
        loadApps();
    }

    private void loadApps() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("rows", 100);
        OkGo.post(Urls.APP_LIST)
                .isMultipart(true)
                .params("data", ParamsHandle.fromJson(this, map, true))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("更多app推荐==" + s);
                        listApp.clear();
                        try {
                            JSONArray array = new JSONObject(s).getJSONObject("result").getJSONArray("results");
                            for (int i = 0; i < array.length(); i++) {
                                listApp.add(GsonUtils.parseJsonWithGson(array.get(i).toString(), AppRecommend.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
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
            View view = convertView != null ? convertView
                    : View.inflate(MoreAppActivity.this, R.layout.layout_gridview_nodata_item, null);
            AppRecommend bean = listApp.get(position);
            ((TextView) view.findViewById(R.id.tv_tuijian)).setText(bean.getAppName());
            Picasso.with(MoreAppActivity.this)
                    .load(bean.getAppLogoImg())
                    .resize(150, 150)
                    .error(R.drawable.kongbaishu2x)
                    .into((ImageView) view.findViewById(R.id.nodata_image));
            return view;
        }
    }
}
