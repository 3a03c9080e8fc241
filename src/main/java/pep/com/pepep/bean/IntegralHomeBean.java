/*
 * Three-level mirror of the points-mall response. The outer result object holds a results list,
 * and each entry describes one coupon that points can buy. JifenshangchengFragment parses it with
 * GsonUtils and checks every level for null before reading the list.
 */
package pep.com.pepep.bean;

import java.util.List;

/**
 * integral/index 的返回
 */
public class IntegralHomeBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ResultsBean> results;

        public List<ResultsBean> getResults() {
            return results;
        }

        /**
         * Every field here, score and couponAmount included, is a string, so comparing points or
         * amounts needs parsing first.
         */
        public static class ResultsBean {
            private String score;
            private String couponName;
            private String couponAmount;
            private String beginTime;
            private String expTime;
            private String id;

            public String getScore() {
                return score;
            }

            public String getCouponName() {
                return couponName;
            }

            public String getCouponAmount() {
                return couponAmount;
            }

            public String getBeginTime() {
                return beginTime;
            }

            public String getExpTime() {
                return expTime;
            }

            public String getId() {
                return id;
            }
        }
    }
}
