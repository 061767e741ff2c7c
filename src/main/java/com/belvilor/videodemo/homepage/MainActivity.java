/*
 * Screen that hosts one VideoPlayView: it passes the intent's "url" and "title" extras to the view
 * and forwards each configuration change to the view's portrait or landscape mode.
 */
package com.belvilor.videodemo.homepage;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belvilor.videodemo.R;
import com.belvilor.videodemo.video.VideoPlayView;

public class MainActivity extends Activity {
    private VideoPlayView playView;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than portrait, including an undefined one, switches the view to
        // landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            playView.setPortrait();
        } else {
            playView.setLandscape();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_main);
        playView = (VideoPlayView) findViewById(R.id.view_video_play_webview);

        // A missing extra gives null for either value.
        String playUrl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        playView.setUrl(playUrl);
        playView.setTitle(title);
    }
}
