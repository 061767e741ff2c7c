/*
 * Drives a VideoView and reports its events to one PlaybackCallback. loadUrl stores the address
 * and opens it. The view's completion, prepared, info and error events are routed back into this
 * object, and each updates the shared PlaybackState field before forwarding to the callback.
 * pause, resume, stop and togglePlayback act on the view and set the same field. Once onPrepared
 * starts it, a self-reposting task on the handler from ExtractorThread reports position every 200
 * ms until stopProgressUpdates or release removes it. Positions in and out are whole seconds,
 * while VideoView works in milliseconds.
 */
package com.belvilor.videodemo.video;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.VideoView;
import com.belvilor.videodemo.ExtractorThread;
import com.belvilor.videodemo.util.StringUtils;

/**
 * 视频播放控制器
 * 
 */
public class VideoPlayController
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener {
    /**
     * A non-static inner class, so each instance keeps a reference to its controller.
     * getPlayStatus fills it with times in whole seconds.
     */
    public class PlayStatus {
        public int           duration;
        public int           position;
        public String        url;
        // 播放状态
        public PlaybackState state;
    }

    /**
     * 事件回调接口
     */
    public interface PlaybackCallback {
        /**
         * 播放暂停
         */
        void onPaused();

        /**
         * 播放中
         */
        void onPlaying();

        /**
         * 停止回调
         */
        void onStopped();

        /**
         * 播放完成
         */
        void onCompleted();

        /**
         * 发生错误
         */
        void onError();

        /**
         * 事件信息
         */
        void onInfo(int what);

        /**
         * 缓冲中
         */
        void onBuffering(int percent);

        /**
         * 缓冲完成
         */
        void onBufferEnd();

        /**
         * 进度变化
         * 
         * @param seconds
         */
        void onProgress(int seconds);
    }

    /**
     * 播放状态
     */
    private PlaybackState state = PlaybackState.NONE;

    /**
     * url
     */
    private String url;

    /**
     * Every playback call goes through this view. release sets it to null.
     */
    private VideoView videoView;

    /**
     * 视频控制回调
     */
    private PlaybackCallback callback;

    /**
     * 用于定时刷新进度的Handler
     */
    private Handler progressHandler;

    /**
     * 进展任务
     */
    private Runnable progressTask = new Runnable() {
        // Each post starts a chain that reposts itself, so a second startProgressUpdates runs two
        // chains. removeCallbacks in stopProgressUpdates clears every pending post of this task.
        public void run() {
            if (null != videoView && callback != null) {
                // Integer division truncates, so 12999 ms is reported as 12 seconds.
                callback.onProgress(videoView.getCurrentPosition() / 1000);
            }
            if (null != progressHandler) {
                progressHandler.postDelayed(progressTask, 200);
            }
        }
    };

    /**
     * 构造函数
     */
    @SuppressLint("NewApi")
    public VideoPlayController(VideoView videoView, PlaybackCallback callback) {
        // Progress ticks run on this handler's thread, and stopProgressUpdates must remove them
        // from the same handler.
        this.progressHandler = ExtractorThread.getInstance().getMainHandler();
        this.callback = callback;
        this.videoView = videoView;
        // Registering this object for all four listeners is what lets onCompletion, onPrepared,
        // onInfo and onError see the view's player events.
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnPreparedListener(this);
        this.videoView.setOnInfoListener(this);
        this.videoView.setOnErrorListener(this);
    }

    /**
     * 打开uri
     */
    private void openUri() {

        // A blank url sets ERROR without touching the view or firing any callback.
        if (StringUtils.isBlank(this.url)) {
            this.state = PlaybackState.ERROR;
            return;
        }

        // The state becomes PREPARED before the player has actually prepared. onPrepared later
        // moves it to PLAYING, and stop counts PREPARED as active.
        this.state = PlaybackState.PREPARED;

        this.videoView.setKeepScreenOn(true);

        videoView.setVideoURI(Uri.parse(this.url));

        videoView.start();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Stops the progress ticks and drops references. getPlayStatus checks for the null view;
        // seekTo, pause, resume, togglePlayback and stop do not.
        stopProgressUpdates();
        this.callback = null;
        this.url = null;
        this.videoView = null;
    }

    /**
     * 跳转
     * 
     * @param position
     */
    public void seekTo(int position) {
        // The position is in seconds. Negative values are clamped, so seekTo(-3) goes to 0 ms and
        // seekTo(75) goes to 75000 ms.
        if (position < 0) {
            position = 0;
        }
        videoView.seekTo(position * 1000);
    }

    /**
     * 加载uri
     * 
     * @param url
     */
    public void loadUrl(String url) {
        Log.d("load:", String.valueOf(url));
        // The state is reset before opening, so openUri starts from NONE.
        this.state = PlaybackState.NONE;
        // On a blank argument this.url keeps its earlier value. openUri then reopens the previous
        // address, or sets ERROR if no address was ever loaded.
        if (StringUtils.isBlank(url)) {
            openUri();
        } else {
            this.url = url;
            openUri();
        }
    }

    /**
     * Returns true if the current state equals any argument. With no arguments it returns false.
     */
    public boolean isInState(PlaybackState... states) {
        boolean matched = false;
        for (PlaybackState cur : states) {
            if (cur == this.state) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * 暂停
     */
    public void pause() {
        Log.d("VideoPlayController", "pause");
        // The guard checks only the stored state. A second pause neither touches the view nor
        // calls onPaused again.
        if (isInState(PlaybackState.PAUSE)) {
            return;
        }

        videoView.pause();
        videoView.setKeepScreenOn(false);
        this.state = PlaybackState.PAUSE;
        if (null != this.callback) {
            callback.onPaused();
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        Log.d("VideoPlayController", "resume");
        // From any state other than PLAYING, including STOPPED and ERROR, this calls start and
        // sets PLAYING.
        if (isInState(PlaybackState.PLAYING)) {
            return;
        }

        videoView.start();

        this.state = PlaybackState.PLAYING;
        videoView.setKeepScreenOn(true);
        if (null != this.callback) {
            callback.onPlaying();
        }
    }

    /**
     * 切换播放
     * 
     * @return
     */
    public boolean togglePlayback() {
        boolean shouldPlay;
        // The choice rests on the view's own isPlaying, not on the stored state. The return value
        // is true when playback was resumed.
        if (videoView.isPlaying()) {
            pause();
            shouldPlay = false;
        } else {
            resume();
            shouldPlay = true;
        }
        return shouldPlay;
    }

    /**
     * 停止
     */
    public void stop() {
        Log.d("VideoPlayController", "stop");
        // In the active states the view is stopped, but the state is left as it is and onStopped
        // is not called. Otherwise NONE becomes STOPPED and onStopped is posted.
        if (isInState(PlaybackState.PREPARED, PlaybackState.PLAYING, PlaybackState.PAUSE)) {
            videoView.stopPlayback();
        } else {
            if (isInState(PlaybackState.NONE)) {
                this.state = PlaybackState.STOPPED;
            }
            // The callback is copied into a final local, so the posted task still calls it even if
            // release clears the field before the task runs.
            final PlaybackCallback posted = callback;
            if (posted != null) {
                ExtractorThread.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        posted.onStopped();
                    }
                });
            }
        }

        // This runs on both branches, so the screen lock is released whether or not the view was
        // stopped.
        videoView.setKeepScreenOn(false);
    }

    /**
     * 开始进展更新
     */
    public void startProgressUpdates() {
        if (null != progressHandler) {
            progressHandler.post(progressTask);
        }
    }

    /**
     * 停止进展更新
     */
    public void stopProgressUpdates() {
        if (null != progressHandler) {
            progressHandler.removeCallbacks(progressTask);
        }
    }

    /**
     * 获取状态
     * 
     * @return PlayStatus
     */
    public PlayStatus getPlayStatus() {
        // A new snapshot is built on each call. Without a view, position and duration stay 0,
        // while url and state are still copied.
        PlayStatus status = new PlayStatus();
        if (this.videoView != null) {
            status.position = videoView.getCurrentPosition() / 1000;
            status.duration = videoView.getDuration() / 1000;
        }
        status.url = this.url;
        status.state = state;
        return status;
    }

    /**
     * 播放完成时回调
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("VideoPlayController", "onCompletion");
        // Completion sets STOPPED, so a later resume restarts the view and stop takes its
        // non-active branch.
        this.state = PlaybackState.STOPPED;
        if (null != callback) {
            callback.onCompleted();
        }
    }

    /**
     * 播放失败时回调
     * 
     * @param mp
     * @param what
     * @param extra
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("VideoPlayController", "onError");
        this.state = PlaybackState.ERROR;
        if (null != callback) {
            callback.onError();
        }
        // Returning true marks the error as handled, so the player does not go on to call the
        // completion listener.
        return true;
    }

    /**
     * 播放发生信息时回调
     * 
     * @param what 值:
     * 
     * <pre>
     * MEDIA_INFO_BAD_INTERLEAVING
     * MEDIA_INFO_BUFFERING_END
     * MEDIA_INFO_BUFFERING_START
     * MEDIA_INFO_METADATA_UPDATE
     * MEDIA_INFO_NOT_SEEKABLE
     * MEDIA_INFO_SUBTITLE_TIMED_OUT
     * MEDIA_INFO_UNKNOWN
     * MEDIA_INFO_VIDEO_RENDERING_START
     * MEDIA_INFO_VIDEO_TRACK_LAGGING
     * </pre>
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d("VideoPlayController", "onInfo");
        if (null != callback) {

            // callback.onInfo still receives every code, including the two buffering ones.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // The buffer percentage is read once, when buffering starts. No further percentage
                // updates are sent.
                callback.onBuffering(videoView.getBufferPercentage());
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                callback.onBufferEnd();
            }

            callback.onInfo(what);
        }
        // Returns true whether or not a callback is set.
        return true;
    }

    /**
     * 播放准备
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("VideoPlayController", "onPrepared");
        // Progress ticks start only here, once the player is prepared. Each later prepare posts
        // another chain.
        this.startProgressUpdates();
        this.state = PlaybackState.PLAYING;
        if (null != callback) {
            callback.onPlaying();
        }
    }
}
