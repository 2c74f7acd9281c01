/*
 * Replaces two static methods of the gif library's GifViewUtils inside the Robolectric sandbox,
 * each reporting false so that no GIF is set.
 */
package com.soltelio.faxinshe;

import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow: gif-drawable's native library can't load in a host JVM, so GifImageView falls back
 * to a plain ImageView picture (registered in robolectric.properties).
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    /**
     * The signature must match the library method exactly for Robolectric to substitute it; the
     * arguments are ignored.
     */
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }

    @Implementation
    protected static boolean setGifImageUri(ImageView imageView, Uri uri) {
        return false;
    }
}
