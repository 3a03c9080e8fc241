package pep.com.pepep.bean;

/**
 * 订单中的一件商品（order/get 的 glist、plist[0].pkgList，order/list 的 goodsList）
 */
public class DingDanGoodsBean {
    private String sku;
    private String goodsId;
    private String goodsType;
    private String coverImg;
    private String goodsName;
    private String goodsShortName;
    private String subject;
    private String gradeName;
    private String fileSize;
    private String isbn;
    private String amount;

    public String getSku() {
        return sku;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsShortName() {
        return goodsShortName;
    }

    public String getSubject() {
        return subject;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getAmount() {
        return amount;
    }
}
