/*
 * Mutable record describing one recommended app: its link, logo, name, creator, creation time, id,
 * sort order and status. It is filled either all at once by the full constructor, or field by
 * field through setters after the no-argument constructor. Getters and setters read and write the
 * fields directly with no checks, so nulls and any int value pass through unchanged. toString
 * joins every field into one line of text.
 */
package pep.com.pepep.bean;

public class AppRecommend {

    private String appLinkUrl;
    private String appLogoImg;
    private String appName;
    private String createLoginName;
    private String createTime;
    private String id;
    private int sort;
    private int status;

    /**
     * Arguments follow field order, and the first six are all Strings, so swapping two of them
     * still compiles and silently stores values in the wrong fields.
     */
    public AppRecommend(String appLinkUrl, String appLogoImg, String appName, String createLoginName, String createTime, String id, int sort, int status) {
        this.appLinkUrl = appLinkUrl;
        this.appLogoImg = appLogoImg;
        this.appName = appName;
        this.createLoginName = createLoginName;
        this.createTime = createTime;
        this.id = id;
        this.sort = sort;
        this.status = status;
    }

    /**
     * Leaves every String null and both sort and status at 0 until setters fill them.
     */
    public AppRecommend() {
    }

    public String getAppLinkUrl() {
        return appLinkUrl;
    }

    public void setAppLinkUrl(String appLinkUrl) {
        this.appLinkUrl = appLinkUrl;
    }

    public String getAppLogoImg() {
        return appLogoImg;
    }

    public void setAppLogoImg(String appLogoImg) {
        this.appLogoImg = appLogoImg;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCreateLoginName() {
        return createLoginName;
    }

    public void setCreateLoginName(String createLoginName) {
        this.createLoginName = createLoginName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are not; a null String still gets
        // quotes, printing for example appName='null'.
        return "AppRecommend{" +
                "appLinkUrl='" + appLinkUrl + '\'' +
                ", appLogoImg='" + appLogoImg + '\'' +
                ", appName='" + appName + '\'' +
                ", createLoginName='" + createLoginName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", id='" + id + '\'' +
                ", sort=" + sort +
                ", status=" + status +
                '}';
    }
}
