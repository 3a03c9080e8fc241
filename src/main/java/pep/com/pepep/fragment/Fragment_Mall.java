/*
 * Shows a mall screen whose title bar has three drop-down filters (resource type, grade and
 * subject), each opening a popup list built from the fixed lists in initList. Picking an item
 * stores its code and forwards it to the child fragments. MallHomeFragment then fills the
 * container when the resource type code is empty, and MallShaiXuanFragment fills it otherwise, and
 * the shown fragment is asked to refresh. onCreateView must run initList before initView, because
 * initView reads each list's first entry and creates both child fragments that the first
 * transaction shows. The fragment also asks for camera permission on resume, opens search and
 * scanner screens, and listens on EventBus from onCreateView until onDestroy.
 */
package pep.com.pepep.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import pep.com.pepep.FirstEvent;
import pep.com.pepep.R;
import pep.com.pepep.activity.SouSuoActivity;
import pep.com.pepep.adapter.RecyclerMallAdapter;
import pep.com.pepep.adapter.ShaiXuanGridViewAdapter;
import pep.com.pepep.bean.MallBean;
import pep.com.pepep.bean.SubjectFilter;
import pep.com.pepep.zxing.scanner.CaptureActivity;

public class Fragment_Mall extends DialogFragment implements View.OnClickListener {

    /**
     * The most recently built popup; each showPopupWindow variant overwrites it, and the item
     * listener and onClick dismiss whichever one it holds.
     */
    PopupWindow popupWindow;
    private LinearLayout ll_titlebar;
    /**
     * Grid of the popup being built, shared with popupWindowItemOnclic, which attaches its
     * listener to whatever grid this holds at call time.
     */
    private GridView gridView;
    /**
     * Filter option lists; index 0 of each is the "all" entry with code "", and the popup grids
     * show them in this order, so a clicked position indexes straight into the list.
     */
    private List<SubjectFilter> ziyuan = new ArrayList<>();
    private List<SubjectFilter> nianji = new ArrayList<>();
    private List<SubjectFilter> kemu = new ArrayList<>();
    private FrameLayout frameLayout;
    private MallHomeFragment mallHome;
    private MallShaiXuanFragment mallShaiXuan;
    private RadioButton rb0;
    private RadioButton rb1;
    private RadioButton rb2;
    private TextView tomore_diandu;
    /**
     * Selected filter codes, "" meaning no filter; goodsType alone decides which child fragment
     * fills the container, and it persists across popups.
     */
    private String goodsType = "";
    private String gradeId = "";
    private String subjectId = "";
    private RecyclerView rv_mall;
    private RecyclerMallAdapter adapter;
    private MallBean bean;
    private ImageView iv_qrcode;
    private ImageView iv_erweima;
    private ImageView iv_details;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_mall, null);
        // initList must come first: initView reads element 0 of every list and would throw on an
        // empty one.
        initList();
        initView(view);
        /*注册*/
        EventBus.getDefault().register(this);
        FragmentManager fg = getFragmentManager();
        FragmentTransaction ft = fg.beginTransaction();
        // mallHome is created at the end of initView, so this transaction has to follow it.
        ft.replace(R.id.mall_framelayout, mallHome);
        ft.commit();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closing the permission dialog resumes this fragment; asking again after a denial would
        // reopen the dialog in a loop, so it is not asked while the system reports that denial.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    private void showPopupWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_gridview_item_shaixuan, null);
        // Full-width popup sized to its content; the true argument makes it focusable so a back
        // press or outside touch can close it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        gridView = ((GridView) contentView.findViewById(R.id.popupwindow_item));
        gridView.setNumColumns(1);
        gridView.setAdapter(new ShaiXuanGridViewAdapter(getActivity(), ziyuan));
        popupWindow.setContentView(contentView);
        // The pressed-look background and blue text mark this button while its popup is open; the
        // dismiss listener below restores the normal look.
        rb0.setBackgroundResource(R.drawable.rb_bg_01f);
        rb0.setTextColor(Color.parseColor("#ff3097fd"));
        // Must run after gridView is assigned above, since the listener attaches to the current
        // grid and tags clicks as resource-type choices.
        popupWindowItemOnclic(0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Anchored below the title bar, shifted 2 px right and 5 px up; the window behind is then
        // dimmed to half opacity until dismissal.
        popupWindow.showAsDropDown(ll_titlebar, 2, -5);//进行显示
        setBackgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                rb0.setBackgroundResource(R.drawable.rb_bg_01t);
                // White is the same color initView gives all three buttons.
                rb0.setTextColor(Color.WHITE);
            }
        });
    }

    private void showPopupWindow1() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_gridview_item_shaixuan, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        gridView = ((GridView) contentView.findViewById(R.id.popupwindow_item));
        gridView.setNumColumns(1);
        gridView.setAdapter(new ShaiXuanGridViewAdapter(getActivity(), nianji));
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.lanse));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        rb1.setBackgroundResource(R.drawable.rb_bg_02f);
        rb1.setTextColor(Color.parseColor("#ff3097fd"));
        popupWindowItemOnclic(1);
        setBackgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                rb1.setBackgroundResource(R.drawable.rb_bg_02t);
                rb1.setTextColor(Color.WHITE);
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.showAsDropDown(ll_titlebar, 2, -5);//进行显示
    }

    private void showPopupWindow2() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_gridview_item_shaixuan, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        gridView = ((GridView) contentView.findViewById(R.id.popupwindow_item));
        // Two columns because the subject list is much longer than the other two; its display
        // order differs from its code order, so codes are always read from the list, never derived
        // from the position.
        gridView.setNumColumns(2);
        gridView.setAdapter(new ShaiXuanGridViewAdapter(getActivity(), kemu));
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.lanse));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        rb2.setBackgroundResource(R.drawable.rb_bg_03f);
        rb2.setTextColor(Color.parseColor("#ff3097fd"));
        popupWindowItemOnclic(2);
        setBackgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                rb2.setBackgroundResource(R.drawable.rb_bg_03t);
                rb2.setTextColor(Color.WHITE);
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.showAsDropDown(ll_titlebar, 2, -5);//进行显示
    }

    /**
     * The parameter t says which list the popup shows: 0 resource type, 1 grade, 2 subject; it is
     * captured by the listener and picks both the list to index and the fragments to update.
     */
    public void popupWindowItemOnclic(final int t) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (t == 0) {
                    goodsType = ziyuan.get(position).getSubjectCode();

                    String rb0_text = rb0.getText().toString();
                    // Position 0 is "all resources". Right after initView, rb0 already reads "全部资源
                    // ▾", so choosing it then skips the setters but still falls through to show
                    // and refresh mallHome.
                    if (position == 0) {
                        if (!rb0_text.equals(ziyuan.get(position).getSubjectName() + " ▾")) {
                            rb0.setText(ziyuan.get(position).getSubjectName() + " ▾");
                            mallHome.setGoodsType(ziyuan.get(position).getSubjectCode());
                            mallHome.setFrom("1");
                        }
                    } else {
                        // A specific resource type only affects the filtered fragment; for
                        // example, picking "点读" sets goodsType to "0", which routes the container
                        // to mallShaiXuan below.
                        rb0.setText(ziyuan.get(position).getSubjectName() + " ▾");
                        mallShaiXuan.setGoodsType(ziyuan.get(position).getSubjectCode());
                    }

                }
                if (t == 1) {
                    gradeId = nianji.get(position).getSubjectCode();
                    // Grade and subject codes go to both fragments, so the choice survives a later
                    // switch between them. For example, after "点读", picking "三年级" sends "3" to
                    // both, and mallShaiXuan stays shown because goodsType is still "0".
                    mallHome.setGradeId(gradeId);
                    mallHome.setFrom("1");
                    mallShaiXuan.setGradeId(gradeId);
                    rb1.setText(nianji.get(position).getSubjectName() + " ▾");
                }
                if (t == 2) {
                    subjectId = kemu.get(position).getSubjectCode();
                    mallHome.setSubjectId(subjectId);
                    mallHome.setFrom("1");
                    mallShaiXuan.setSubjectId(subjectId);
                    rb2.setText(kemu.get(position).getSubjectName() + " ▾");
                }

                // goodsType is read after any update above, so picking "全部资源" switches back to
                // mallHome in this same click.
                if ("".equals(goodsType)) {
                    FragmentManager fg = getFragmentManager();
                    FragmentTransaction ft = fg.beginTransaction();
                    ft.replace(R.id.mall_framelayout, mallHome);
                    ft.commit();
                    mallHome.setFrom("1");
                    mallHome.flushFragment(getActivity());
                } else {
                    FragmentManager fg = getFragmentManager();
                    FragmentTransaction ft = fg.beginTransaction();
                    ft.replace(R.id.mall_framelayout, mallShaiXuan);
                    ft.commit();
                    // Refresh is requested right after commit, which runs later, so the fragment
                    // is asked to refresh even before it is attached again.
                    mallShaiXuan.flushFragment(getActivity());
                }
                // Closing the popup fires its dismiss listener, which restores the window opacity
                // and the button's normal look.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The Intent is built from the given context, but the start always goes through the host
     * activity.
     */
    public void openActivity(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Closes the popup built most recently; each showPopupWindow variant replaces the field,
        // so older popups are not reached from here.
        popupWindow.dismiss();
    }


    /**
     * Every event builds a new adapter from the event's message and bean, then swaps it into
     * rv_mall. The layout has no such list and bean is never filled, so until both exist an
     * event is ignored.
     */
    @Subscribe
    public void onEventMainThread(FirstEvent event) {
        if (rv_mall == null || bean == null) return;
        adapter = new RecyclerMallAdapter(getActivity(), event.getMsg(), bean);
        rv_mall.setAdapter(adapter);
    }

    /**
     * Changes the alpha of the host activity's whole window, not only this fragment's view; popups
     * pass 0.5 on opening and their dismiss listeners pass 1.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode = 1
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // Only the camera request made in onResume uses code 1; an empty result array, as when the
        // request is interrupted, shows nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_LONG).show();
        }
    }

    /*注销*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView so the bus stops delivering FirstEvent to
        // this fragment once it is gone.
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        frameLayout = (FrameLayout) view.findViewById(R.id.framelayout);
        ll_titlebar = (LinearLayout) view.findViewById(R.id.ll_titlebar);

        rb0 = (RadioButton) view.findViewById(R.id.rb0);
        rb1 = (RadioButton) view.findViewById(R.id.rb1);
        rb2 = (RadioButton) view.findViewById(R.id.rb2);

        iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode_mall);
        // This listener and the three radio-button listeners set just below are replaced later in
        // this method by anonymous listeners, and the last listener set on a view is the one that
        // runs.
        iv_qrcode.setOnClickListener(this);

        // Button captions start as each list's "all" entry followed by the " ▾" marker that the
        // item listener keeps when it relabels them.
        rb0.setText(ziyuan.get(0).getSubjectName() + " ▾");
        rb1.setText(nianji.get(0).getSubjectName() + " ▾");
        rb2.setText(kemu.get(0).getSubjectName() + " ▾");
        rb0.setOnClickListener(this);
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);

        rb0.setBackgroundResource(R.drawable.rb_bg_01t);
        rb0.setTextColor(Color.WHITE);
        rb2.setBackgroundResource(R.drawable.rb_bg_03t);
        rb2.setTextColor(Color.WHITE);
        rb1.setBackgroundResource(R.drawable.rb_bg_02t);
        rb1.setTextColor(Color.WHITE);

        iv_erweima = (ImageView) view.findViewById(R.id.iv_erweima);
        // The scanner shortcut is hidden yet still gets a click listener, so showing it again is
        // enough to enable the camera screen.
        iv_erweima.setVisibility(View.INVISIBLE);
        iv_erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(getActivity(), CaptureActivity.class);
            }
        });

        //去搜索界面
        iv_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SouSuoActivity.class);
                startActivity(intent);
            }
        });

        rb0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow1();
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow2();
            }
        });

        // Both child fragments are created once per view and reused by every filter choice, so the
        // filter values set on them accumulate across selections.
        mallHome = new MallHomeFragment();
        mallShaiXuan = new MallShaiXuanFragment();
    }

    public void initList() {
        // The size checks keep the lists from growing twice, because the fields outlive the view
        // and onCreateView can run again on the same instance.
        if (ziyuan.size() == 0) {
            ziyuan.add(new SubjectFilter("全部资源", ""));
            ziyuan.add(new SubjectFilter("点读", "0"));
            ziyuan.add(new SubjectFilter("复读", "1"));
            ziyuan.add(new SubjectFilter("视频", "2"));
        }
        if (nianji.size() == 0) {
            nianji.add(new SubjectFilter("全部年级", ""));
            nianji.add(new SubjectFilter("一年级", "1"));
            nianji.add(new SubjectFilter("二年级", "2"));
            nianji.add(new SubjectFilter("三年级", "3"));
            nianji.add(new SubjectFilter("四年级", "4"));
            nianji.add(new SubjectFilter("五年级", "5"));
            nianji.add(new SubjectFilter("六年级", "6"));
            nianji.add(new SubjectFilter("七年级", "7"));
            nianji.add(new SubjectFilter("八年级", "8"));
            nianji.add(new SubjectFilter("九年级", "9"));
        }
        if (kemu.size() == 0) {
            // The first entry's empty code stands for "all subjects"; the remaining codes are
            // passed on exactly as written and are not in numeric order.
            kemu.add(new SubjectFilter("全部学科", ""));
            kemu.add(new SubjectFilter("道德与法治", "10"));
            kemu.add(new SubjectFilter("历史与社会", "9"));
            kemu.add(new SubjectFilter("思想政治", "12"));
            kemu.add(new SubjectFilter("语文", "1"));
            kemu.add(new SubjectFilter("数学", "2"));
            kemu.add(new SubjectFilter("英语", "3"));
            kemu.add(new SubjectFilter("物理", "4"));
            kemu.add(new SubjectFilter("化学", "6"));
            kemu.add(new SubjectFilter("生物", "5"));
            kemu.add(new SubjectFilter("历史", "8"));
            kemu.add(new SubjectFilter("地理", "7"));
            kemu.add(new SubjectFilter("日语", "16"));
            kemu.add(new SubjectFilter("俄语", "17"));
            kemu.add(new SubjectFilter("音乐", "13"));
            kemu.add(new SubjectFilter("美术", "14"));
            kemu.add(new SubjectFilter("体育与健康", "15"));
            kemu.add(new SubjectFilter("信息技术", "18"));
            kemu.add(new SubjectFilter("学前教育", "11"));
            kemu.add(new SubjectFilter("中华经典资源库", "19"));
        }
    }


}
