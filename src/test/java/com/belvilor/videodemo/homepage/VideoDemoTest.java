package com.belvilor.videodemo.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvilor.videodemo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.ByteBuffer;

/** Video demo: the host starts homepage.MainActivity on a clip; play, pause, seek, volume, full screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoDemoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 3-second clip: one 16x16 H.264 sample a second, muxed into an MP4. */
    private Uri makeClip() throws Exception {
        File file = tmp.newFile("clip.mp4");
        MediaMuxer muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16));
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int second = 0; second < 3; second++) {
            info.set(0, 32, second * 1000000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(track, ByteBuffer.allocate(32), info);
        }
        muxer.stop();
        muxer.release();
        assertTrue(file.length() > 0);
        return Uri.fromFile(file);
    }

    @Test
    public void playsPausesSeeksSetsVolumeAndGoesFullScreen() throws Exception {
        Uri clip = makeClip();
        MainActivity demo = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("url", clip.toString()).putExtra("title", "示例")).setup().get();
        VideoView view = demo.findViewById(R.id.video_view);
        ShadowVideoView video = shadowOf(view);
        assertEquals(clip.toString(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("示例", ((TextView) demo.findViewById(R.id.video_title_text)).getText().toString());

        // the player has opened the clip
        video.setDuration(3000);
        video.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:03", ((TextView) demo.findViewById(R.id.vod_video_duration_tv)).getText().toString());

        demo.findViewById(R.id.player_btn_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        demo.findViewById(R.id.player_btn_play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // drag the progress bar to 2 s
        SeekBar progress = demo.findViewById(R.id.vod_video_seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(progress).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(progress);
        progress.setProgress(2);
        seek.onStopTrackingTouch(progress);
        assertEquals(2000, view.getCurrentPosition());
        assertEquals("00:02", ((TextView) demo.findViewById(R.id.vod_video_progress_tv)).getText().toString());

        AudioManager audio = (AudioManager) demo.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = demo.findViewById(R.id.vod_volume_seekbar);
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        demo.findViewById(R.id.image_volume).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        demo.findViewById(R.id.image_volume).performClick();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // full screen asks for landscape; the host turns the screen and reports it
        demo.findViewById(R.id.button_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, demo.getRequestedOrientation());
        Configuration turned = new Configuration(demo.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        demo.onConfigurationChanged(turned);
        int flags = demo.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        demo.findViewById(R.id.button_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, demo.getRequestedOrientation());
    }
}
