/*
 * Read-only error code and description returned after feedback is saved. Both are strings and stay
 * null unless filled by reflection.
 */
package pep.com.pepep.bean;

/**
 * feedback/save 的返回
 */
public class FeedbackBean {
    private String err_code;
    private String err_desc;

    public String getErr_code() {
        return err_code;
    }

    public String getErr_desc() {
        return err_desc;
    }
}
