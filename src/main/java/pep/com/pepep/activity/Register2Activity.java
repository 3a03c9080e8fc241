/*
 * Handles the second sign-up step: it shows which phone number the code went to, counts down
 * before a resend, and checks the four-character code with the server as soon as it is complete.
 * The number arrives as the "phonenumber" extra and is held in a final local, so every listener
 * can use it. A "T" flag in the reply opens ToPasswordActivity with the number and code; any other
 * flag shows err_desc in a dialog. Tapping the countdown text clears the input, requests a new
 * code through LoginRegisterActivity.requestCode and starts a fresh countdown.
 */
package pep.com.pepep.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.GuestGoOutApplication;
import pep.com.pepep.R;
import pep.com.pepep.util.CountDownTimerUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.widget.edittext.CodeInputEditText;

public class Register2Activity extends BaseActivity{
    private ImageView bar_back;
    private CodeInputEditText codeInputEditText;
    private TextView tv_phone;
    private TextView tv_timecountdown;
    /**
     * init must run after setContentView and before any listener uses the three view fields it
     * assigns.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuestGoOutApplication.addActivity(this);
        setContentView(R.layout.activity_inputnumber);
        init();
        final CharSequence phonenumber = getIntent().getCharSequenceExtra("phonenumber");
        tv_phone.setText("验证码已发送到"+phonenumber);
        // The countdown is bound to tv_timecountdown with 60000 ms and a 1000 ms step.
        CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(tv_timecountdown, 60000, 1000);
        countDownTimerUtils.start();
        // The 100 ms post lets the layout attach before focus is requested and the soft keyboard
        // is shown; nothing happens if the input service is unavailable.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    codeInputEditText.requestFocus();
                    imm.showSoftInput(codeInputEditText, 0);
                }
            }
        }, 100);

        codeInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable e) {
                // The check fires only when the length is exactly 4. Typing the fourth digit sends
                // it, and deleting one digit and retyping sends it again.
                if(e.length()==4){
                    OkGo.post("http://app.service.example/pep_login/pep/api/login/checkVerify")
                            .params("account",phonenumber.toString())
                            .params("verify",e.toString())
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    LogUtil.getInstance().error("onSuccess效验短信验证码"+s.toString());

                                    try {
                                        // If flag is missing, or a non-T reply lacks err_desc,
                                        // getString throws JSONException. That is only printed, so
                                        // the user sees no message.
                                        String flag = new JSONObject(s).getString("flag");
                                        if("T".equals(flag)){
                                            Intent intent= new Intent(Register2Activity.this,ToPasswordActivity.class);
                                            intent.putExtra("et_phone",phonenumber);
                                            intent.putExtra("verify",e.toString());
                                                // This screen is not finished here, so pressing back
                                                // returns to it with the code still entered.
                                                startActivity(intent);
                                        }else {
                                            String err_desc = new JSONObject(s).getString("err_desc");
                                            showDialog(err_desc);
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    LogUtil.getInstance().error("onError效验短信验证码"+e.toString());
                                }
                            });
                }
            }
        });
        bar_back=(ImageView)findViewById(R.id.bar_back);
        bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_timecountdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the box first means the next four characters typed start a new check.
                codeInputEditText.setText("");
                LoginRegisterActivity.requestCode(phonenumber.toString(), new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("重新获取验证码=" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            // A successful resend shows nothing; only a non-T flag shows err_desc.
                            if (!"T".equals(object.getString("flag"))) {
                                showDialog(object.getString("err_desc"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                // Starts another 60-second countdown on the same text view.
                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(tv_timecountdown, 60000, 1000);
                countDownTimerUtils.start();
            }
        });
    }

    private void init() {
        codeInputEditText = (CodeInputEditText) findViewById(R.id.cet_codenumber);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_timecountdown = (TextView) findViewById(R.id.tv_timecountdown);
    }
}
