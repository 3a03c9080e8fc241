/*
 * Resets the account password by phone in two steps: request an SMS verification code, then submit
 * the phone number, the code and a new password. onClick routes the code button to GetCode, the
 * submit button to Confirm, and the back arrow to finish. GetCode derives a "uex" value from the
 * MD5 of the phone number and sends it with the number to the SMS service; a "T" flag starts a
 * 60-second countdown on the code button. Confirm checks the new password locally, posts it, and
 * on success opens LoginActivity and closes this screen.
 */
package pep.com.pepep.activity.wode;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.squareup.okhttp.Request;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.activity.LoginActivity;
import pep.com.pepep.util.CountDownTimerUtils;
import pep.com.pepep.util.HttpUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.MD5;
import pep.com.pepep.util.PhoneUtils;

/**
 * 个人中心找回密码（修改密码）
 */

public class ThePasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bar_back;
    private EditText et_phone;
    private Button btn_newcode;
    /**
     * The code typed here is sent as the "verify" parameter in Confirm.
     */
    private EditText et_newcode;
    private EditText et_new_pwd;
    /**
     * Confirmation field: Confirm compares it by exact string equality with et_new_pwd.
     */
    private EditText et_new_pwd1;
    private Button but_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_password);
        initView();
        initViews();
    }

    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_newcode = (Button) findViewById(R.id.btn_newcode);
        btn_newcode.setOnClickListener(this);
        et_newcode = (EditText) findViewById(R.id.et_newcode);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_new_pwd1 = (EditText) findViewById(R.id.et_new_pwd1);
        but_submit = (Button) findViewById(R.id.but_submit);
        but_submit.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int[] hideSoftByEdtViewIds() {
        return new int[]{R.id.et_phone,R.id.btn_newcode,R.id.et_new_pwd,R.id.et_new_pwd1};
    }


    /**
     * Any view id other than these three is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_newcode:
                GetCode();
                break;
            case R.id.but_submit:
                Confirm();
                break;
            case R.id.bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 调用接口获取验证码
     */
    private void GetCode() {
        // When the number fails PhoneUtils.isPhone, no request is sent and only a dialog is shown.
        if (PhoneUtils.isPhone(et_phone.getText().toString())) {
            LogUtil.getInstance().error("输入的手机号是" + et_phone.getText().toString());
            //对输入手机号加密
            String MD5Phone = MD5.MD5Encode(et_phone.getText().toString(), "UTF-8").toUpperCase();
            LogUtil.getInstance().error("加密后----" + MD5Phone.toString());
            //去掉前后5位
            String uex = MD5Phone.substring(5, MD5Phone.length() - 5);
            LogUtil.getInstance().error("去掉前后各5位----" + uex.toString());
            //请求验证的请求
            String phpPath = "http://203.0.113.10:8080/pep_sms/sms/verify";
            // Sends three parameters: the raw number as "mobile", the trimmed digest as "uex", and
            // "type" fixed to "1".
            HttpUtils.postAsyn(phpPath, new HttpUtils.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    showDialog(e.toString());

                }

                @Override
                public void onResponse(String response) {
                    LogUtil.getInstance().error("参数：获取验证码：" + response.toString());
                    try {
                        // Only a flag of "T" has any effect; any other flag is silently ignored. A
                        // response with no "flag" key throws a JSONException, which is printed, so
                        // the user sees nothing.
                        JSONObject jsonObject = new JSONObject(response);
                        String flag = jsonObject.getString("flag");
                        if ("T".equals(flag)) {
                            Toast.makeText(getApplicationContext(), "验证码已发送到您的手机", Toast.LENGTH_SHORT).show();
                            // A total of 60000 ms with 1000 ms ticks gives 60 one-second steps,
                            // driven on btn_newcode.
                            CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(btn_newcode, 60000, 1000);
                            countDownTimerUtils.start();
                            countDownTimerUtils.onFinish();
                            btn_newcode.setBackgroundResource(R.color.background);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new HttpUtils.Param("mobile", et_phone.getText().toString()), new HttpUtils.Param("uex", uex), new HttpUtils.Param("type", "1"));
        } else {
            showDialog("请输入正确的手机号");
        }
    }

    private void Confirm() {
        // length() counts the characters in the field, so a 5-character password is rejected and a
        // 6-character one goes on to the match check.
        if (et_new_pwd.length()<6){
            Toast.makeText(ThePasswordActivity.this,"密码长度不得小于6位",Toast.LENGTH_SHORT).show();
        }else {
            // Both strings are compared unchanged, so a trailing space in only one field counts as
            // a mismatch.
            if (et_new_pwd.getText().toString().equals(et_new_pwd1.getText().toString())) {
                    //登陆的账号，验证码，新密码
                    PostRequest post = OkGo.post("http://app.example/pep_login/pep/api/login/newpwd");
                    // The boolean true makes OkGo replace any earlier value stored under the same
                    // key.
                    post.params("account", et_phone.getText().toString(),true);
                    post.params("verify", et_newcode.getText().toString(),true);
                    post.params("pwd", et_new_pwd.getText().toString(),true);
                    post.isMultipart(true).execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtil.getInstance().error("---------" + s.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String flag = jsonObject.getString("flag");
                                // After a success, finish() removes this screen, so pressing back
                                // from the login screen does not return here. A failure shows the
                                // server's err_desc.
                                if ("T".equals(flag)) {
                                    Intent intent = new Intent(ThePasswordActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    String err_desc = jsonObject.getString("err_desc");
                                    showDialog(err_desc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Network or HTTP failures show the exception text in a dialog.
                            super.onError(call, response, e);
                            showDialog(e.toString());
                        }
                    });
            } else {
                showDialog("两次密码输入不一致,请重新输入");
            }
        }

    }
}
