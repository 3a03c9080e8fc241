/*
 * Body posted to the validateApp endpoint by getFileUrl: app id, device id and uuid. The
 * plain-text reply is compared with the caller's app key.
 */
package com.fi.peps.entity;

public class ValidateReqEntity {
    private String appId;
    private String uuid;
    private String devId;

    public ValidateReqEntity() {
    }

    public String getAppId() {
        return appId;
    }

    public String getDevId() {
        return devId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
