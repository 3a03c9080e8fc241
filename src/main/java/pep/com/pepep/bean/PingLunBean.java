/*
 * Read-only review entry: reviewer nickname, review text and creation time. The time is kept as an
 * unparsed string.
 */
package pep.com.pepep.bean;

/**
 * 一条评价（evaluation/find/pager）
 */
public class PingLunBean {
    private String nickName;
    private String evalCont;
    private String gmtCreate;

    public String getNickName() {
        return nickName;
    }

    public String getEvalCont() {
        return evalCont;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }
}
