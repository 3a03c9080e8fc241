/*
 * Supplies CouponListFragment with its layout, a status of "0" and a type of 1. After the base
 * class inflates the view, it wires the iv_qushiyong image to open MainActivity with the extra id
 * set to "1".
 */
package pep.com.pepep.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import pep.com.pepep.R;
import pep.com.pepep.activity.MainActivity;

/**
 * Tab page of the usable coupons; while there are none its only action sends the user to
 * MainActivity.
 */
public class UsedFragment extends CouponListFragment {

    private RadioGroup rg_bottom_tag;
    private ImageView iv_icon;
    private ImageView iv_qushiyong;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run after super.onCreateView because it looks up iv_qushiyong in the view
        // the base class returns; if the layout lacked that id, findViewById would return null and
        // setOnClickListener would throw.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        return view;
    }

    @Override
    protected int getLayoutId() {
        // fragment_used is included there as the list's empty view
        return R.layout.fragment_coupon_used;
    }

    @Override
    protected String getStatus() {
        return "0";
    }

    @Override
    protected int getType() {
        return 1;
    }

    private void initView(View view) {
        iv_qushiyong = view.findViewById(R.id.iv_qushiyong);
        iv_qushiyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("id", "1");
                startActivity(intent);
            }
        });
    }

}
