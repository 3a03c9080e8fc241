/*
 * Read-only cart row holding single-goods fields such as sku and goodsId alongside a goodsDetails
 * list of GoodsDetailsShoppingBean items. It also carries three double prices, amount,
 * discountAmount and pkgAmount, each defaulting to 0.0.
 */
package pep.com.pepep.bean;

import java.util.List;

/**
 * 购物车的一行（cart/find/pager）
 */
public class ResultShoppingBean {
    private String cartId;
    private int type;
    private String goodsId;
    private String sku;
    /**
     * goodsDetails is null, not empty, when the data has no such list, so iterate it only after a
     * null check.
     */
    private List<GoodsDetailsShoppingBean> goodsDetails;
    private double amount;
    private double discountAmount;
    private double pkgAmount;
    private int goodsType;
    private String coverImg;
    private String goodsName;
    private String goodsCont;

    public String getCartId() {
        return cartId;
    }

    public int getType() {
        return type;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getSku() {
        return sku;
    }

    public List<GoodsDetailsShoppingBean> getGoodsDetails() {
        return goodsDetails;
    }

    public double getAmount() {
        return amount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getPkgAmount() {
        return pkgAmount;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsCont() {
        return goodsCont;
    }
}
