/*
 * Replacement for the Banner library's click listener (com.youth.banner.listener.OnBannerListener), which no
 * registry serves. Written from the app's calls.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** A tap on the page at position (0-based, in the order of setImages). */
    void OnBannerClick(int position);
}
