/*
 * Replacement for the Banner library's image loader hook (com.youth.banner.loader.ImageLoader), which no
 * registry serves. Written from the app's calls: the app subclasses it and overrides displayImage.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads the image given by path (whatever was passed to Banner.setImages) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view a page of the banner shows its image in. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
