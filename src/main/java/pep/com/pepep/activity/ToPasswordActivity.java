/*
 * Final step of registration: takes the phone account and verification code passed in as extras
 * and collects a password twice. On submit it requires at least six characters and two matching
 * entries, then posts a multipart form with the account, code, device name and password. A
 * response flag of "T" opens the login screen and closes this one. Any other flag shows the
 * server's err_desc in both a dialog and a toast.
 */
package pep.com.pepep.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.GuestGoOutApplication;
import pep.com.pepep.R;
import pep.com.pepep.util.LogUtil;

public class ToPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_thepassword,et_confirmpassword;
    private ImageView bar_back;
    private Button btn_registered;
    /**
     * Read as CharSequence extras "et_phone" and "verify" in initView and converted with toString
     * only when the form is submitted.
     */
    private CharSequence account;
    private CharSequence verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the application's activity list so it can be tracked with the
        // other open screens.
        GuestGoOutApplication.addActivity(ToPasswordActivity.this);
        setContentView(R.layout.activity_to_password);
        initViews();
        initView();
    }

    private void initView() {
        Intent intent=getIntent();
        account = intent.getCharSequenceExtra("et_phone");
        verify = intent.getCharSequenceExtra("verify");
        bar_back= (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        et_thepassword= (EditText) findViewById(R.id.et_thepassword);
        et_thepassword.setOnClickListener(this);
        et_confirmpassword= (EditText) findViewById(R.id.et_confirmpassword);
        et_confirmpassword.setOnClickListener(this);
        btn_registered = (Button) findViewById(R.id.btn_registered);
        btn_registered.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_registered:
                // Counts the characters of the first field only, so a five-character password is
                // rejected before the two entries are compared.
                if (et_thepassword.length() < 6){
                    Toast.makeText(this, "密码长度不得小于6位", Toast.LENGTH_SHORT).show();
                }else {
                    // Exact, case-sensitive comparison of the two fields; no trimming, so trailing
                    // spaces must also match.
                    if (et_thepassword.getText().toString().equals(et_confirmpassword.getText().toString())){
                        OkGo.post("https://app.service.example/pep_login/pep/api/login/register")
                                .params("account",account.toString())
                                .params("verify", verify.toString())
                                .params("deviced", Build.BRAND + Build.MODEL)
                                .params("model", "Android")
                                .params("pwd", et_thepassword.getText().toString())
                                .isMultipart(true)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        LogUtil.getInstance().error("response------"+s.toString());
                                        try {
                                            // getString throws JSONException when "flag" is
                                            // missing, which falls through to the catch below.
                                            String flag=new JSONObject(s).getString("flag");
                                            // The literal comes first, so the check is plain
                                            // string equality on the value.
                                            if("T".equals(flag)){
                                                Toast.makeText(ToPasswordActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                                                Intent intent=new Intent(ToPasswordActivity.this,LoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }else {
                                                // Read only on failure; if the server omits
                                                // err_desc, the JSONException skips both the dialog
                                                // and the toast.
                                                String err_desc=new JSONObject(s).getString("err_desc");
                                                showDialog(err_desc);
                                                Toast.makeText(ToPasswordActivity.this,err_desc.toString(),Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            // Parse failures are only printed, so the user sees no
                                            // message for a malformed reply.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        super.onError(call, response, e);
                                        // Uses the application context and shows the exception
                                        // text, so the user sees the raw network error.
                                        Toast.makeText(getApplicationContext(),"网络异常:"+e.toString(),Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }else {
                        Toast.makeText(this, "两次密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.bar_back:
                finish();
                break;

        }
    }

}
