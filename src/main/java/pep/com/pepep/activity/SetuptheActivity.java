/*
 * Settings screen that sends back, cache clearing and logout through one onClick. Logout posts the
 * user parameters, parses the reply into the info field with Gson, and only an err_code of "200"
 * clears the "userInfo" preferences and returns to LoginRegisterActivity. Any other parsed reply
 * shows err_desc.
 */
package pep.com.pepep.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import pep.com.pepep.R;
import pep.com.pepep.bean.Info;
import pep.com.pepep.util.DataCleanManager;
import pep.com.pepep.util.ParamsHandle;

public class SetuptheActivity extends BaseActivity implements View.OnClickListener {

	private ImageView bar_back;
	private TextView bar_title;
	/**
	 * Written by processData and read by the logout callback right after. It is null when the
	 * reply failed to parse.
	 */
	private Info info;
	private Button btn_out;
	private Button clean_cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setupthe);
		initViews();
		initView();
	}

	private void initView() {
		bar_back = (ImageView) findViewById(R.id.bar_back);
		bar_back.setOnClickListener(this);
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("设置");
		btn_out = (Button) findViewById(R.id.btn_out);
		btn_out.setOnClickListener(this);
		clean_cache=(Button) findViewById(R.id.clean_cache);
		clean_cache.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view; ids other than these three are ignored.
		switch (v.getId()) {
		case R.id.clean_cache:  //清除缓存
			showCleanDialog();
			break;
		case R.id.btn_out:
			Logout();
			break;
		case R.id.bar_back:
			finish();
			break;
		default:
			break;
		}
		}

	/**
	 * 注销登录
	 */
	private void Logout() {
		String url = "http://app.service.example/pep_ucenter/pep/api/user/exit";
		OkGo.post(url)
				.params("data", ParamsHandle.fromJSON(this,false).toString())
				.isMultipart(true)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						try {
							processData(s);
						} catch (JsonSyntaxException e) {
							info = null;
						}
						if(info!=null && "200".equals(info.getErr_code())){
							// commit writes the cleared preferences synchronously, before the
							// login screen starts.
							SharedPreferences shp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = shp.edit();
							if(shp!=null){
								editor.clear();
								editor.commit();
							}
							Intent intent = new Intent(SetuptheActivity.this,LoginRegisterActivity.class);
							startActivity(intent);
							finish();
							// Called right after finish, so the given animations apply to leaving
							// this screen.
							overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
						}else if(info!=null){
							Toast.makeText(SetuptheActivity.this, info.getErr_desc(), Toast.LENGTH_SHORT).show();
						}
					}
				});
    }

	private void processData(String json) {
		info = parasJson(json);
	}

	/**
	 * Maps the whole reply onto Info, whose err_code and err_desc drive the logout branches.
	 */
	private Info parasJson(String json) {
		// 使用 Gson 解析数据
		Gson gson = new Gson();
		return gson.fromJson(json, Info.class);
    }
	
	/**
	 * 清除缓存的对话框
	 */
	private void showCleanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("     您确定要清除本地缓存数据吗？\n"
				+ "       （已下载资源也将被删除）")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The directory ".sys_android" under external storage is passed to
						// DataCleanManager together with this context. The neutral button has no
						// listener, so it only dismisses the dialog.
						String filePath = Environment.getExternalStorageDirectory() + "/.sys_android/";
						DataCleanManager.cleanApplicationData(SetuptheActivity.this, filePath);
					}
				})
				.setNeutralButton("取消", null).create().show();
	}
}
