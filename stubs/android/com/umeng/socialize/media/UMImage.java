/*
 * Stand-in for the share SDK's image media (com.umeng.socialize.media.UMImage); sign-in/share services are
 * not rebuilt. Holds the image URL or bitmap and the two fields the app sets.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private final String image;
    private final Bitmap bitmap;

    public UMImage(Context context, String image) {
        this.image = image;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.image = null;
        this.bitmap = bitmap;
    }

    /** The image address as given, or null for a bitmap. */
    public String toUrl() {
        return image;
    }

    /** The bitmap as given, or null for an address. */
    public Bitmap asBitmap() {
        return bitmap;
    }
}
