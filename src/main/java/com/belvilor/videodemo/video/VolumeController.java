/*
 * Binds a SeekBar and a mute ImageView to the STREAM_MUSIC volume through AudioManager. The bar's
 * range is the stream maximum and its start value the current volume. Mute state is kept only as
 * the button's selected flag. Muting sets the stream to 0 but leaves the bar's progress alone, so
 * unmuting restores the bar's value. Touching the bar disables the shared controls, as
 * VideoProgressController does.
 */
package com.belvilor.videodemo.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * 音量控制
 * 
 * 
 */
public class VolumeController {
    protected ControlsController controls;
    private AudioManager        audioManager;

    private SeekBar             volumeBar;

    public VolumeController(Activity activity, ControlsController controls) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.controls = controls;
    }

    public void bind(final SeekBar volumeBar, final ImageView muteButton) {
        this.volumeBar = volumeBar;
        // The range runs from 0 to the stream maximum, so every bar value is a valid volume index.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean wasEnabled;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controls.setEnabled(wasEnabled);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                wasEnabled = controls.isEnabled();
                controls.setEnabled(false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any bar change, including setProgress, clears mute and sets the volume. Flag 0
                // sets it without showing the system volume UI.
                muteButton.setSelected(false);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

            }
        });

        muteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Toggles between 0 and the bar's current value. For example, with the bar at 7, a
                // mute sets 0 and an unmute sets 7 again.
                if (!muteButton.isSelected()) {
                    muteButton.setSelected(true);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    muteButton.setSelected(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, VolumeController.this.volumeBar.getProgress(),
                            0);
                }
            }
        });
    }
}
