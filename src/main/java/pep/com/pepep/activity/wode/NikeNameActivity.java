/*
 * Edits the user's nickname. The current name arrives as the nicheng intent extra and fills the
 * input, the clear icon empties it, and the confirm text posts the new name as nickName through
 * ParamsHandle. On a T flag it opens the personal information screen with the new name as the name
 * extra and closes; otherwise it toasts the server's err_desc.
 */
package pep.com.pepep.activity.wode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.activity.PersonalInfomationActivity;
import pep.com.pepep.util.ParamsHandle;

// 修改昵称界面
public class NikeNameActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rl_sure;
    private TextView bar_title;
    private ImageView bar_back;
    private TextView tv_determine;
    private ImageView iv_back;
    private ImageView iv_cancel;
    private EditText et_name;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nike_name);
        initViews();
        initView();
        // The title bar's confirm text is made visible after initView has bound it, since
        // submitting goes through its click.
        tv_determine.setVisibility(View.VISIBLE);


    }

    private void initView() {
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("修改昵称");
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        tv_determine = (TextView) findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(this);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        String nicheng = getIntent().getStringExtra("nicheng");
        et_name.setText(nicheng);
        // The caller must supply nicheng; without it getStringExtra returns null and length()
        // throws here.
        et_name.setSelection(nicheng.length());// 光标移到原昵称末尾

    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_cancel:
                    et_name.setText("");
                    break;
                case R.id.bar_back:
                    finish();
                    break;
                case R.id.tv_determine:
                    // Only an empty field is refused; a name of spaces alone is sent.
                    if (et_name.getText().toString().isEmpty()){
                        showDialog("昵称不能为空");
                    }else {
                        updata();
                    }

                    break;
            }
    }
    // 提交数据
    private void updata() {
        Map<String,Object> map=new HashMap<>();
        map.put("nickName",et_name.getText().toString());
        OkGo.post("http://app.server.example/pep_ucenter/pep/api/user/modify")
                .params("data", ParamsHandle.fromJson(this,map,true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object=new JSONObject(s);
                            // get throws if flag is absent, and equals matches only the string T;
                            // any exception, including a missing err_desc, is caught below and
                            // only printed.
                            if (object.get("flag").equals("T")){
                                Toast.makeText(NikeNameActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent(NikeNameActivity.this, PersonalInfomationActivity.class);
                                // The name is read from the field when the reply arrives, so an
                                // edit made while the request runs is what gets passed on.
                                intent.putExtra("name",et_name.getText().toString());
                                startActivity(intent);
                                finish();
                            }else {
                                Toast.makeText(NikeNameActivity.this,object.get("err_desc").toString(),Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }


}
