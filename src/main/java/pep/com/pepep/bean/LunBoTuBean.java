/*
 * Read-only carousel slide: image URL, link target and title. All three are strings that are null
 * when absent.
 */
package pep.com.pepep.bean;

/**
 * 轮播图（advert/find）
 */
public class LunBoTuBean {
    private String picUrl;
    private String picLinkUrl;
    private String picTitle;

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicLinkUrl() {
        return picLinkUrl;
    }

    public String getPicTitle() {
        return picTitle;
    }
}
