/*
 * Stand-in for the share SDK's image media (com.umeng.socialize.media.UMImage); sign-in/share services are
 * not rebuilt. Holds the image URL and the two fields the app sets.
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

    public UMImage(Context context, String image) {
        this.image = image;
    }

    /** The image address as given. */
    public String toUrl() {
        return image;
    }
}
