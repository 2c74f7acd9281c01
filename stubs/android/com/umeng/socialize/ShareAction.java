/*
 * Stand-in for the share SDK's share panel (com.umeng.socialize.ShareAction); sign-in/share services are not
 * rebuilt. open() hands the media to Android's own share chooser (Intent.ACTION_SEND) and reports onStart,
 * then onResult (or onError when the picture can't be written or no app can receive it) to the callback.
 * An image address goes as text; a bitmap is written (in the image's compressFormat) under
 * getExternalCacheDir() and goes as a content: Uri of the app's FileProvider.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareAction {

    private static final String AUTHORITY = "com.soltelio.faxinshe.fileprovider";

    private final Activity activity;
    private UMImage image;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list == null ? new SHARE_MEDIA[0] : list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open() {
        SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : null;
        Intent send = new Intent(Intent.ACTION_SEND);
        if (callback != null) {
            callback.onStart(platform);
        }
        if (image != null && image.asBitmap() != null) {
            try {
                boolean png = image.compressFormat == Bitmap.CompressFormat.PNG;
                send.setType(png ? "image/png" : "image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, writePicture(image.asBitmap(), image.compressFormat, png ? ".png" : ".jpg"));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException | IllegalArgumentException e) {
                if (callback != null) {
                    callback.onError(platform, e);
                }
                return;
            }
        } else {
            // the app shares a remote image: hand its address to the chooser
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, image == null || image.toUrl() == null ? "" : image.toUrl());
        }
        try {
            activity.startActivity(Intent.createChooser(send, "分享到"));
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(platform, e);
            }
            return;
        }
        // onResult fires as soon as the chooser has started, before any app has shared anything,
        // and onCancel is never called. The share SDK calls onResult only once a platform confirms
        // the share.
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    private Uri writePicture(Bitmap bitmap, Bitmap.CompressFormat format, String suffix) throws IOException {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            throw new IOException("no external cache directory");
        }
        File file = new File(dir, "share_" + System.currentTimeMillis() + suffix);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("could not write " + file);
            }
        }
        return FileProvider.getUriForFile(activity, AUTHORITY, file);
    }
}
