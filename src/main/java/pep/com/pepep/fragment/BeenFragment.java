/*
 * Coupon list fixed to request status "1" and to draw its rows with adapter type 2.
 */
package pep.com.pepep.fragment;

/**
 * 已使用的优惠券
 */
public class BeenFragment extends CouponListFragment {

    @Override
    protected String getStatus() {
        return "1";
    }

    @Override
    protected int getType() {
        return 2;
    }
}
