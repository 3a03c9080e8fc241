/*
 * Read-only card data for one goods item in a mall or search list: id, goodsType, short name,
 * subject, grade and cover image. goodsType reads 0 when the data omits it.
 */
package pep.com.pepep.bean;

/**
 * 商城首页和搜索结果中的一件商品
 */
public class GoodsShaiXuanBean {
    private String id;
    private int goodsType;
    private String goodsShortName;
    private String subject;
    private String coverImg;
    private String gradeName;

    public String getId() {
        return id;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public String getGoodsShortName() {
        return goodsShortName;
    }

    public String getSubject() {
        return subject;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getGradeName() {
        return gradeName;
    }
}
