/*
 * Stand-in for the share SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA); sign-in/share services
 * are not rebuilt. Only the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
