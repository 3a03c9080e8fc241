/*
 * Lists the items of one order that can be evaluated. The order id comes from the launching
 * Intent. initData clears the shared list, posts to the toeval endpoint with that id in the path,
 * parses each entry of "result" into a TooutResultBean, and installs a new TooutAdapter over the
 * same list. Each row shows cover, name, price, subject and size. Its button opens
 * ToEvaluationActivity for items whose iseval flag is "F".
 */
package pep.com.pepep.activity.wode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.bean.TooutResultBean;
import pep.com.pepep.util.GsonUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * 我要评价二级页面
 * */

public class TooutEvaluationActivity extends BaseActivity implements View.OnClickListener {

	private ImageView bar_back;
	private TextView bar_title;
	private ListView listview;
	private TooutAdapter adapter;
	/**
	 * The adapter is given this same list object, so changes to it show up in the adapter's data.
	 */
	public List<TooutResultBean> list = new ArrayList<TooutResultBean>();
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toout_evaluation);
		initViews();
		initView();
		initData();
	}

	private void initView() {
		bar_back = (ImageView) findViewById(R.id.bar_back);
		bar_back.setOnClickListener(this);
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("我要评价");
		listview = (ListView) findViewById(R.id.listview);

		// The id is appended to the request path unchanged; a missing extra yields the path
		// segment "null".
		id = getIntent().getStringExtra("id");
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

	private void initData() {
		// list is initialized at declaration, so the null check always passes. Clearing stops
		// repeated loads from appending duplicate rows.
		if (list != null) {
			list.clear();
		}

					PostRequest postRequest = OkGo.post("http://203.0.113.10:8080/pep_settlement/pep/api/order/toeval/" + id);
					postRequest.params("data", ParamsHandle.fromJSON(TooutEvaluationActivity.this, false).toString(), true);
					postRequest.tag(this);

					postRequest.isMultipart(true).execute(new StringCallback() {
						@Override
						public void onSuccess(String s, Call call, Response response) {
							LogUtil.getInstance().error("评价列表:" + s);
							try {
								JSONObject json = new JSONObject(s);
								JSONArray results = json.getJSONArray("result");
								for (int i = 0; i < results.length(); i++) {
									// Each array element is turned back into a JSON string and
									// parsed by Gson into a bean.
									TooutResultBean bean = GsonUtils.parseJsonWithGson(results.get(i).toString(), TooutResultBean.class);
									list.add(bean);
								}
								// Both branches install a fresh adapter, so an empty result still
								// sets an adapter showing zero rows.
								if (list.size() != 0) {
									adapter = new TooutAdapter(TooutEvaluationActivity.this, list);
									listview.setAdapter(adapter);
								} else {
									adapter = new TooutAdapter(TooutEvaluationActivity.this, list);
									listview.setAdapter(adapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
	}

	/**
	 * Displays the list it is given without copying it. Item ids are simply the row positions.
	 */
	private class TooutAdapter extends BaseAdapter {
		private Context context;
		private List<TooutResultBean> list;

		public TooutAdapter(Context context, List<TooutResultBean> list) {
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
		public View getView(int position, View view, ViewGroup parent) {
			final TooutResultBean bean = list.get(position);
			// A new row is inflated on every call; the recycled view passed in is overwritten.
			view = View.inflate(context, R.layout.item_toot_pingjia, null);
			ImageView iv_converImg = (ImageView) view.findViewById(R.id.iv_converImg);
			TextView tv_goodsName = (TextView) view.findViewById(R.id.tv_goodsName);
			TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
			TextView tv_subject = (TextView) view.findViewById(R.id.tv_subject);
			TextView tv_fileSize = (TextView) view.findViewById(R.id.tv_fileSize);
			Button but_qu = (Button) view.findViewById(R.id.but_qu);

			// getIseval() must be non-null here, otherwise equals throws. Only "T" relabels the
			// button as "已评价".
			if (bean.getIseval().equals("T")) {
				but_qu.setText("已评价");
			}
			// Loads the cover scaled to 70×90 pixels, showing the kongbaishu2x drawable if loading
			// fails.
			Picasso.with(context)
					.load(bean.getCoverImg())
					.resize(70, 90)
					.error(R.drawable.kongbaishu2x).into(iv_converImg);
			tv_goodsName.setText(bean.getGoodsName());
			tv_amount.setText("￥" + bean.getAmount() + "元");
			tv_subject.setText("分类:" + bean.getSubject());
			tv_fileSize.setText("大小:" + bean.getFileSize() + "MB");
			but_qu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only "F" opens the evaluation screen; "T" or any other value does nothing.
					// Only the goods id is passed, so ToEvaluationActivity receives no type extra.
					if (bean.getIseval().equals("F")) {
						Intent intent = new Intent(TooutEvaluationActivity.this, ToEvaluationActivity.class);
						intent.putExtra("id", bean.getGoodsId());
						startActivity(intent);
					}
				}
			});
			return view;
		}
	}

}
