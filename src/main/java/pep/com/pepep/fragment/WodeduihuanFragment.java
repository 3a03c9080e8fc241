package pep.com.pepep.fragment;

/**
 * 我的兑换：用积分兑换到手、还未使用的优惠券
 */
public class WodeduihuanFragment extends CouponListFragment {

    @Override
    protected String getStatus() {
        return "0";
    }

    @Override
    protected int getType() {
        return 1;
    }
}
