/*
 * Plays the video at the URL given in the "netvideopath" extra in a VideoView with standard
 * playback controls. When playback completes it shows a toast and closes.
 */
package com.soltelio.faxinshe.showdata;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;

public class VideoShowActivity extends BaseActivity {
    VideoView video_show;
    String netvideopath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);
        netvideopath = getIntent().getStringExtra("netvideopath");
        initview();
    }

    @Override
    public void findviewWithId() {
        video_show = findViewById(R.id.video_show);
    }

    @Override
    public void initListener() {

    }

    /**
     * Called when playback reaches the end; it shows the toast first and then finishes the
     * activity.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Toast.makeText(VideoShowActivity.this, "播放完成", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void initdata() {
        // Controls and the completion listener are attached before the URI is set and playback
        // starts.
        Uri uri = Uri.parse(netvideopath);
        //设置视频控制器
        video_show.setMediaController(new MediaController(VideoShowActivity.this));

        //播放完成回调
        video_show.setOnCompletionListener(new MyPlayerOnCompletionListener());

        //设置视频路径
        video_show.setVideoURI(uri);

        //开始播放视频
        video_show.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        }
    }

}
