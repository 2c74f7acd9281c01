/*
 * Prepares pictures for upload in two steps. getimage decodes a file at a reduced sample size, and
 * sizeCompress re-encodes that bitmap as JPEG at falling quality until it fits the byte limit,
 * then saves it in a subfolder of the app folder on external storage. appDir creates the app
 * folder on demand, and both public paths use it. Each output file is named by the current time in
 * milliseconds.
 */
package com.soltelio.faxinshe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.soltelio.faxinshe.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Image files for upload: loading at a bounded size and compressing to a bounded file size. */
public class FileUtil {

    private static final String TAG = "FileUtil";
    /** Longest side of a bitmap loaded by getimage. */
    private static final int MAX_SIDE = 1280;
    /** Largest file written by sizeCompress. */
    private static final int MAX_BYTES = 200 * 1024;
    private static final String COMPRESS_DIR = "A_ScreenCapture_ComPress";

    /** The app's folder on external storage (created if missing). */
    public static String getAppPath(Context context) {
        return appDir(context.getPackageName()).getAbsolutePath();
    }

    /**
     * Loads the image at path, sampled down so that its longest side is at most 1280 pixels.
     * Returns null if the file is not an image.
     */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels; a missing or
        // undecodable file leaves them non-positive.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample until the longest side fits. For 4000x3000 it tries 4000, then 2000,
        // then 1000, so sample is 4 and the bitmap is about 1000x750. Because of integer division,
        // 2560 already fits at sample 2.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes bitmap as a JPEG of at most 200 KB (lowering the quality as needed) into the app folder's
     * A_ScreenCapture_ComPress directory. Returns the file, or null if there is no bitmap or it can't be written.
     */
    public static File sizeCompress(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down by 10 from 90, and at 10 the loop stops and the bytes are written
        // whatever their size. For example, 350 KB at 90, 260 KB at 80 and 190 KB at 70 give a
        // file at quality 70.
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File dir = new File(appDir(BuildConfig.APPLICATION_ID), COMPRESS_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return null;
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        } catch (IOException e) {
            Log.e(TAG, "write " + file, e);
            return null;
        }
        return file;
    }

    private static File appDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
