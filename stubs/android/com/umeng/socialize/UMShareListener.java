/*
 * Stand-in for the share SDK's callback (com.umeng.socialize.UMShareListener); sign-in/share services are
 * not rebuilt. Written from the app's anonymous implementation.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
