/*
 * Read-only item of an order awaiting review. iseval, amount and fileSize are all strings, so a
 * review-state check compares text and the amount needs parsing before any arithmetic.
 */
package pep.com.pepep.bean;

/**
 * 订单中待评价的一件商品（order/toeval）
 */
public class TooutResultBean {
    private String iseval;
    private String coverImg;
    private String goodsName;
    private String amount;
    private String subject;
    private String fileSize;
    private String goodsId;

    public String getIseval() {
        return iseval;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getAmount() {
        return amount;
    }

    public String getSubject() {
        return subject;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getGoodsId() {
        return goodsId;
    }
}
