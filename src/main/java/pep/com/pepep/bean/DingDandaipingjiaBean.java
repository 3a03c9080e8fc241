/*
 * Read-only record of one goods item or package waiting to be reviewed. It has no setters and no
 * constructor, so its private fields can only be filled by reflection. Each field name must
 * therefore match the key in the incoming data.
 */
package pep.com.pepep.bean;

/**
 * 待评价的一件商品或套餐（order/evallist）
 */
public class DingDandaipingjiaBean {
    private int goodsType;
    private String coverImg;
    private String goodsName;
    private String goodsDesc;
    private int type;
    private String goodsId;
    private String pkgId;

    public int getGoodsType() {
        return goodsType;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public int getType() {
        return type;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getPkgId() {
        return pkgId;
    }
}
