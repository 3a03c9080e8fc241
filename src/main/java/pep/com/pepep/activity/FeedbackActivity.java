/*
 * Collects a feedback category and text and posts them. initTypeData fills a single-choice tag
 * layout with three categories, the tag listener stores the chosen index in feedbackType, and the
 * close icon checks both before FeedbackData sends them. The reply is parsed with Gson into the
 * bean field. An err_code of "200" shows a success toast and closes the screen, while any other
 * parsed reply shows its err_desc.
 */
package pep.com.pepep.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hhl.library.FlowTagLayout;
import com.hhl.library.OnInitSelectedPosition;
import com.hhl.library.OnTagSelectListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import pep.com.pepep.R;
import pep.com.pepep.adapter.TagAdapter;
import pep.com.pepep.bean.FeedbackBean;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 * 意见反馈Activity
 */
public class FeedbackActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView bar_back;
    private TextView bar_title;
    private ImageView bar_close;

    private FlowTagLayout mTypeFlowTagLayout;
    private TagAdapter<String> mTypeTagAdapter;
    private EditText et_feedback; //反馈编辑框
    /**
     * Index of the selected tag in initTypeData's order: 0 for 订单业务, 1 for 产品体验, 2 for 其他. Null
     * means nothing is selected, which blocks submission.
     */
    private Integer feedbackType = null;
    private FeedbackBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initView();
        initTypeData();
    }

    /**
     * 写入标签数据
     */
    private void initTypeData() {
        List<String> dataSource = new ArrayList<>();
        dataSource.add("订单业务");
        dataSource.add("产品体验");
        dataSource.add("其他");
        // Must run after initView, which creates mTypeTagAdapter; called earlier, the adapter
        // would still be null.
        mTypeTagAdapter.onlyAddAll(dataSource);
    }

    private void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);

        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("意见反馈");
        bar_close = (ImageView) findViewById(R.id.bar_close);
        bar_close.setOnClickListener(this);
        bar_close.setVisibility(View.VISIBLE);
        mTypeFlowTagLayout = (FlowTagLayout) findViewById(R.id.color_flow_layout);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        et_feedback.setSingleLine(false);
        mTypeTagAdapter = new TagAdapter<>(this);
        mTypeFlowTagLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE); //单选模式
        mTypeFlowTagLayout.setAdapter(mTypeTagAdapter);
        mTypeFlowTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    // Every pass stores selectedList.get(0), so the first selected index wins; in
                    // single mode that is the only one.
                    for (int i : selectedList) {
                        LogUtil.getInstance().error("i==" + i);
                        feedbackType = selectedList.get(0);
                    }
                } else feedbackType = null;

            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // 意见反馈
            case R.id.rl_feedback:
                openActivity(FeedbackActivity.this, FeedbackActivity.class);
                break;

            case R.id.bar_back:    //返回按钮
                finish();
                break;
            case R.id.bar_close:     //保存反馈信息
                if (feedbackType != null) {
                    // Accepts five or more characters: "abcd" (4) shows the toast, while "abcde"
                    // (5) is submitted. The type is checked first, so a missing type is reported
                    // even when the text is fine.
                    if (TextUtils.isEmpty(et_feedback.getText()) || et_feedback.length() < 5) {//反馈内容为空或过短
                        Toast.makeText(this, "反馈内容必须大于5个字符!", Toast.LENGTH_SHORT).show();
                    } else {
                        FeedbackData();
                    }
                } else {
                    Toast.makeText(this, "请选择反馈类型", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 提交意见反馈
     */
    private void FeedbackData() {
        Map<String, Object> map = new HashMap<>();
        LogUtil.getInstance().error("feedbackType==" + feedbackType);
        // fbType is sent as the numeric tag index, not the label text.
        map.put("fbType", feedbackType);
        map.put("fbCont", et_feedback.getText().toString());
        String uri = "http://app.service.example/pep_ucenter/pep/api/feedback/save"; //请求地址
        PostRequest request = OkGo.post(uri).params("data", ParamsHandle.fromJson(FeedbackActivity.this, map, true)).isMultipart(true);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // processData stores the parsed reply in the bean field. Malformed JSON resets it
                // to null, and then neither toast appears.
                try {
                    processData(s);
                } catch (JsonSyntaxException e) {
                    bean = null;
                }
                // Codes are compared as strings, so err_code must be exactly "200".
                if (bean != null && "200".equals(bean.getErr_code())) {
                    Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (bean != null) {
                    Toast.makeText(FeedbackActivity.this, bean.getErr_desc().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 解析返回的数据
     */
    private void processData(String jsonData) {

        bean = parasJson(jsonData);
    }

    private FeedbackBean parasJson(String jsonData) {
        Gson gson = new Gson();
        return gson.fromJson(jsonData, FeedbackBean.class);
    }

}
