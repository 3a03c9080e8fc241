package pep.com.pepep.activity.wode;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.fragment.EvaluationFragment;
import pep.com.pepep.fragment.MerchantFragment;
import pep.com.pepep.fragment.OrderFragment;

/**
 * 我的订单：全部 / 待支付 / 待评价
 */
public class MyOrderOActivity extends BaseActivity {

    private static final int[] TAB_IDS = {R.id.rb_order_all, R.id.rb_order_pay, R.id.rb_order_eval};
    private final Fragment[] fragments = {new MerchantFragment(), new OrderFragment(), new EvaluationFragment()};
    private RadioGroup radioGroup;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initViews();
        initTitleBar(1, "我的订单", 0);
        radioGroup = (RadioGroup) findViewById(R.id.rg_order);
        viewPager = (ViewPager) findViewById(R.id.vp_order);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                radioGroup.check(TAB_IDS[position]);
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    RadioButton rb = (RadioButton) findViewById(TAB_IDS[i]);
                    rb.setTextColor(TAB_IDS[i] == checkedId ? Color.parseColor("#ff3097fd") : Color.parseColor("#ff333333"));
                    if (TAB_IDS[i] == checkedId) {
                        viewPager.setCurrentItem(i, false);
                    }
                }
            }
        });
        ((RadioButton) findViewById(R.id.rb_order_all)).setTextColor(Color.parseColor("#ff3097fd"));
    }
}
