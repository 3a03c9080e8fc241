/*
 * Lets the user pick stage, grade and subject tags in three multi-select flow layouts, records
 * selection changes as YeshuBean entries in list, and posts that list to the preference add
 * service when bt_clear_all is tapped. The type codes "0", "1" and "2" mark stage, grade and
 * subject entries, and pfId holds the selected positions, not the tag labels. onCreate must run
 * initView before the three init*Data methods, because initView creates the adapters those methods
 * fill. On every resume, updata posts a fixed preference lookup and only logs the reply, while
 * textView2 leaves for MainActivity without saving.
 */
package pep.com.pepep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hhl.library.FlowTagLayout;
import com.hhl.library.OnTagClickListener;
import com.hhl.library.OnTagSelectListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import pep.com.pepep.GuestGoOutApplication;
import pep.com.pepep.R;
import pep.com.pepep.adapter.TagAdapter;
import pep.com.pepep.bean.YeshuBean;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.Login;
import pep.com.pepep.util.ParamsHandle;

public class PreferencesActivity extends BaseActivity {
    /**
     * Gets one bean per qualifying selection event, across all three layouts. Entries are only
     * ever added, so after several changes it holds every intermediate selection in order, and
     * savePreferences sends all of them.
     */
    private List<YeshuBean> list;
    private Button bt_clear_all;
    private TextView textView2;

    private FlowTagLayout mStageFlowTagLayout;
    private FlowTagLayout mGradeFlowTagLayout;
    private FlowTagLayout mSubjectFlowTagLayout;
    private TagAdapter<String> mStageTagAdapter;
    private TagAdapter<String> mGradeTagAdapter;
    private TagAdapter<String> mSubjectTagAdapter;
    /**
     * Order matters here: setContentView comes before any findViewById, init wires the two
     * buttons, and initView creates the adapters. Only after that can the data methods add their
     * tags.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        GuestGoOutApplication.addActivity(this);
        initViews();
        init();
        initView();
        initStageData();
        initGradeData();
        initSubjectData();
    }

    private void initView() {
        mStageFlowTagLayout = (FlowTagLayout) findViewById(R.id.color_flow_layout);
        mGradeFlowTagLayout = (FlowTagLayout) findViewById(R.id.size_flow_layout);
        mSubjectFlowTagLayout = (FlowTagLayout) findViewById(R.id.mobile_flow_layout);
        mStageTagAdapter = new TagAdapter<>(this);
        // 2 = multiple selection
        mStageFlowTagLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        mStageFlowTagLayout.setAdapter(mStageTagAdapter);
        // Created before any listener is attached, so every select callback finds a list to append
        // to.
        list = new ArrayList<>();
        mStageFlowTagLayout.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                Toast.makeText(PreferencesActivity.this,"点击了"+position,Toast.LENGTH_SHORT).show();

            }
        });

        mStageFlowTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // The stage listener appends a bean only for a non-empty selection; an empty
                // selection just shows the no-tag message.
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append(parent.getAdapter().getItem(i)).append(",");
                    }
                    YeshuBean yeshuBean = new YeshuBean();
                    yeshuBean.pfType="0";
                    // TextUtils.join calls toString on each Integer position. For example,
                    // selecting the first and third stage tags gives pfId "0,2".
                    yeshuBean.pfId = TextUtils.join(",", selectedList);
                    list.add(yeshuBean);
                    LogUtil.getInstance().error("yeshuBean==" + yeshuBean.toString());
                    LogUtil.getInstance().error("list==" + list.size());
                    // The Snackbar shows how many tags are selected, not their labels.
                    Snackbar.make(parent, "pfType:" + selectedList.size(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Snackbar.make(parent, "没有选择标签", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
        mGradeTagAdapter = new TagAdapter<>(this);
        mGradeFlowTagLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        mGradeFlowTagLayout.setAdapter(mGradeTagAdapter);
        mGradeFlowTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append(parent.getAdapter().getItem(i)).append(",");
                    }
                    // This shows the character length of the joined labels, with trailing commas.
                    // For example, selecting 一年级 and 三年级 builds "一年级,三年级,", so it shows 8.
                    Snackbar.make(parent, "年级::" + sb.length(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Snackbar.make(parent, "没有选择标签", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                // Unlike the stage listener, this runs after the if/else, so a selection that has
                // been emptied also appends a grade entry.
                YeshuBean yeshuBean = new YeshuBean();
                yeshuBean.pfType="1";
                yeshuBean.pfId = TextUtils.join(",", selectedList);
                list.add(yeshuBean);
                LogUtil.getInstance().error("list==" + list.size());
            }
        });

        mSubjectTagAdapter = new TagAdapter<>(this);
        mSubjectFlowTagLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        mSubjectFlowTagLayout.setAdapter(mSubjectTagAdapter);
        mSubjectFlowTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append(parent.getAdapter().getItem(i)).append(",");
                    }
                    Snackbar.make(parent, "学科:" + sb.length(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Snackbar.make(parent, "没有选择标签", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                // Subject entries are also appended regardless of the branch above, with type "2".
                YeshuBean yeshuBean = new YeshuBean();
                yeshuBean.pfType="2";
                yeshuBean.pfId = TextUtils.join(",", selectedList);
                list.add(yeshuBean);
                LogUtil.getInstance().error("list==" + list.size());
            }
        });
    }

    private void init(){
        bt_clear_all=(Button) findViewById(R.id.bt_clear_all);
        textView2=(TextView)findViewById(R.id.textView2);
        bt_clear_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits the collected list; nothing is cleared here.
                savePreferences();
            }
        });
        //跳过
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PreferencesActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
    /**
     * 修改用户偏好
     */
    private void savePreferences() {
        String url="http://app.service.example/pep_ucenter/pep/api/preference/add";
        Map<String,Object> map=new HashMap<>();
        // The list is turned into a JSON string first, so it travels as text under the single key
        // "list" inside whatever ParamsHandle builds from the map.
        map.put("list", new Gson().toJson(list));
        OkGo.post(url)
                .params("data", ParamsHandle.fromJson(this,map,true))
                .isMultipart(true)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Only success is handled in this callback. It stores is_first as true,
                        // then replaces this screen with MainActivity.
                        Login.putBoolean(PreferencesActivity.this,"is_first",true);
                        Toast.makeText(PreferencesActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(PreferencesActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        // Builds the parameters a second time just for logging. This runs as soon as the request
        // is queued, before any reply arrives.
        LogUtil.getInstance().error("ParamsHandle.fromJson(this,map,true)"+ParamsHandle.fromJson(this,map,true).toString());

    }

    /**
     * The insertion order defines the positions sent as pfId: 语文 is 0 and 地理 is 7.
     */
    private void initSubjectData() {
        List<String> mDatas = new ArrayList<>();
        mDatas.add("语文");
        mDatas.add("数学");
        mDatas.add("英语");
        mDatas.add("物理");
        mDatas.add("化学");
        mDatas.add("生物");
        mDatas.add("历史");
        mDatas.add("地理");
        mSubjectTagAdapter.onlyAddAll(mDatas);
    }

    /**
     * Stage positions run from 0 (小学) to 3 (其他).
     */
    private void initStageData() {
        List<String> mDatas = new ArrayList<>();
        mDatas.add("小学");
        mDatas.add("初中");
        mDatas.add("高中");
        mDatas.add("其他");
        mStageTagAdapter.onlyAddAll(mDatas);
    }

    /**
     * Grade positions run from 0 (一年级) to 8 (九年级).
     */
    private void initGradeData() {
        List<String> mDatas = new ArrayList<>();
        mDatas.add("一年级");
        mDatas.add("二年级");
        mDatas.add("三年级");
        mDatas.add("四年级");
        mDatas.add("五年级");
        mDatas.add("六年级");
        mDatas.add("七年级");
        mDatas.add("八年级");
        mDatas.add("九年级");
        mGradeTagAdapter.onlyAddAll(mDatas);
    }


    /**
     * Returns true without inflating anything, so the menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is read and discarded, so every selection falls through to the superclass.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
    /**
     * onResume also runs right after onCreate, so updata fires on first display and again on each
     * return to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updata();
    }


    private void updata() {
        String url="http://app.service.example/pep_ucenter/pep/api/preference/find";
        Map<String,Object> map=new HashMap<>();
        // The lookup always sends pfType 1 and pfId 1, whatever the user has selected.
        map.put("pfType",1);
        map.put("pfId",1);
        OkGo.post(url)
                .params("data", ParamsHandle.fromJson(this,map,true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The reply is only logged; it does not change which tags are selected.
                        LogUtil.getInstance().error("获取"+s.toString());

                    }
                });
        LogUtil.getInstance().error("ParamsHandle.fromJson(this,map,true)"+ParamsHandle.fromJson(this,map,true).toString());

    }
}
