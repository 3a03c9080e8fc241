/*
 * Shows the user's points total and hosts two tabs, a points-mall fragment and a my-exchanges
 * fragment, in one container. onCreate binds the views, builds the fragment list and starts the
 * points request, then checks the first radio button. The checked-change listener turns the
 * checked id into an index, and setFragment restyles both tab buttons and swaps the matching
 * fragment into fl_jifen. The points request runs in the background and writes tv_jifen_obj only
 * when its reply arrives.
 */
package pep.com.pepep.activity.wode;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.fragment.JifenshangchengFragment;
import pep.com.pepep.fragment.WodeduihuanFragment;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

//我的积分界面
public class InteGrActivity extends BaseActivity implements View.OnClickListener{
    private ImageView bar_back;
    private TextView bar_title;
    private RadioGroup rg_rg;
    private RadioButton rb_jifen;
    private RadioButton rb_duihuan;
    private TextView tv_jifen_obj;
    private FrameLayout fl_jifen;
    private Fragment jifenshangchengFragment;
    /**
     * Index 0 is the mall fragment and index 1 the exchanges fragment; setFragment uses position
     * directly as an index into this list, so this order must match the listener's id-to-index
     * mapping.
     */
    private ArrayList<Fragment> jifenlist;
    private Fragment wodeduihuanFragment;
    /**
     * Last tab index chosen by the checked-change listener, always 0 or 1.
     */
    private int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inte_gr);
        initViews();
        initView();
        intData();
        // The listener is attached before check() so that checking rb_jifen fires onCheckedChanged
        // and shows the first fragment on start; initView must already have filled jifenlist by
        // then.
        rg_rg.setOnCheckedChangeListener(new MyOnCheckedChangeListene());
        rg_rg.check(R.id.rb_jifen);


    }

    /**
     * Asks for the first page of points data with 10 rows, wrapped by ParamsHandle into the single
     * data form field.
     */
    private void intData() {
        Map<String,Object> map=new HashMap<>();
        map.put("page","1");
        map.put("rows","10");
        LogUtil.getInstance().error("上传参数--"+ ParamsHandle.fromJson(this,map,true));
        OkGo.post("http://app.server.example/pep_ucenter/pep/api/integral/index")
                .params("data", ParamsHandle.fromJson(this,map,true))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.getInstance().error("我的积分获取++"+s.toString());
                        try {
                            JSONObject object=new JSONObject(s);
                            String result_obj=object.getString("result_obj");
                            // getString also returns a numeric value as text; if result_obj is
                            // absent the JSONException is only printed and the label keeps its
                            // layout text.
                            tv_jifen_obj.setText(result_obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
    protected void onDestroy() {
        super.onDestroy();
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        rg_rg = (RadioGroup) findViewById(R.id.rg_rg);
        rg_rg.setOnClickListener(this);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("我的积分");
        rb_jifen = (RadioButton) findViewById(R.id.rb_jifen);
        rb_jifen.setOnClickListener(this);
        rb_duihuan = (RadioButton) findViewById(R.id.rb_duihuan);
        rb_duihuan.setOnClickListener(this);
        tv_jifen_obj = (TextView) findViewById(R.id.tv_jifen_obj);

        fl_jifen = (FrameLayout) findViewById(R.id.fl_jifen);
        jifenshangchengFragment = new JifenshangchengFragment();
        wodeduihuanFragment = new WodeduihuanFragment();
        jifenlist=new ArrayList<>();
        jifenlist.add(jifenshangchengFragment);
        jifenlist.add(wodeduihuanFragment);




    }

    /**
     * The listener only ever passes 0 or 1, so both the restyling branch and jifenlist.get always
     * have a matching entry.
     */
    private void setFragment(int index) {
        if (0 == index) {
            toJifen();
        }


        if (1 == index) {
            toDuihuan();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace() removes whatever fragment fl_jifen holds and adds the chosen one, so switching
        // tabs back and forth reuses the same two fragment instances.
        ft.replace(R.id.fl_jifen, jifenlist.get(index));
        ft.commit();

    }

    /**
     * 积分商城TAB
     */
    private void  toJifen(){
        Drawable draJifen = ContextCompat.getDrawable(this,R.drawable.jifenshangcheng2x);
        draJifen.setBounds(0, 0, draJifen.getMinimumWidth(), draJifen.getMinimumHeight());
        rb_jifen.setCompoundDrawables(null, draJifen, null, null);
        // The selected tab's text uses RGB 77,179,240 and the other tab's is gray; toDuihuan
        // applies the same two styles the other way round.
        rb_jifen.setTextColor(Color.rgb(77,179,240));
        Drawable draDuihuan = ContextCompat.getDrawable(this,R.drawable.wodeduihuan2x);
        // The exchange icon is bounded by the mall icon's minimum size, so both tab icons draw at
        // one size.
        draDuihuan.setBounds(0, 0, draJifen.getMinimumWidth(), draJifen.getMinimumHeight());
        rb_duihuan.setCompoundDrawables(null, draDuihuan, null, null);
        rb_duihuan.setTextColor(Color.GRAY);
    }

    /**
     * 我的兑换TAB
     */
    private void  toDuihuan(){
        Drawable draJifen = ContextCompat.getDrawable(this,R.drawable.wodeshangcheng_gray);
        draJifen.setBounds(0, 0, draJifen.getMinimumWidth(), draJifen.getMinimumHeight());
        rb_jifen.setCompoundDrawables(null, draJifen, null, null);
        rb_jifen.setTextColor(Color.GRAY);
        Drawable draDuihuan = ContextCompat.getDrawable(this, R.drawable.wodeduihuan_blue);
        draDuihuan.setBounds(0, 0, draJifen.getMinimumWidth(), draJifen.getMinimumHeight());
        rb_duihuan.setCompoundDrawables(null, draDuihuan, null, null);
        rb_duihuan.setTextColor(Color.rgb(77,179,240));
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; clicks on the radio group and buttons also reach this
        // method but fall through, because tab switching goes through the checked-change listener.
        switch (v.getId()){
            case R.id.bar_back:
                finish();
                break;
        }
    }

    //积分商城/我的兑换 切换事件
    private class MyOnCheckedChangeListene implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId) {
                case R.id.rb_jifen:
                    position = 0;
                    break;
                case R.id.rb_duihuan:
                    position = 1;
                    break;

                // Any unexpected id falls back to the mall tab.
                default:
                    position = 0;
                    break;
            }
            setFragment(position);
        }
    }

}
