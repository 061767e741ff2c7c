/*
 * Player states; the play button shows pause only for PLAYING.
 */
package com.belvilor.videodemo.video;

public enum PlaybackState {
    NONE, PREPARED, PLAYING, PAUSE, STOPPED, ERROR
}
