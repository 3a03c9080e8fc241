/*
 * Second step of changing the bound phone number: the user enters a new number, requests an SMS
 * code for it, then submits the number and code. verificationcode derives a token from the
 * number's MD5 digest and posts it with the number; on a T flag it starts a countdown on the
 * get-code label. Confirm posts jsonEnCodeout's JSON, holding the stored user token and the new
 * mobile, together with the typed code. On T it opens the personal information screen and closes;
 * otherwise it shows the server's err_desc.
 */
package pep.com.pepep.activity.wode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.activity.PersonalInfomationActivity;
import pep.com.pepep.util.CountDownTimerUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.MD5;

//新手机号码验证
public class NewPhoneNumberActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_toobtain;
    private EditText et_phone;
    private EditText et_password;
    private Button btn_hechange;
    private ImageView bar_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_phone_number);
        initViews();
        initTitleBar(1,"新手机号码验证",0);
        initView();
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setOnClickListener(this);
        et_password = (EditText) findViewById(R.id.et_password);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        btn_hechange = (Button) findViewById(R.id.btn_hechange);
        btn_hechange.setOnClickListener(this);

        tv_toobtain = (TextView) findViewById(R.id.tv_toobtain);
        tv_toobtain.setOnClickListener(this);
    }

    public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_toobtain:
                    // Only the length is checked, so any 11 characters pass, digits or not.
                    if (et_phone.getText().length()==11){
                        //发送验证码的方法
                        verificationcode();
                    }else {
                        Toast.makeText(NewPhoneNumberActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                    }

                    break;
                case  R.id.btn_hechange:
                    // Submits with no local checks; an empty number or code is still sent.
                    Confirm();
                    break;
                case R.id.bar_back:
                    finish();
                    break;
            }
        }

    /**
     * 修改手机号
     */
    private void Confirm() {
        OkGo.post("http://app.server.example/pep_login/pep/api/login/modifyMobile")
                .params("data", jsonEnCodeout().toString())
                .params("verify",et_password.getText().toString())
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("手机号变更=" + s.toString());
                        //抽出flag
                        try {
                            JSONObject object = new JSONObject(s);
                            // getString throws if flag is absent, and that JSONException is only
                            // printed, so the screen stays as it is.
                            String flag = object.getString("flag");
                            if ("T".equals(flag)){
                                Intent intent = new Intent(NewPhoneNumberActivity.this, PersonalInfomationActivity.class);
                                startActivity(intent);
                                finish();
                            }else {
                                String err_desc = new JSONObject(s).getString("err_desc");
                                showDialog(err_desc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network or HTTP failures are only logged; the user is shown nothing.
                        LogUtil.getInstance().error("手机号变更失败"+String.valueOf(response));
                    }
                });
    }
    /**
     *  拼装提交的json（utoken + 新手机号）
     * @return json字符串
     */
    public String  jsonEnCodeout(){
        JSONObject object =new JSONObject();
        try {
            SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String utoken = sp.getString("token","");

            JSONObject params = new JSONObject();
            params.put("mobile",et_phone.getText().toString() );
            object.put("utoken",utoken)
                .put("params", params);
            LogUtil.getInstance().error("object----------"+object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 获取验证码
     */
    private void verificationcode() {
        //对手机号进行加密
        String md5Phone = MD5.MD5Encode(et_phone.getText().toString(),"UTF-8").toUpperCase();
        LogUtil.getInstance().error("加密后----"+md5Phone.toString());
        //去掉加密后前后各5为
        String uex = md5Phone.substring(5, md5Phone.length() - 5);
        LogUtil.getInstance().error("去掉前后各5位----"+uex.toString());
        //调用发送验证码接口
        OkGo.post("http://203.0.113.10:8080/pep_sms/sms/verify")
                .params("mobile", et_phone.getText().toString())
                .params("uex", uex)
                .params("type", "2")
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String flag = object.getString("flag");
                            if ("T".equals(flag)){
                                Toast.makeText(NewPhoneNumberActivity.this,"验证码已发送到"+et_phone.getText().toString(),Toast.LENGTH_SHORT).show();

                                //验证码倒计时
                                CountDownTimerUtils countDownTimer = new CountDownTimerUtils(tv_toobtain, 60000, 1000);
                                countDownTimer.start();
                            }else {
                                String err_desc = new JSONObject(s).getString("err_desc");
                                // Any flag other than T shows err_desc in a dialog; a missing
                                // err_desc throws and is only printed.
                                showDialog(err_desc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Logged after the try, whatever the flag was.
                        LogUtil.getInstance().error("发送验证码成功" + s.toString());
                    }

                });

    }


}
