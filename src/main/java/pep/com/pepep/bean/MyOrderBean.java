/*
 * Outer wrapper for an order list. result holds results, a list of the package's top-level
 * ResultsBean pending-order entries.
 */
package pep.com.pepep.bean;

import java.util.List;

/**
 * 订单列表（未使用的 MyAdapter）
 */
public class MyOrderBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ResultsBean> results;

        public List<ResultsBean> getResults() {
            return results;
        }
    }
}
