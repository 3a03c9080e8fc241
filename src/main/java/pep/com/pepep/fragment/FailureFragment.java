package pep.com.pepep.fragment;

/**
 * 已失效的优惠券
 */
public class FailureFragment extends CouponListFragment {

    @Override
    protected String getStatus() {
        return "2";
    }

    @Override
    protected int getType() {
        return 3;
    }
}
