/*
 * Shows a capture button over other apps and turns each tap into a saved screenshot. setResultData
 * must store the consent before a tap; without it, capture only logs. onCreate puts the service in
 * the foreground and then adds the button. A tap builds the MediaProjection once, hides the button
 * and mirrors the screen into an ImageReader. The first frame that arrives is saved as a PNG, the
 * capture objects are released, the button comes back and the path is broadcast inside this app.
 * onDestroy removes the button and stops the projection.
 */
package com.soltelio.faxinshe.screenshot;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The floating capture button: shown over the shopping app once the user has granted screen
 * capture; a tap captures the screen into a PNG file and sends Constant.CompleteScreenShotBroadcast
 * with its path in "filepath".
 */
public class FloatWindowsService extends Service {
    private static final String TAG = "FloatWindowsService";
    private static final String CHANNEL = "screen_capture";
    /**
     * Static, so the consent outlives any single service instance; it stays null until
     * setResultData is called.
     */
    private static Intent resultData;

    private WindowManager windowManager;
    private TextView floatButton;
    private MediaProjection mediaProjection;
    /**
     * Image callbacks are delivered on the main thread, so they can show the button again
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The screen-capture consent returned by MediaProjectionManager.createScreenCaptureIntent(). */
    public static void setResultData(Intent data) {
        resultData = data;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the projection is requested; from Android 10 on, a MediaProjection needs a
        // running foreground service of the media-projection type.
        startInForeground();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        floatButton = new TextView(this);
        floatButton.setText("截图");
        floatButton.setTextColor(Color.WHITE);
        floatButton.setBackgroundColor(0xCCE5281F);
        floatButton.setPadding(30, 30, 30, 30);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        // Uses TYPE_APPLICATION_OVERLAY from Android 8 on and TYPE_PHONE before that.
        // FLAG_NOT_FOCUSABLE sends key input to the app underneath while the button still takes
        // taps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(floatButton, params);
    }

    private void startInForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists changes nothing, so running this on every
            // onCreate is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "截图", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name)).setContentText("点击悬浮按钮截图").build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Both branches post the same notification id; only Android 10 and later take the
            // foreground service type.
            startForeground(998, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(998, notification);
        }
    }

    private void capture() {
        if (resultData == null) {
            Log.w(TAG, "no screen capture consent");
            return;
        }
        // Built on the first tap and reused afterwards, so the stored consent is turned into a
        // projection only once.
        if (mediaProjection == null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = manager.getMediaProjection(Activity.RESULT_OK, resultData);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // The RGBA_8888 buffer copies byte for byte into an ARGB_8888 Bitmap in save; at most 2
        // images are held at once.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // The button is hidden while the frame is captured.
        floatButton.setVisibility(View.GONE);
        final VirtualDisplay display = mediaProjection.createVirtualDisplay("screen-capture", width, height,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                Image image = r.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // The listener is removed after the first usable frame, so later frames from the
                // mirror are not saved again.
                r.setOnImageAvailableListener(null, null);
                // Saved before image.close(), because the pixel buffer belongs to the image.
                String path = save(image, width, height);
                image.close();
                display.release();
                reader.close();
                floatButton.setVisibility(View.VISIBLE);
                if (path != null) {
                    // setPackage limits delivery to receivers in this app; a failed save sends
                    // nothing.
                    sendBroadcast(new Intent(Constant.CompleteScreenShotBroadcast).putExtra("filepath", path)
                            .setPackage(getPackageName()));
                }
            }
        }, handler);
    }

    private String save(Image image, int width, int height) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // Rows can be wider than the picture. For example, width 1080 with pixelStride 4 needs
        // 4320 bytes, and a rowStride of 4352 leaves 32 bytes, or 8 pixels, of padding, so the
        // bitmap is made 1088 wide and then cropped back to 1080.
        int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        // The timestamp gives each capture its own file in the app's external cache directory.
        File file = new File(getExternalCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "screenshot not saved: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // The projection is stopped, but resultData stays set for the next instance.
        if (floatButton != null) {
            windowManager.removeView(floatButton);
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        super.onDestroy();
    }
}
