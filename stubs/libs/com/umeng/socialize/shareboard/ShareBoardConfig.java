package com.umeng.socialize.shareboard;

/** Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served here. Settings of the share board. */
public class ShareBoardConfig {
    private String titleText;

    public ShareBoardConfig() {
    }

    public ShareBoardConfig setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }
}
