/*
 * Serves only as a namespace for the nested ResultsBean. The outer class has no fields, so entries
 * must be parsed directly into ShaiXuan.ResultsBean.
 */
package pep.com.pepep.bean;

/**
 * 筛选结果（goods/find/pager）
 */
public class ShaiXuan {

    /**
     * Static nested class, so it can be created without an outer instance. It carries both type
     * and goodsType as ints, each reading 0 when absent.
     */
    public static class ResultsBean {
        private String id;
        private int type;
        private int goodsType;
        private String goodsShortName;
        private String goodsName;
        private String subject;
        private String coverImg;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getGoodsType() {
            return goodsType;
        }

        public String getGoodsShortName() {
            return goodsShortName;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getSubject() {
            return subject;
        }

        public String getCoverImg() {
            return coverImg;
        }
    }
}
