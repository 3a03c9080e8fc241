/*
 * Mutable record of one downloaded-goods row that can travel between screens as a Serializable
 * extra. Every field has a plain setter, and none of the accessors validate or convert anything.
 * Null and empty strings are stored and returned unchanged.
 */
package pep.com.pepep.bean;

import java.io.Serializable;

/**
 * 本地 goodsInfo 表的一行（Serializable，经 Intent 传递）
 */
public class DowmLoadGoodBean implements Serializable {
    private String goodsName;
    private String goodsId;
    private String goodsImg;
    private String goodsDown;
    private String goodsShortName;
    private String goodsSku;
    private String goodsFilePath;
    private String downLoadName;
    private String downLoadUrl;
    private String subject;
    /**
     * fileSize and downloadStatus are strings, so any numeric size or status code is held as text
     * and must be parsed by whoever reads it.
     */
    private String fileSize;
    private String downloadStatus;
    /**
     * goodsType is the only primitive field. It reads 0 when never set, while every String field
     * reads null.
     */
    private int goodsType;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getGoodsDown() {
        return goodsDown;
    }

    public void setGoodsDown(String goodsDown) {
        this.goodsDown = goodsDown;
    }

    public String getGoodsShortName() {
        return goodsShortName;
    }

    public void setGoodsShortName(String goodsShortName) {
        this.goodsShortName = goodsShortName;
    }

    public String getGoodsSku() {
        return goodsSku;
    }

    public void setGoodsSku(String goodsSku) {
        this.goodsSku = goodsSku;
    }

    public String getGoodsFilePath() {
        return goodsFilePath;
    }

    public void setGoodsFilePath(String goodsFilePath) {
        this.goodsFilePath = goodsFilePath;
    }

    public void setDownLoadName(String downLoadName) {
        this.downLoadName = downLoadName;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }
}
