/*
 * Plays the video at the path passed in the launching intent, with standard media controls;
 * BaseActivity sets the layout before initData runs, so the VideoView can be found there.
 */
package com.elrovex.choosealbum;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elrovex.choosealbum.base.BaseActivity;

/**
 * 播放 "extra_data" 给出的视频
 */
public class VideoPreviewActivity extends BaseActivity {

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_video_preview;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        VideoView vvVideo = findViewById(R.id.vv_video);
        vvVideo.setMediaController(new MediaController(this));
        vvVideo.setVideoPath(getIntent().getStringExtra("extra_data"));
        vvVideo.start();
    }
}
