/*
 * Read-only details of one goods item or package. The display text, cover image, size and download
 * count are strings, and the two prices are doubles. There are no setters or constructor, so
 * values arrive only through reflection keyed on the field names.
 */
package pep.com.pepep.bean;

/**
 * 商品或套餐详情（goods/get、pkg/get 的 result）
 */
public class GoodsListBean {
    private String id;
    private String sku;
    private String goodsName;
    private String goodsShortName;
    private String goodsCont;
    private String subject;
    private String gradeName;
    private String coverImg;
    private String fileSize;
    /**
     * downCount and fileSize are strings, so any counting or size arithmetic needs parsing first.
     */
    private String downCount;
    private int goodsType;
    /**
     * amount and discountAmount are separate doubles that both default to 0.0. An absent discount
     * therefore reads as zero rather than null.
     */
    private double amount;
    private double discountAmount;

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsShortName() {
        return goodsShortName;
    }

    public String getGoodsCont() {
        return goodsCont;
    }

    public String getSubject() {
        return subject;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getDownCount() {
        return downCount;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public double getAmount() {
        return amount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }
}
