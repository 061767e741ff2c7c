/*
 * Custom video player view: it inflates its layout, hands the VideoView to a VideoPlayController,
 * and receives that controller's playback callbacks to refresh the play icon, center layout and
 * seek bar. It also owns the edge-panel ControlsController and wires the volume and seek bar
 * controllers to it. Portrait and landscape modes, entered through setPortrait and setLandscape
 * from the hosting activity, resize the video holder, swap the window fullscreen flags, and enable
 * or disable the panel auto-hide. Taps on the play, fullscreen and back buttons are dispatched in
 * onClick; any other tap on the view toggles the panels.
 */
package com.belvilor.videodemo.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvilor.videodemo.R;

public class VideoPlayView extends FrameLayout implements View.OnClickListener, VideoPlayController.PlaybackCallback {
    private View centerLayout;
    private VideoView videoView;
    private View topLayout;
    private View bottomLayout;
    private View leftLayout;
    private View rightLayout;
    private ImageButton playButton;
    private ImageButton fullscreenButton;
    private TextView titleText;
    private View backButton;

    private View videoHolder;
    private ControlsController controlsController;
    private VideoPlayController playerController;
    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    /**
     * True between setLandscape and setPortrait; picks the orientation to request next and the
     * fullscreen icon.
     */
    private boolean fullScreen = false;
    private VideoProgressController seekBarController;
    private boolean active = false;
    /**
     * Width-to-height ratio used for the portrait holder height.
     */
    private float videoScale = 16f / 9;

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_video_play, this);
        // The view must be created with an Activity context; any other context fails this cast.
        activity = (Activity) getContext();

        initViews();
    }

    private void initViews() {
        centerLayout = findViewById(R.id.center_layout);
        titleText = (TextView) findViewById(R.id.video_title_text);
        videoView = (VideoView) findViewById(R.id.video_view);
        playButton = (ImageButton) findViewById(R.id.player_btn_play);
        fullscreenButton = (ImageButton) findViewById(R.id.button_fullscreen);
        backButton = findViewById(R.id.video_back_btn);
        videoHolder = findViewById(R.id.video_holder);
        // Order matters: the screen size is needed by the portrait layout set in initPlayer,
        // controlsController by the volume and seek bar controllers, and playerController by the
        // seek bar controller.
        measureScreen();
        initControls();
        initVolume();
        initPlayer();
        initSeekBar();
        fullscreenButton.setVisibility(VISIBLE);

        backButton.setOnClickListener(this);
        // Taps on the view outside the buttons reach the final branch of onClick.
        setOnClickListener(this);
        playButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
    }

    private void initSeekBar() {
        seekBarController = new VideoProgressController(playerController, controlsController);
        SeekBar videoSeekBar = (SeekBar) findViewById(R.id.vod_video_seekbar);
        TextView progressTv = (TextView) findViewById(R.id.vod_video_progress_tv);
        TextView durationTv = (TextView) findViewById(R.id.vod_video_duration_tv);

        seekBarController.bind(videoSeekBar, progressTv, durationTv);
    }

    private void initPlayer() {
        videoView = (VideoView) findViewById(R.id.video_view);
        playerController = new VideoPlayController(videoView, this);
        setPortraitLayout();
    }

    @SuppressLint("NewApi")
    private void measureScreen() {
        Activity activity = (Activity) getContext();
        if (activity == null) return;

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // Measured once at construction; setLandscapeLayout swaps the two, so they are expected to
        // be the portrait dimensions.
        screenWidth = size.x;
        screenHeight = size.y;
    }

    private void initControls() {
        topLayout = findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        leftLayout = findViewById(R.id.left_layout);
        rightLayout = findViewById(R.id.right_layout);
        // The left panel starts gone; portrait mode later makes it invisible and landscape mode
        // makes it visible.
        leftLayout.setVisibility(GONE);

        controlsController = new ControlsController(activity);
        controlsController.attachViews(topLayout, bottomLayout, leftLayout, rightLayout);
        // Disabling right after attachViews cancels the hide it scheduled, so the panels stay as
        // they are in portrait.
        controlsController.setEnabled(false);
    }

    private void initVolume() {
        SeekBar volumeBar = (SeekBar) findViewById(R.id.vod_volume_seekbar);
        ImageView volumeIcon = (ImageView) findViewById(R.id.image_volume);

        VolumeController volumeController = new VolumeController(activity, controlsController);
        volumeController.bind(volumeBar, volumeIcon);
    }

    private void toggleOrientation() {
        // Only requests the orientation; the resulting configuration change reaches setPortrait or
        // setLandscape through the activity.
        activity.setRequestedOrientation(
                fullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void updateFullscreenIcon() {
        fullscreenButton.setImageResource(fullScreen ? R.drawable.fullscreen_exit : R.drawable.fullscreen);
    }

    private void clearFullscreenWindowFlags() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    private void setPortraitLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoHolder.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // With a 1080 pixel width and the default 16:9 ratio this gives 607 after truncation; a
        // ratio of zero makes the quotient infinite, and the int cast yields Integer.MAX_VALUE.
        params.height = (int) (screenWidth / videoScale);
        // A subject of zero clears the centering rule added by the landscape layout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        videoHolder.setLayoutParams(params);
    }

    private void setLandscapeLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoHolder.getLayoutParams();
        // Uses the portrait height as the width and the portrait width as the height, centered, to
        // fill the rotated screen.
        params.width = screenHeight;
        params.height = screenWidth;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoHolder.setLayoutParams(params);
    }

    private void updatePlayButton() {
        // Pause icon only while the state is PLAYING; every other state, including buffering,
        // shows the play icon.
        if (playerController.getPlayStatus().state == PlaybackState.PLAYING)
            playButton.setImageResource(R.drawable.video_btn_pause);
        else
            playButton.setImageResource(R.drawable.video_btn_play);
    }

    @Override
    public void onBufferEnd() {
        centerLayout.setVisibility(GONE);
        updatePlayButton();
    }

    @Override
    public void onBuffering(int percent) {
        centerLayout.setVisibility(VISIBLE);
        updatePlayButton();
    }

    public void setUrl(String playUrl) {
        playerController.loadUrl(playUrl);
    }

    @Override
    public void onPlaying() {
        // Refreshes the seek bar maximum each time playback starts.
        seekBarController.updateMax();
        centerLayout.setVisibility(GONE);
        updatePlayButton();
    }

    @Override
    public void onInfo(int what) {
        updatePlayButton();
    }

    @Override
    public void onPaused() {
        updatePlayButton();
    }

    @Override
    public void onProgress(int progress) {
        seekBarController.updateViews();
    }

    @Override
    public void onStopped() {
        updatePlayButton();
    }

    @Override
    public void onCompleted() {
        updatePlayButton();
        // Only a view marked active through setIsActive reloads, with an empty URL, after
        // completion.
        if (isActive()) {
            playerController.loadUrl("");
        }
    }

    @Override
    public void onError() {
        updatePlayButton();
    }

    public void setPortrait() {
        Log.d("VideoPlayView:", "onPortrait");

        this.fullScreen = false;
        clearFullscreenWindowFlags();
        setPortraitLayout();

        // Disabling re-shows any panels the auto-hide removed and cancels the pending hide; the
        // left panel is hidden only afterwards, so that re-show does not leave it visible.
        controlsController.setEnabled(false);
        leftLayout.setVisibility(INVISIBLE);
        updateFullscreenIcon();
    }

    public void setLandscape() {
        Log.d("VideoPlayView:", "onLandscape");

        fullScreen = true;
        leftLayout.setVisibility(VISIBLE);
        updateWindowFlags();

        // Enabling first matters: the hide below does nothing while the controller is disabled,
        // and here it makes the panels start hidden in landscape.
        controlsController.setEnabled(true);
        setLandscapeLayout();
        updateFullscreenIcon();
        controlsController.hide();
    }

    /**
     * Mirror of clearFullscreenWindowFlags: drops the forced non-fullscreen flag and sets
     * fullscreen.
     */
    public void updateWindowFlags() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void play() {
        playerController.resume();
    }

    public void pause() {
        playerController.pause();
    }

    public void stop() {
        playerController.stop();
    }

    /** Lets go of the player; the view plays nothing afterwards. */
    public void release() {
        playerController.release();
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_btn_play) {
            playerController.togglePlayback();
        } else if (v.getId() == R.id.button_fullscreen) {
            toggleOrientation();
        } else if (v.getId() == R.id.video_back_btn) {
            activity.finish();
        } else {
            // In portrait the controller is disabled, so these taps change nothing.
            controlsController.toggleVisibility();
        }
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Takes effect at the next portrait layout; the holder is not resized here.
     */
    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }
}
