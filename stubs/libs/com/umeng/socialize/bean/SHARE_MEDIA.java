package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng share SDK's platforms (see ShareAction): the four the app shares to.
 */
public enum SHARE_MEDIA {
    /**
     * The SDK's enum has many more platforms than these four.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
