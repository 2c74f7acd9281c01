/*
 * Robolectric tests of three viewer screens, each built from an Intent that carries the extra the
 * screen reads. ImageShowActivity loads a network picture and closes on a tap. VideoShowActivity
 * plays the clip it is given. ViewSampleImageActivity shows a bundled drawable chosen by a type
 * number. The second test long-presses the loaded picture to open a save dialog, then swaps the
 * cached copy for bytes that are not a picture, and checks that saving reports failure. Both tests
 * call StubBackend.ensureStarted() first and poll with TestSupport.waitUntil, because the picture
 * arrives asynchronously.
 */
package com.soltelio.faxinshe.showdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    /**
     * Builds an explicit Intent for screen against the Robolectric application; each test adds
     * that screen's extra before setup().
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void showsTheHelpPictureThePlaysTheClipAndTheSample() {
        StubBackend.ensureStarted();

        ImageShowActivity image = Robolectric.buildActivity(ImageShowActivity.class,
                intent(ImageShowActivity.class).putExtra("imgnetpath", "https://media.example/tb_collect.jpg")).setup().get();
        ImageView picture = image.findViewById(R.id.img_show);
        // The test polls until the view holds a BitmapDrawable, and the width check then rules out
        // an empty bitmap.
        TestSupport.waitUntil("the downloaded picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 0);
        // A plain tap on the loaded picture must finish the screen.
        picture.performClick();
        assertTrue(image.isFinishing());

        String clip = "https://media.example/tb_findgoods_video.mp4";
        VideoShowActivity video = Robolectric.buildActivity(VideoShowActivity.class,
                intent(VideoShowActivity.class).putExtra("netvideopath", clip)).setup().get();
        VideoView player = video.findViewById(R.id.video_show);
        // The shadow records the URI handed to the VideoView, so this proves the netvideopath
        // extra reaches the player unchanged and that playback started during setup().
        assertEquals(clip, shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());

        ViewSampleImageActivity sample = Robolectric.buildActivity(ViewSampleImageActivity.class,
                intent(ViewSampleImageActivity.class).putExtra("type", 2)).setup().get();
        ImageView samplePicture = sample.findViewById(R.id.img_show);
        assertEquals(R.drawable.eg_haopin, shadowOf(samplePicture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLongPressOffersToSaveWithoutClosingAndAnUnreadablePictureIsNotReportedSaved() throws Exception {
        StubBackend.ensureStarted();
        // Storage permissions are granted and external storage is reported mounted so that the
        // save attempt gets past those checks and can fail only on the picture itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "https://media.example/tb_chat.jpg";
        ImageShowActivity image = Robolectric.buildActivity(ImageShowActivity.class,
                intent(ImageShowActivity.class).putExtra("imgnetpath", url)).setup().get();
        ImageView picture = image.findViewById(R.id.img_show);
        TestSupport.waitUntil("the downloaded picture", () -> picture.getDrawable() instanceof BitmapDrawable);

        long down = SystemClock.uptimeMillis();
        // The down and up events share the point (5, 5) and the down time, so the view sees no
        // movement. Idling the main looper for twice the long-press timeout lets the long-press
        // callback run before the up event arrives.
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        picture.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press must not also count as the tap that closes the screen.
        assertFalse(image.isFinishing());
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(save.isShowing());

        // Replaces the disk-cached entry for url with bytes that are not a picture; the assertion
        // below expects the save to report failure for it rather than success.
        ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream("not a picture".getBytes()), null);
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存到相册失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
