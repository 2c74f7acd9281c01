package com.soltelio.faxinshe.showdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void showsTheHelpPictureThePlaysTheClipAndTheSample() {
        StubBackend.ensureStarted();

        ImageShowActivity image = Robolectric.buildActivity(ImageShowActivity.class,
                intent(ImageShowActivity.class).putExtra("imgnetpath", "https://media.example/tb_collect.jpg")).setup().get();
        ImageView picture = image.findViewById(R.id.img_show);
        TestSupport.waitUntil("the downloaded picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 0);
        picture.performClick();
        assertTrue(image.isFinishing());

        String clip = "https://media.example/tb_findgoods_video.mp4";
        VideoShowActivity video = Robolectric.buildActivity(VideoShowActivity.class,
                intent(VideoShowActivity.class).putExtra("netvideopath", clip)).setup().get();
        VideoView player = video.findViewById(R.id.video_show);
        assertEquals(clip, shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());

        ViewSampleImageActivity sample = Robolectric.buildActivity(ViewSampleImageActivity.class,
                intent(ViewSampleImageActivity.class).putExtra("type", 2)).setup().get();
        ImageView samplePicture = sample.findViewById(R.id.img_show);
        assertEquals(R.drawable.eg_haopin, shadowOf(samplePicture.getDrawable()).getCreatedFromResId());
    }
}
