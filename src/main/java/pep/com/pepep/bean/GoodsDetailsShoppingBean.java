/*
 * One goods item inside a cart package, read-only. amount is a double, so it reads 0.0 when absent
 * and carries binary rounding for prices.
 */
package pep.com.pepep.bean;

/**
 * 购物车中套餐的一件商品
 */
public class GoodsDetailsShoppingBean {
    private String id;
    private String coverImg;
    private String goodsName;
    private double amount;

    public String getId() {
        return id;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getAmount() {
        return amount;
    }
}
