/*
 * Shows downloaded and deleted items as two fragments swapped inside one FrameLayout, chosen by a
 * two-button RadioGroup. onCreate passes this activity to GuestGoOutApplication.addActivity,
 * builds the views and the fragment list, and then sets the checked-change listener. Only after
 * that does it check rb00, so the first fragment is put in place.
 */
package pep.com.pepep.activity.wode;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import pep.com.pepep.GuestGoOutApplication;
import pep.com.pepep.R;
import pep.com.pepep.activity.BaseActivity;
import pep.com.pepep.fragment.DeletedFragment;
import pep.com.pepep.fragment.DownloadedFragment;

public class DownLoadActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton rb00, rb11;
    private RadioGroup rg;
    private Fragment downloadedFragment, deletedFragment;
    private ArrayList<Fragment> fragments;
    private FrameLayout fl_downliad;
    private int position;
    private ImageView bar_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);
        GuestGoOutApplication.addActivity(this);
        initViews();
        initView();
        // The listener has to be attached before rg.check. The check call fires onCheckedChanged,
        // and that is what puts fragment 0 into the frame. In the reverse order, the frame would
        // stay empty until the user taps a button.
        rg.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        rg.check(R.id.rb00);
    }

    private void initView() {
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnClickListener(this);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_back.setOnClickListener(this);
        rb00 = (RadioButton) findViewById(R.id.rb00);
        rb00.setOnClickListener(this);
        rb11 = (RadioButton) findViewById(R.id.rb11);
        rb11.setOnClickListener(this);
        fl_downliad = (FrameLayout) findViewById(R.id.fl_downliad);

         // List order fixes the indexes the listener uses: 0 is the downloaded fragment and 1 is
         // the deleted one.
         fragments = new ArrayList<>();
        downloadedFragment = new DownloadedFragment();
        deletedFragment = new DeletedFragment();
        fragments.add(downloadedFragment);
        fragments.add(deletedFragment);
    }

    /**选中哪个就更换哪个Fragment*/
    private void setFragment(int index) {
        // replace removes whatever fragment is in fl_downliad and adds the one at index. The same
        // two instances are reused on every switch. index must be 0 or 1, the only positions in
        // fragments.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fl_downliad,fragments.get(index));
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
        }

    }

    /**
     *  RadioGroup选中监听层
     */
        private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId){
                    case R.id.rb00:
                        position = 0;
                        break;
                    case R.id.rb11:
                        position = 1;
                        break;
                    default:
                        position = 0;
                        break;
                }
                setFragment(position);
            }
        }

}
