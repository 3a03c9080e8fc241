/*
 * Request bean for a source lookup: activation code, device id, product sku, member id, order
 * number and a public key. SourceUtil.getFileUrl fills one from its arguments and sends the same
 * values as a JSON body.
 */
package com.fi.peps.entity;

public class SourceReqEntity {
    private String actcode;
    private String imei;
    private String sku;
    /**
     * Encoded public half of a key pair made fresh for each lookup. The password in the reply is
     * decrypted with the matching private half.
     */
    private String userPubKey;
    private String memId;
    private String orderNo;

    public SourceReqEntity() {
    }

    public String getActcode() {
        return actcode;
    }

    public String getImei() {
        return imei;
    }

    public String getMemId() {
        return memId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getSku() {
        return sku;
    }

    public String getUserPubKey() {
        return userPubKey;
    }

    public void setActcode(String actcode) {
        this.actcode = actcode;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setUserPubKey(String userPubKey) {
        this.userPubKey = userPubKey;
    }
}
