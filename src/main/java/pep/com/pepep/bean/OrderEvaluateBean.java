/*
 * Read-only order header. Its result carries the payment type, the amounts paid by code, by coupon
 * and in total, the actual paid amount, the order id, the creation time and the points given.
 */
package pep.com.pepep.bean;

/**
 * order/get 的返回（订单头）
 */
public class OrderEvaluateBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String payType;
        /**
         * Every amount is a string, so combining codePayAmount, couponPayAmount and
         * actualPayAmount needs parsing before any arithmetic. No relation between them is
         * enforced here.
         */
        private String codePayAmount;
        private String couponPayAmount;
        private String totalAmount;
        private String actualPayAmount;
        private String orderId;
        private String gmtCreate;
        private String giveScore;

        public String getPayType() {
            return payType;
        }

        public String getCodePayAmount() {
            return codePayAmount;
        }

        public String getCouponPayAmount() {
            return couponPayAmount;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getActualPayAmount() {
            return actualPayAmount;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getGmtCreate() {
            return gmtCreate;
        }

        public String getGiveScore() {
            return giveScore;
        }
    }
}
