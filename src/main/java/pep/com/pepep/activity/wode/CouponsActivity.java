/*
 * Shows coupons on three swipeable pages (used, received, expired), kept in step with a
 * three-button RadioGroup. onCreate finds the views first and then builds the pager, because
 * initViewPager uses the viewPager and radioGroup fields. A swipe checks the matching button, and
 * a button check moves the pager, so each control follows the other. All three pages get the same
 * "fromcart" value from the launching Intent.
 */
package pep.com.pepep.activity.wode;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.fragment.BeenFragment;
import pep.com.pepep.fragment.FailureFragment;
import pep.com.pepep.fragment.UsedFragment;
import pep.com.pepep.util.LogUtil;

public class CouponsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private RadioButton rb_used, rb_been, rb_failure;//已使用,已领取,已失效
    private ImageView bar_back;
    private TextView bar_title;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private ArrayList<Fragment> couponsFragment;
    private String type;//Intent 传入的type

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        initViews();
        initView();
        initViewPager();
        initData();
    }

    private void initData() {

    }

    /**
     * Page order here is the contract for both listeners: index 0 is used, 1 is received and 2 is
     * expired. One Bundle object is given to all three fragments, so each sees the same "fromcart"
     * string, which is null if the caller set none.
     */
    private void initViewPager() {
        Fragment usedFragment = new UsedFragment();
        Fragment beenFragment = new BeenFragment();
        Fragment failureFragment = new FailureFragment();
        Bundle args = new Bundle();
        args.putString("fromcart", getIntent().getStringExtra("fromcart"));
        usedFragment.setArguments(args);
        beenFragment.setArguments(args);
        failureFragment.setArguments(args);
        couponsFragment = new ArrayList<>();
        couponsFragment.add(usedFragment);
        couponsFragment.add(beenFragment);
        couponsFragment.add(failureFragment);

        // The adapter takes the prebuilt fragment list, so the pager always has exactly three
        // pages.
        viewPager.setAdapter(new myCouponsFragmentPagerAdapter(getSupportFragmentManager(), couponsFragment));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        radioGroup.check(R.id.rb_used);
                        break;
                    case 1:
                        radioGroup.check(R.id.rb_been);
                        break;
                    case 2:
                        radioGroup.check(R.id.rb_failure);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView() {
        type = getIntent().getStringExtra("type");
        LogUtil.getInstance().error("type=" + type);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("优惠券");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        rb_used = (RadioButton) findViewById(R.id.rb_used);
        rb_been = (RadioButton) findViewById(R.id.rb_been);
        rb_failure = (RadioButton) findViewById(R.id.rb_failure);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_used:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_been:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.rb_failure:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }


    /**
     * getItem returns the fragment instances built in initViewPager by index rather than creating
     * new ones. FragmentPagerAdapter keeps the fragments it has added in the FragmentManager and
     * asks for an item only when none exists yet for that position.
     */
    private class myCouponsFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> lists;

        public myCouponsFragmentPagerAdapter(FragmentManager fmt, ArrayList<Fragment> list) {
            super(fmt);
            this.lists = list;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Fragment getItem(int position) {
            return lists.get(position);
        }
    }

}
