/*
 * Read-only favorite entry. type and goodsType are strings here, unlike the int fields of the same
 * names in other beans, so any comparison against them is a text comparison.
 */
package pep.com.pepep.bean;

/**
 * 一条收藏（favorite/find/pager）
 */
public class ShouCangBean {
    private String id;
    private String type;
    private String goodsType;
    private String coverImg;
    private String goodsName;
    private String goodsCont;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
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

    public String getGoodsCont() {
        return goodsCont;
    }
}
