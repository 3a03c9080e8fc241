/*
 * Parsed by CouponListFragment through GsonUtils. couponAmount is an int that reads 0 when absent,
 * and both times stay unparsed strings.
 */
package pep.com.pepep.bean;

/**
 * 一张优惠券（coupon/find/pager）
 */
public class YouhuiquanBean {
    private int couponAmount;
    private String receiveTime;
    private String expTime;
    private String id;

    public int getCouponAmount() {
        return couponAmount;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getExpTime() {
        return expTime;
    }

    public String getId() {
        return id;
    }
}
