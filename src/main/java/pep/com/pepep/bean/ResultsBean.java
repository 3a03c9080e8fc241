/*
 * Read-only pending-payment order holding a flat goods list, a list of package groups, the paid
 * amount and two ids. The nested classes follow the nesting of the data. PkgListBeanX wraps one
 * more pkgList, so reaching a single package item takes two list lookups.
 */
package pep.com.pepep.bean;

import java.util.List;

/**
 * 待支付订单（order/list，OrderFragment）
 */
public class ResultsBean {
    private List<GoodsListBean> goodsList;
    private List<PkgListBeanX> pkgList;
    /**
     * actualPayAmount is a string here while item amounts are doubles, so any sum across the two
     * needs parsing first.
     */
    private String actualPayAmount;
    private String id;
    private String orderId;

    public List<GoodsListBean> getGoodsList() {
        return goodsList;
    }

    public List<PkgListBeanX> getPkgList() {
        return pkgList;
    }

    public String getActualPayAmount() {
        return actualPayAmount;
    }

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public static class GoodsListBean {
        private String coverImg;
        private String goodsName;
        private double amount;
        /**
         * goodsType is a String in this nested class. That differs from the int goodsType of the
         * top-level bean.GoodsListBean, which shares the simple name but is a different type that
         * this name shadows inside ResultsBean.
         */
        private String goodsType;
        private String fileSize;

        public String getCoverImg() {
            return coverImg;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public double getAmount() {
            return amount;
        }

        public String getGoodsType() {
            return goodsType;
        }

        public String getFileSize() {
            return fileSize;
        }
    }

    /**
     * Each PkgListBeanX is one package group whose inner pkgList holds that package's items. For
     * example, order.getPkgList().get(0).getPkgList().get(1) is the second item of the first
     * package.
     */
    public static class PkgListBeanX {
        private List<PkgListBean> pkgList;

        public List<PkgListBean> getPkgList() {
            return pkgList;
        }

        public static class PkgListBean {
            private String coverImg;
            private String goodsName;
            private double amount;
            private String subject;
            private String fileSize;

            public String getCoverImg() {
                return coverImg;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public double getAmount() {
                return amount;
            }

            public String getSubject() {
                return subject;
            }

            public String getFileSize() {
                return fileSize;
            }
        }
    }
}
