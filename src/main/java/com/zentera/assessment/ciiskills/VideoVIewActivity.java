/*
 * Plays the video whose URI string arrives in the launching intent's "video" extra, inside a
 * VideoView with standard playback controls, starting as soon as the activity is created.
 */
package com.zentera.assessment.ciiskills;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zentera.assessment.R;

public class VideoVIewActivity extends AppCompatActivity {
    private VideoView videoView;
    private String video = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        video = getIntent().getStringExtra("video");
        videoView = (VideoView) findViewById(R.id.full_video);
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the VideoView places the playback bar over the video rather
        // than elsewhere in the window.
        mediaController.setAnchorView(videoView);
        Uri uri=Uri.parse(video);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.seekTo(1);
        videoView.setZOrderOnTop(true);
        videoView.requestFocus();
        videoView.start();
    }
}
