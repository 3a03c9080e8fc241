package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served here. The share platforms the app lists. */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
