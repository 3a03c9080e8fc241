/*
 * Read-only user profile response. err_code sits at the top level and the profile fields sit
 * inside result. result is a separate object, so it is null when the response carries no result,
 * even if err_code is present.
 */
package pep.com.pepep.bean;

/**
 * user/get 的返回
 */
public class MyInfo {
    private String err_code;
    private ResultBean result;

    public String getErr_code() {
        return err_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String nickName;
        private String schoolName;
        private String gradeName;
        /**
         * sex is a plain string rather than an enum, so whatever code the response sends is passed
         * through unchanged.
         */
        private String sex;
        private String mobile;
        private String headImgUrl;

        public String getNickName() {
            return nickName;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getGradeName() {
            return gradeName;
        }

        public String getSex() {
            return sex;
        }

        public String getMobile() {
            return mobile;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }
    }
}
