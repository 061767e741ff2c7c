package com.galranex.speex.recorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.Arrays;

/** Voice clips: the recorder reads the microphone (8 kHz 16-bit mono) without failing and shows its volume. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void micOff() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsTheMicrophoneIntoTheClip() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(size / 8); // a microphone gives 8 samples a millisecond
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(audioData, offset, offset + size, (short) 1000);
                return size;
            }
        });
        File clip = new File(tmp.getRoot(), "voice.spx");
        AudioRecorder recorder = new AudioRecorder(clip.getPath());
        Thread thread = new Thread(recorder);
        thread.start();
        recorder.setRecording(true);
        for (int i = 0; i < 500 && recorder.volume == 0; i++) {
            Thread.sleep(10); // until the recorder has read a frame (slow on a busy machine)
        }
        Thread.sleep(100);
        recorder.setRecording(false);
        thread.join(5000);
        assertFalse(recorder.isFailed());
        assertTrue(recorder.volume > 1);
    }

    @Test
    public void aMicrophoneThatGoesAwayFailsTheRecording() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        AudioRecorder recorder = new AudioRecorder(new File(tmp.getRoot(), "voice.spx").getPath());
        Thread thread = new Thread(recorder);
        thread.start();
        recorder.setRecording(true);
        thread.join(5000); // the finger is still on the button
        boolean ended = !thread.isAlive();
        recorder.setRecording(false);
        thread.join(5000);
        assertTrue(ended);
        assertTrue(recorder.isFailed());
    }
}
