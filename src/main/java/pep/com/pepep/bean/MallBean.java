/*
 * Nested mirror of a mall recommendation response. result holds a results list whose entries carry
 * only a subject string. Any level may be null if the data omits it.
 */
package pep.com.pepep.bean;

import java.util.List;

/**
 * 商城推荐（未使用的 RecyclerMallAdapter）
 */
public class MallBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ResultsBean> results;

        public List<ResultsBean> getResults() {
            return results;
        }

        public static class ResultsBean {
            private String subject;

            public String getSubject() {
                return subject;
            }
        }
    }
}
