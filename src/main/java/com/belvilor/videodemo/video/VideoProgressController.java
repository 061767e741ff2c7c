/*
 * Keeps a SeekBar and two time labels in step with a VideoPlayController, all in whole seconds.
 * bind must run before updateMax or updateViews, since both write to the bound views. While the
 * user drags the bar, the dragging flag makes updateViews do nothing, the shared controls are
 * disabled and the player's progress ticks are stopped. On release the player seeks to the bar's
 * value and both are restored.
 */
package com.belvilor.videodemo.video;

import android.widget.SeekBar;
import android.widget.TextView;
import com.belvilor.videodemo.util.TimeFormatter;

public class VideoProgressController {

    private TextView        currentText;
    private SeekBar         seekBar;
    private TextView        totalText;

    private VideoPlayController    player;
    private ControlsController controls;
    private boolean         dragging = false;

    public VideoProgressController(VideoPlayController player, ControlsController controls) {
        this.player = player;
        this.controls = controls;
    }

    public void updateMax() {
        // The bar's range is the duration in seconds, the same unit seekTo expects, so bar values
        // can be passed straight to the player.
        seekBar.setMax(player.getPlayStatus().duration);
        updateViews();
      
    }

    public void bind(SeekBar seekBar, final TextView currentText, TextView totalText) {
        this.seekBar = seekBar;
        this.currentText = currentText;
        this.totalText = totalText;
        updateViews();
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether the controls were enabled before the drag, so the drag restores
            // that value rather than forcing them on.
            boolean wasEnabled;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for programmatic setProgress calls too, so the label follows both
                // drags and the updates from updateViews.
                VideoProgressController.this.currentText.setText(TimeFormatter.formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                wasEnabled = controls.isEnabled();
                controls.setEnabled(false);
                VideoProgressController.this.player.stopProgressUpdates();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pos = seekBar.getProgress();
                // Ticks restart before the seek and dragging is cleared afterwards, so the thumb
                // then follows the player again.
                VideoProgressController.this.player.startProgressUpdates();
                VideoProgressController.this.player.seekTo(pos);

                controls.setEnabled(wasEnabled);
                dragging = false;

            }
        });
    }

    public void updateViews() {
        // Skipping updates during a drag keeps the player's position from pulling the thumb away
        // from the user's finger.
        if (!dragging) {
            VideoPlayController.PlayStatus status = player.getPlayStatus();
            currentText.setText(TimeFormatter.formatTime(status.position));
            totalText.setText(TimeFormatter.formatTime(status.duration));
            seekBar.setProgress(status.position);
        }
    }
}
