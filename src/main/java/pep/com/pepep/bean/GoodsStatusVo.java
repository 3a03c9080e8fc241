/*
 * Read-only pair of activation code and order number from the code lookup. Either one is null when
 * absent.
 */
package pep.com.pepep.bean;

/**
 * goods/findActCode 的 result
 */
public class GoodsStatusVo {
    private String actCode;
    private String orderNo;

    public String getActCode() {
        return actCode;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
