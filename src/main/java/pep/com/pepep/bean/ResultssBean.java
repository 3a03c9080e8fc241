/*
 * Read-only entry of the full order list, with a payment status and a review flag. Its goods list
 * and package groups are shaped like those in ResultsBean but use different field types.
 */
package pep.com.pepep.bean;

import java.util.List;

/**
 * 全部订单（order/list，MerchantFragment）
 */
public class ResultssBean {
    /**
     * payStatus is an int that reads 0 when absent, so a missing value cannot be told apart from a
     * status of 0.
     */
    private int payStatus;
    private String id;
    private List<GoodsListBean> goodsList;
    private List<PkgListBeanX> pkgList;
    /**
     * actualPayAmount is a double here, unlike the string field of the same name in ResultsBean.
     */
    private double actualPayAmount;
    /**
     * iseval is kept as a string, so any check against it compares text.
     */
    private String iseval;
    private String orderId;

    public int getPayStatus() {
        return payStatus;
    }

    public String getId() {
        return id;
    }

    public List<GoodsListBean> getGoodsList() {
        return goodsList;
    }

    public List<PkgListBeanX> getPkgList() {
        return pkgList;
    }

    public double getActualPayAmount() {
        return actualPayAmount;
    }

    public String getIseval() {
        return iseval;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * This nested GoodsListBean has an int goodsType and no subject, unlike
     * ResultsBean.GoodsListBean with its string goodsType. The two classes are not
     * interchangeable.
     */
    public static class GoodsListBean {
        private int goodsType;
        private String coverImg;
        private String goodsName;
        private double amount;
        private String fileSize;

        public int getGoodsType() {
            return goodsType;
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

        public String getFileSize() {
            return fileSize;
        }
    }

    /**
     * Two-level nesting as in ResultsBean: each PkgListBeanX holds one pkgList of PkgListBean
     * items. Here those items lack a subject field.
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

            public String getFileSize() {
                return fileSize;
            }
        }
    }
}
