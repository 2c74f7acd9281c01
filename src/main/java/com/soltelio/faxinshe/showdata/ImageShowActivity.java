/*
 * Shows a network image full screen, passed in the "imgnetpath" extra, and closes when the image
 * is tapped. Unless "forbidsave" is true, a long press starts a save. That save checks permissions
 * on API 23+, then looks up the image in ImageLoader's disk cache and asks for confirmation. It
 * then re-encodes the cached file as JPEG under DCIM, registers it with MediaStore and broadcasts
 * a media scan.
 */
package com.soltelio.faxinshe.showdata;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageShowActivity extends BaseActivity {
    String TAG = "ImageShowActivity";
    ImageView img_show;
    String imgnetpath = "";
    /**
     * When true, no long-click listener is attached, so saving cannot start.
     */
    boolean forbidsave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        imgnetpath = getIntent().getStringExtra("imgnetpath");
        forbidsave = getIntent().getBooleanExtra("forbidsave", false);
        initview();
    }

    @Override
    public void findviewWithId() {
        img_show = findViewById(R.id.img_show);
    }

    @Override
    public void initListener() {
        img_show.setOnClickListener(this);
        if (!forbidsave) {
            img_show.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPermissions();
                    } else {
                        savefiletophoto();
                    }
                    // Returning true consumes the long press, so the tap handler that finishes the
                    // activity does not also run.
                    return true;
                }
            });
        }
    }

    /**
     * Request code checked in onRequestPermissionsResult to recognise this request.
     */
    int REQUEST_PERMISSIONS = 100;

    private void requestPermissions() {
        // Both read and write storage must already be granted; otherwise both are requested
        // together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            savefiletophoto();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS);
        }
    }

    void savefiletophoto() {
        final ImageLoader mImageLoader = ImageLoader.getInstance();
        DiskCache diskCache = mImageLoader.getDiskCache();
        // The URL is the cache key, so only an image that displayImage has already cached is
        // found; a missing or empty file ends the save with no message.
        final File cachedFile = diskCache.get(imgnetpath);
        if (cachedFile.exists()) {
            long length = cachedFile.length();
            if (length > 0) {
                AlertDialog.Builder build = new AlertDialog.Builder(ImageShowActivity.this);
                build.setTitle("提示");
                build.setMessage("是否保存到相册?");
                build.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savefile(cachedFile);
                    }
                });
                build.setNegativeButton("取消", null);
                build.show();
            }
        }
    }

    void savefile(File file) {
        Log.e(TAG, "file  " + file);
        Log.e(TAG, "file  " + file.getAbsolutePath());
        Log.e(TAG, "file  " + file.getName());
        Bitmap bitmap = null;
        try {
            // decodeFile signals failure by returning null; that case is handled at the null check
            // below.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {

            showToast("保存到相册失败，请重试");

            e.printStackTrace();
        }

        // A random UUID name avoids clashing with existing gallery files.
        String bitName = UUID.randomUUID().toString() + ".png";
        String fileName = null;
        //系统相册目录
        if (Build.BRAND.equals("Xiaomi")) { // 小米手机
            fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/"
                    + bitName;
        } else {
            fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + bitName;
        }
        File file2 = new File(fileName);
        if (file2.exists()) {
            file2.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file2);
            if (bitmap != null) {
                // Re-encodes as JPEG at quality 90; the stream is closed only on this path.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    out.flush();
                    out.close();
                    // 把文件插入到系统图库
                    MediaStore.Images.Media.insertImage(getContentResolver(),
                            file2.getAbsolutePath(), bitName, null);
                } else {
                    showToast("保存到相册失败，请重试");
                    return;
                }
            } else {
                showToast("保存到相册失败，请重试");
                return;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("保存到相册失败，请重试");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            showToast("保存到相册失败，请重试");
            return;
        }
        // 通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName));
        sendBroadcast(scannerIntent);
        showToast("已保存到相册");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // Both results must be granted; a cancelled dialog gives an empty array and shows the
            // retry toast.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                savefiletophoto();
            } else {
                showToast("请重新授权");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initdata() {
        Log.e(TAG, "imgnetpath  " + imgnetpath);
        Log.e(TAG, "imgnetpath  " + imgnetpath);
        Log.e(TAG, "imgnetpath  " + imgnetpath);
        // Uses the same URL that savefiletophoto later looks up in the disk cache.
        ImageLoader.getInstance().displayImage(imgnetpath, img_show);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_show:
                finish();
                break;
        }
    }
}
