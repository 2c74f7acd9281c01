/*
 * Replacement for the TakePhoto library's implementation (com.jph.takephoto.app.TakePhotoImpl), which no
 * registry serves. Written from the app's calls: gallery pick (ACTION_PICK, falling back to
 * ACTION_GET_CONTENT), camera capture into the caller's file through the app's FileProvider
 * (authority <package>.fileprovider), optional compression (longest side down to maxPixel, JPEG re-encoded
 * until it is at most maxSize bytes), and the result handed to the TakeResultListener on the calling thread.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    private static final String TAG = "TakePhotoImpl";
    /** Request codes of the two pick screens (16 bits, as FragmentActivity requires). */
    public static final int REQUEST_PICK_PICTURE = 0x3A01;
    public static final int REQUEST_CAPTURE = 0x3A02;
    private static final String KEY_CAPTURE_PATH = "takephoto.capturePath";
    private static final String KEY_CAPTURE_URI = "takephoto.captureUri";

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    /** The file a running capture writes into, or null if the caller gave a non-file Uri. */
    private String capturePath;
    /** The Uri a running capture writes into when it is not a file (then the result is copied from it). */
    private Uri captureUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString(KEY_CAPTURE_PATH);
            captureUri = savedInstanceState.getParcelable(KEY_CAPTURE_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_CAPTURE_PATH, capturePath);
        outState.putParcelable(KEY_CAPTURE_URI, captureUri);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // compression runs synchronously inside onActivityResult, so there is no dialog to show
        compressConfig = config;
    }

    @Override
    public void onPickFromGallery() {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(pick, REQUEST_PICK_PICTURE);
        } catch (ActivityNotFoundException e) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            content.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                activity.startActivityForResult(content, REQUEST_PICK_PICTURE);
            } catch (ActivityNotFoundException e2) {
                listener.takeFail(TResult.of(TImage.of(null)), "没有找到相册");
            }
        }
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        Uri output;
        try {
            if ("file".equals(outPutUri.getScheme())) {
                File file = new File(outPutUri.getPath());
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                capturePath = file.getAbsolutePath();
                captureUri = null;
            } else {
                output = outPutUri;
                capturePath = null;
                captureUri = outPutUri;
            }
        } catch (RuntimeException e) {
            // no FileProvider for this authority, or the file lies outside its paths
            Log.e(TAG, "capture uri", e);
            listener.takeFail(TResult.of(TImage.of(null)), "无法创建照片文件");
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | SecurityException e) {
            listener.takeFail(TResult.of(TImage.of(null)), "没有找到相机");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_PICTURE && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeFail(TResult.of(TImage.of(null)), "没有获取到图片");
            return;
        }
        String path;
        try {
            if (requestCode == REQUEST_PICK_PICTURE) {
                Uri picked = data == null ? null : data.getData();
                if (picked == null) {
                    listener.takeFail(TResult.of(TImage.of(null)), "没有获取到图片");
                    return;
                }
                path = copyToCache(picked);
            } else if (capturePath != null) {
                path = capturePath;
            } else if (captureUri != null) {
                path = copyToCache(captureUri);
            } else {
                path = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "read picked image", e);
            listener.takeFail(TResult.of(TImage.of(null)), "读取图片失败");
            return;
        }
        if (path == null || !new File(path).isFile() || new File(path).length() == 0) {
            listener.takeFail(TResult.of(TImage.of(path)), "没有获取到图片");
            return;
        }
        TImage image = TImage.of(path);
        if (compressConfig != null) {
            String compressed = compress(path, compressConfig);
            if (compressed == null) {
                listener.takeFail(TResult.of(image), "图片压缩失败");
                return;
            }
            image.setCompressPath(compressed);
        }
        listener.takeSuccess(TResult.of(image));
    }

    private File workDir() {
        File base = activity.getExternalCacheDir();
        if (base == null) {
            base = activity.getCacheDir();
        }
        File dir = new File(base, "takephoto");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Copies the content behind uri into a file of the app's cache and returns its path. */
    private String copyToCache(Uri uri) throws IOException {
        String ext = null;
        String type = activity.getContentResolver().getType(uri);
        if (type != null) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        if (ext == null && uri.getLastPathSegment() != null) {
            String name = uri.getLastPathSegment();
            int dot = name.lastIndexOf('.');
            ext = dot >= 0 ? name.substring(dot + 1) : null;
        }
        if (ext == null || ext.isEmpty()) {
            ext = "jpg";
        }
        File out = new File(workDir(), System.currentTimeMillis() + "." + ext);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
        return out.getAbsolutePath();
    }

    /** Writes a compressed JPEG copy of the image at path; returns its path, or null if it can't be decoded. */
    private String compress(String path, CompressConfig config) {
        int maxPixel = config.getMaxPixel();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (maxPixel > 0) {
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxPixel) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longest > maxPixel) {
            float scale = (float) maxPixel / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int degrees = exifRotation(path);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        int maxSize = config.getMaxSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        while (true) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (maxSize <= 0 || out.size() <= maxSize) {
                break;
            }
            if (quality > 10) {
                quality -= 10;
            } else if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > 100) {
                // the lowest quality is still too large: shrink the picture and try again
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 4 / 5),
                        Math.max(1, bitmap.getHeight() * 4 / 5), true);
                quality = 60;
            } else {
                break;
            }
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        File target = new File(workDir(), "compress_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(target)) {
            out.writeTo(fos);
        } catch (IOException e) {
            Log.e(TAG, "write compressed image", e);
            return null;
        }
        return target.getAbsolutePath();
    }

    private static int exifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
