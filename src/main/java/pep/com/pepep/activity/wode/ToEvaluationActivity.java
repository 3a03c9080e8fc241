/*
 * Submits a written evaluation for one item, identified by the "id" and "type" extras of the
 * launching Intent. The title bar's close icon is made visible and serves as the submit button,
 * while the back arrow only closes the screen. Submit builds a parameter map, refuses empty text,
 * wraps the map through ParamsHandle into a single multipart "data" field, and closes the screen
 * when the server returns err_code "200".
 */
package pep.com.pepep.activity.wode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * 我要评价*/
public class ToEvaluationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bar_back;
    private TextView bar_title;
    private ImageView bar_close;
    private EditText et_feedback;
    private String id;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_evaluation);
        initViews();
        initView();
    }

    private void initView() {
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("评价");
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        bar_close = (ImageView) findViewById(R.id.bar_close);
        bar_close.setVisibility(View.VISIBLE);
        bar_close.setOnClickListener(this);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        et_feedback.setOnClickListener(this);
        // TooutEvaluationActivity passes only "id", so type is null when launched from there.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        LogUtil.getInstance().error("评价文字提交id+="+id);
        LogUtil.getInstance().error("评价文字提交类型+="+type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            case R.id.bar_close:
                Submit();
                break;
            default:
                break;
        }
    }

    /**
     * The map is built before the emptiness check, but it is sent only when the text is non-empty.
     */
    private void Submit() {
        Map<String, Object> map = new HashMap<>();
        map.put("evalCont", et_feedback.getText());
        // A type of "0" sends only goodsId. Any other value, including null, also adds pkgId from
        // the Intent, which is null if that extra is absent.
        if ("0".equals(type)) {
            map.put("goodsId", id);
        } else {
            map.put("goodsId", id);
            map.put("pkgId", getIntent().getStringExtra("pkgId"));
        }
        if (TextUtils.isEmpty(et_feedback.getText())) {
            Toast.makeText(ToEvaluationActivity.this, "没有写评论", Toast.LENGTH_SHORT).show();
        } else {

            LogUtil.getInstance().error("评价参数=="+map);
            PostRequest postRequest = OkGo.post("http://app.example/pep_shop/pep/api/evaluation/save");
            // Tagging with this activity lets OkGo cancel the request by tag.
            postRequest.tag(this);
            postRequest.params("data", ParamsHandle.fromJson(ToEvaluationActivity.this, map, true), true);
            postRequest.isMultipart(true).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    LogUtil.getInstance().error("提交评论="+s);
                    try {
                        JSONObject json=new JSONObject(s);
                        // The screen closes only when err_code compares equal to the string "200".
                        // Any other value leaves it open, and a missing err_code throws a
                        // JSONException that is only printed.
                        if (json.get("err_code").equals("200")){
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
