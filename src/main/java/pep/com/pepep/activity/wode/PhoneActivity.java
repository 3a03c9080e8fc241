/*
 * First step of changing the bound phone number: checks the entered account and password with the
 * server before a new number may be entered. alidation posts both through HttpUtils; a T flag
 * opens NewPhoneNumberActivity and closes this screen, any other flag shows err_desc, and a
 * request error is toasted.
 */
package pep.com.pepep.activity.wode;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.util.HttpUtils;

public class PhoneActivity extends BaseActivity implements View.OnClickListener{

        private EditText et_change_phone;
        private EditText et_change_password;
        private Button btn_validation;
        private ImageView bar_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        initViews();
        initTitleBar(1,"账号密码验证",0);
        initView();
    }

    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        et_change_phone = (EditText) findViewById(R.id.et_change_phone);
        et_change_password = (EditText) findViewById(R.id.et_change_password);
        btn_validation = (Button) findViewById(R.id.btn_validation);
        btn_validation.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_validation:
                alidation();
                break;
            case R.id.bar_back:
                finish();
                break;

        }
    }

    private void alidation() {
        // The account and password are read when the button is pressed and sent as the account and
        // pwd fields; nothing rejects empty input locally.
        HttpUtils .postAsyn("http://app.server.example/pep_login/pep/api/login/valid-account", new HttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The toast uses the application context and shows the raw exception text to the
                // user.
                Toast.makeText(
                        PhoneActivity.this.getApplicationContext(),
                        e.toString(),
                        Toast.LENGTH_SHORT
                ).show();
            }

            public void onResponse(String response) {
                //是否可以修改绑定的手机信息
                try {
                    //抽取flag
                    String flag = new JSONObject(response).getString("flag");
                    if ("T".equals(flag)){
                        openActivity(PhoneActivity.this,NewPhoneNumberActivity.class);
                        // Finishing here means going back from the new-number screen does not
                        // return to this check.
                        finish();
                    }else {
                        String err_desc = new JSONObject(response).getString("err_desc");
                        showDialog(err_desc);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing flag or err_desc is only printed; the user gets
                    // no message.
                    e.printStackTrace();
                }


            }
        },  new HttpUtils.Param(
                        "account",et_change_phone.getText().toString()),
                new HttpUtils.Param("pwd", et_change_password.getText().toString()
                )
        );
    }
}
