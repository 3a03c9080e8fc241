/*
 * Edits the user's school name. The current name arrives as the xuexiao intent extra, the clear
 * icon empties the field, and the confirm text posts the new name as schoolName. A T flag toasts
 * success, reopens the personal information screen and finishes; any other flag toasts the
 * server's err_desc.
 */
package pep.com.pepep.activity.wode;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.activity.PersonalInfomationActivity;
import pep.com.pepep.util.ParamsHandle;

// 我的 学校信息
public class SchoolActivity extends BaseActivity implements View.OnClickListener{

    private ImageView bar_back;
    private TextView bar_title;
    private TextView tv_determine;
    private ImageView iv_cancel;
    private EditText et_schoolname;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        initViews();
        initView();
        tv_determine.setVisibility(View.VISIBLE);


    }

    private void initView() {

        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("学校信息");
        tv_determine = (TextView) findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(this);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(this);
        et_schoolname = (EditText) findViewById(R.id.et_schoolname);
        String xuexiao = getIntent().getStringExtra("xuexiao");
        et_schoolname.setText(xuexiao);
        // The caller must supply xuexiao; without it the extra is null and length() throws here.
        et_schoolname.setSelection(xuexiao.length());// 光标移到原学校名末尾
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_cancel:
                    et_schoolname.setText("");
                    break;
                case R.id.bar_back:
                    finish();
                    break;
                case R.id.tv_determine:
                    // Only an empty field is refused; spaces alone pass.
                    if (et_schoolname.getText().toString().isEmpty()){
                        showDialog("学习不能为空");
                    }else {
                        updata();
                    }

                    break;


            }
    }
    // 提交数据
    private void updata() {
        Map<String,Object> map=new HashMap<>();
        // The typed name is sent as is under schoolName, wrapped by ParamsHandle into the data
        // form field.
        map.put("schoolName",et_schoolname.getText().toString());
        OkGo.post("http://app.server.example/pep_ucenter/pep/api/user/modify")
                .params("data", ParamsHandle.fromJson(this,map,true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object=new JSONObject(s);
                            // optString returns an empty string for a missing key, so a reply
                            // without flag counts as a failure and its toast may be empty.
                            if (!"T".equals(object.optString("flag"))){
                                Toast.makeText(SchoolActivity.this,object.optString("err_desc"),Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Returning here keeps a malformed reply from reaching the success
                            // path below.
                            return;
                        }
                        // Reached only when flag is exactly T; unlike NikeNameActivity, no name
                        // extra is passed on to PersonalInfomationActivity.
                        Toast.makeText(SchoolActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                        openActivity(SchoolActivity.this, PersonalInfomationActivity.class);
                        finish();

                    }

                });
    }
}
