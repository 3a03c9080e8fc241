/*
 * Builds the user's "my info" screen. It inflates a layout and registers itself as the click
 * listener for each tappable view. Each tap is routed by view id to a screen launch. On every
 * resume it posts a request for the user record, parses the JSON reply into the shared bean field,
 * and then fills the avatar and nickname from it. The view fields are assigned in onCreateView,
 * which the fragment lifecycle runs before onResume, so they are set before the fetch starts.
 */
package pep.com.pepep.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import de.hdodenhof.circleimageview.CircleImageView;

import pep.com.pepep.R;
import pep.com.pepep.activity.CollectionActivity;
import pep.com.pepep.activity.CustomerServiceActivity;
import pep.com.pepep.activity.PersonalInfomationActivity;
import pep.com.pepep.activity.SetuptheActivity;
import pep.com.pepep.activity.wode.AboutActivity;
import pep.com.pepep.activity.wode.CouponsActivity;
import pep.com.pepep.activity.wode.DownLoadActivity;
import pep.com.pepep.activity.wode.InteGrActivity;
import pep.com.pepep.activity.wode.MyOrderOActivity;
import pep.com.pepep.activity.wode.MyindoTheMessageActivity;
import pep.com.pepep.activity.wode.ShoppingActivity;
import pep.com.pepep.bean.MyInfo;
import pep.com.pepep.util.BitmapStringUtils;
import pep.com.pepep.util.HttpUtils;
import pep.com.pepep.util.LogUtil;
import pep.com.pepep.util.ParamsHandle;

/**
 *
 * 我的界面
 */
public class Fragment_MyInfo extends Fragment implements View.OnClickListener {

    private CircleImageView civ_head;
    private ImageView iv_xiaoxi,iv_setupthe;
    private LinearLayout ll_gouwuche,ll_myorder,ll_coupons;
    private TextView tv_myrecord,tv_myaddress,tv_myintegral,tv_myshare,menu_tv_setting;
    /**
     * Holds the most recent parsed reply; processData writes it and onResponse reads it straight
     * after, within the same callback.
     */
    private MyInfo bean;
    private TextView tv_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root-level layout params are not resolved
        // against the container.
        View view = View.inflate(getActivity(), R.layout.fragment_my_info,null);
        initView(view);
        return view;
    }

    /**
     * Only views registered with this fragment as listener here can reach onClick; a new button
     * needs both a lookup here and a case in onClick.
     */
    private void initView(View view) {
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        //消息
        iv_xiaoxi = (ImageView) view.findViewById(R.id.iv_xiaoxi);
        iv_xiaoxi.setOnClickListener(this);
        //设置
        iv_setupthe = (ImageView) view.findViewById(R.id.iv_setupthe);
        iv_setupthe.setOnClickListener(this);
        //购物车
        ll_gouwuche = (LinearLayout) view.findViewById(R.id.ll_gouwuche);
        ll_gouwuche.setOnClickListener(this);
        //全部订单
        ll_myorder = (LinearLayout) view.findViewById(R.id.ll_myorder);
        ll_myorder.setOnClickListener(this);
        //我的优惠券
        ll_coupons = (LinearLayout) view.findViewById(R.id.ll_coupons);
        ll_coupons.setOnClickListener(this);
        //我的下载
        tv_myrecord = (TextView) view.findViewById(R.id.tv_myrecord);
        tv_myrecord.setOnClickListener(this);
        //我的收藏
        tv_myaddress = (TextView) view.findViewById(R.id.tv_myaddress);
        tv_myaddress.setOnClickListener(this);
        //我的积分
        tv_myintegral = (TextView) view.findViewById(R.id.tv_myintegral);
        tv_myintegral.setOnClickListener(this);
        //关于PEP
        tv_myshare = (TextView) view.findViewById(R.id.tv_myshare);
        tv_myshare.setOnClickListener(this);
        //我的积分
        tv_myintegral = (TextView) view.findViewById(R.id.tv_myintegral);
        tv_myintegral.setOnClickListener(this);
        //在线客服
        menu_tv_setting = (TextView) view.findViewById(R.id.menu_tv_setting);
        menu_tv_setting.setOnClickListener(this);
        civ_head = (CircleImageView)view.findViewById(R.id.civ_head);
        civ_head.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; an id with no case does nothing.
        switch (v.getId()){
            case R.id.civ_head://个人中心
                openActivity(getActivity(), PersonalInfomationActivity.class);
                break;
            case R.id.ll_gouwuche://购物车
                openActivity(getActivity(), ShoppingActivity.class);
                break;
            case R.id.ll_myorder://全部订单
                openActivity(getActivity(), MyOrderOActivity.class);
                break;
            case R.id.ll_coupons://我的优惠券
                // Coupons builds its own Intent instead of using openActivity so it can attach the
                // string extra "type" with value "2".
                Intent intent = new Intent(getActivity(), CouponsActivity.class);
                intent.putExtra("type","2");
                startActivity(intent);
                break;
            case R.id.tv_myrecord://我的下载
                openActivity(getActivity(), DownLoadActivity.class);
                break;
            case R.id.tv_myaddress://我的收藏
                openActivity(getActivity(), CollectionActivity.class);
                break;
            case R.id.tv_myintegral://我的积分
                openActivity(getActivity(), InteGrActivity.class);
                break;
            case R.id.tv_myshare://关于pep
                openActivity(getActivity(), AboutActivity.class);
                break;
            case R.id.menu_tv_setting://在线客服
                openActivity(getActivity(), CustomerServiceActivity.class);
                break;
            case R.id.iv_xiaoxi://我的消息
                openActivity(getActivity(), MyindoTheMessageActivity.class);
                break;
            case R.id.iv_setupthe://设置
                openActivity(getActivity(), SetuptheActivity.class);
                break;

        }
    }

    //跳转
    public void openActivity(Context context, Class cls){
        // The context argument only builds the Intent; the fragment's own startActivity launches
        // it, so this must run while the fragment is attached to an activity.
        Intent intent = new Intent(context, cls);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreateView re-reads the profile each time the fragment
        // comes back to the foreground, for example after returning from any screen launched by
        // onClick.
        updatePersonalInfo();
    }

    /**
     * 更新个人信息
     */
    private void updatePersonalInfo() {
        // The request is asynchronous and its result arrives through ResultCallback. The body is
        // sent as a single form field "data" holding the JSON text built by ParamsHandle.
        HttpUtils.postAsyn("https://app.example/ucenter/api/user/get", new HttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure only the request is logged; the avatar and name stay as they were.
                LogUtil.getInstance().error("系统异常：" + request.toString());
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.getInstance().error("个人信息获取到的数据" + response.toString());
                // Any exception in this block is only printed, whether from parsing a body that is
                // not JSON, from a null bean or result or from decoding the image. The avatar and
                // name then keep what they showed before. For example, Gson returns null for an
                // empty response.
                try {
                    processData(response);
                    // TextUtils.isEmpty is true for both null and "", so a missing or blank image
                    // string shows the default drawable.
                    if(TextUtils.isEmpty(bean.getResult().getHeadImgUrl())){
                        civ_head.setImageResource(R.drawable.wode2x);
                    }else {
                        LogUtil.getInstance().error("获取到的图片串"+bean.getResult().getHeadImgUrl());
                        // base64编码后的 通过replace （）方法替换成Bitmap可以识别的字符串
                        String base64 = bean.getResult().getHeadImgUrl().replace("data:image/jpg;base64,", "");
                        Bitmap bitmap = BitmapStringUtils.stringtoBitmap(base64);
                        civ_head.setImageBitmap(bitmap);
                    }
                    // The name is set after the image branch, so an exception while decoding the
                    // avatar also leaves the old name in place.
                    tv_name.setText(bean.getResult().getNickName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new HttpUtils.Param("data", ParamsHandle.fromJSON(getActivity(),false).toString()));
    }

    /**
     * Every response that parses replaces bean, so the views always show the latest fetch.
     */
    private void processData(String json) {
        // Assigning the field before use lets onResponse read the result through bean; a reply
        // that fails to parse throws before the assignment, leaving the previous bean unchanged.
        bean = parasJson(json);
    }

    /**
     * 解析json
     */
    private MyInfo parasJson(String json) {
        // Gson maps JSON keys onto MyInfo fields by name. A value whose type does not match its
        // field throws a JsonSyntaxException, which onResponse's catch block handles.
        Gson gson = new Gson();
        return gson.fromJson(json, MyInfo.class);
    }
}
