/*
 * Holds the key data for one media source as the player and the download flow pass it around: an
 * id, a password, an encode length, a download URL and an encoded private key. SourceUtil fills it
 * from a server reply or from config and stores it. EncryptedPlayer rebuilds one from a stored row
 * with only the id, password and length.
 */
package com.fi.peps.database;

public class SourceInfo {
    private String sourceId;
    private String password;
    /**
     * Set by SourceUtil to the encoded private half of an RsU key pair. saveSourceInfo stores it
     * as is and hashes it with the device id into the sign column. It stays null for rows built
     * with the short constructors.
     */
    private String prvKey;
    private int encodeLength;
    private String url;
    private String mdSign;

    public SourceInfo() {
    }

    public SourceInfo(String sourceId, String password, int encodeLength) {
        this.sourceId = sourceId;
        this.password = password;
        this.encodeLength = encodeLength;
    }

    public SourceInfo(String sourceId, String password, int encodeLength,String url) {
        this.sourceId = sourceId;
        this.password = password;
        this.encodeLength = encodeLength;
        this.url = url;
    }

    public int getEncodeLength() {
        return encodeLength;
    }

    public String getMdSign() {
        return mdSign;
    }

    public String getPassword() {
        return password;
    }

    public String getPrvKey() {
        return prvKey;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getUrl() {
        return url;
    }

    public void setEncodeLength(int encodeLength) {
        this.encodeLength = encodeLength;
    }

    public void setMdSign(String mdSign) {
        this.mdSign = mdSign;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrvKey(String prvKey) {
        this.prvKey = prvKey;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
