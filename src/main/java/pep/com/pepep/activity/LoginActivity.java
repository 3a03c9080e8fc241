/*
 * Login screen. While the user types the phone number, MyTextWatcher groups it as "xxx xxxx xxxx"
 * and stores the bare digits in phone once the text reaches 13 characters. checkLogin checks that
 * both fields are filled and that the number is valid, then posts the account and password as
 * multipart form data to the login endpoint. On a successful reply, it writes the token fields,
 * the typed phone text and the password into the "userInfo" preferences. It then opens
 * MainActivity if the "is_first" flag is set, or PreferencesActivity otherwise.
 */
package pep.com.pepep.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.GuestGoOutApplication;
import pep.com.pepep.R;
import pep.com.pepep.activity.wode.ThePasswordActivity;
import pep.com.pepep.bean.Token;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.Login;
import pep.com.pepep.util.PhoneUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.bar_back)
    ImageView barBack;
    @BindView(R.id.bar_close)
    ImageView barClose;
    @BindView(R.id.bar_title)
    TextView barTitle;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;

    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.et_phone)
    EditText et_phone;
    /**
     * Looked up by hand in initListener rather than bound by ButterKnife.
     */
    private EditText et_Password;
    private TextView tv_forget;
    /**
     * Digits-only phone number, set by the watcher only when the field holds 13 characters; it is
     * null until that first happens.
     */
    private String phone;
    /**
     * The formatted 13-character text captured at the same moment phone is set.
     */
    CharSequence phoneText;
    public boolean isLogin = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        GuestGoOutApplication.addActivity(this);
        initTitleBar(1, "欢迎登录", 0);
        // Binding must follow setContentView, because the annotated fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        initListener();
    }


    private void initListener() {
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        barBack.setOnClickListener(this);
        barTitle.setVisibility(View.VISIBLE);
        tv_forget.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        // Re-fetches the view ButterKnife already bound, and the formatting watcher is attached to
        // it.
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new MyTextWatcher(this, et_phone));
        et_Password = (EditText) findViewById(R.id.et_password);
        et_Password.setOnClickListener(this);
        // Reads the phone text saved by an earlier login; it is only logged and not put back into
        // the field.
        SharedPreferences sh = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String id = sh.getString("id", "");
        LogUtil.getInstance().error("手机号==" + id);
        et_phone.setSelection(et_phone.length());
        LogUtil.getInstance().error("id==" + id + "et_phone==" + et_phone + "et_Password==" + et_Password);
        isLogin = false;
    }

    /**
     * Inserts a space after the 3rd and 7th digits as they are typed. For example, typing
     * 13812345678 gives "138" → "138 ", then "138 1234" → "138 1234 ", and finally "138 1234
     * 5678". At 13 characters, phone becomes "13812345678".
     */
    public class MyTextWatcher implements TextWatcher {
        private boolean isAdd;
        private EditText etPhone;
        private Context mContext;

        public MyTextWatcher(Context context, EditText etPhone) {
            super();
            this.etPhone = etPhone;
            mContext = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //通过判断删除前后的长度来判断用户输入的是删除还是增加
            if (after == 1) {
                //增加
                isAdd = true;
            } else {
                isAdd = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (isAdd && etPhone != null) {
                String content = s.toString();
                // etPhone.setText below re-enters this watcher with the whole new text as the
                // insertion. That nested call sees after 4 or 9, never 1, so isAdd turns false and
                // the formatting does not repeat.
                if (!content.endsWith(" ")) {
                    int len = s.length();

                    // Lengths 3 and 8 are the ends of the first two groups: "138" and "138 1234".
                    if (len == 3 || len == 8) {
                        String newStr = content + " ";

                        etPhone.setText(newStr);
                        // setText puts the cursor at the start, so it is moved back to the end for
                        // continued typing.
                        etPhone.setSelection(newStr.length());
                    }
                }
            }

            // 13 characters = 11 digits + 2 spaces. This check runs on every change, not only
            // additions, so phone is refreshed whenever the field reaches 13. It keeps its last
            // value if the text later gets shorter.
            if (s.length() == 13) {
                phoneText = s;
                phone = s.toString().replaceAll(" ", "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget:
                Intent intent = new Intent(LoginActivity.this, ThePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                checkLogin();
                break;
            case R.id.bar_back:
                finish();
                break;
        }
    }

    private void checkLogin() {
        if (TextUtils.isEmpty(et_phone.getText().toString()) || TextUtils.isEmpty(et_Password.getText().toString())) {
            showDialog("用户名或密码不能为空");
        } else {
            // Short-circuit keeps phone from being read unless the field has exactly 13
            // characters, and at that length the watcher has already set phone.
            if (et_phone.length() != 13 || !PhoneUtils.isPhone(phone.toString())) {
                showDialog("请输入正确的手机号");
            } else {
                // The account is the digits-only number and the password is sent as typed.
                OkGo.post("http://app.example/pep_login/pep/api/login/login")
                        .params("account", phone)
                        .params("pwd", et_Password.getText().toString())
                        .isMultipart(true)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtil.getInstance().error("登录返回" + s.toString());
                                try {
                                    JSONObject object = new JSONObject(s);
                                    String err_desc = object.getString("err_desc");
                                    String flag = object.getString("flag");
                                    // Only a flag of "F" counts as failure and shows the server's
                                    // err_desc; any other flag is handled as success.
                                    if ("F".equals(flag)) {
                                        showDialog(err_desc);
                                    } else {
                                        LogUtil.getInstance().error("登录返回信息=" + s);
                                        JSONObject uToKen = (JSONObject) object.get("utoken");
                                        String primary = uToKen.getString("primary");
                                        String identity = uToKen.getString("identity");
                                        String token = uToKen.getString("token");
                                        Token tk = new Token(identity, primary, token);
                                        SharedPreferences shp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = shp.edit();
                                        // clear removes every earlier userInfo key; on commit it
                                        // is applied before the puts below, whatever order the
                                        // calls were made in.
                                        if (shp != null) {
                                            editor.clear();
                                        }
                                        editor.putString("identity", tk.getIdentity());
                                        editor.putString("primary", tk.getPrimary());
                                        editor.putString("token", tk.getToken());
                                        // Stores the formatted text with spaces, not the
                                        // digits-only phone value.
                                        editor.putString("id", et_phone.getText().toString());
                                        editor.putString("pwd", et_Password.getText().toString());
                                        // commit writes synchronously, so the saved token is in
                                        // place before the next activity starts.
                                        editor.commit();
                                        // MainActivity.init writes true under this key through
                                        // Login.putBoolean. So after the main screen has opened
                                        // once, later logins skip PreferencesActivity.
                                        if (Login.getBoolean(LoginActivity.this, "is_first", false)) {
                                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                                        } else {
                                            startActivity(new Intent(LoginActivity.this, PreferencesActivity.class));
                                            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A reply that cannot be parsed is only printed, and the user
                                    // sees no message.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                // Network or HTTP failures show the exception text in a toast.
                                Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                LogUtil.getInstance().error(e.toString());
                            }
                        });
            }
        }
    }

}
