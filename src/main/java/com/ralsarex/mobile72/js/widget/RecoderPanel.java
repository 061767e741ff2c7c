/*
 * Custom view for press-and-hold voice recording, driven by a four-value touch state: idle,
 * recording, recorded and playing. A press while idle starts the sound sensor on a new file name,
 * along with a thread that cycles an animation frame. The release measures the length, stops the
 * sensor, and either rejects the take or publishes its path in the static sendFilePath. In the
 * recorded state, a press on the play icon plays the file with MediaPlayer, and a release on the
 * reset icon deletes it. onDraw picks bitmaps by state and stores the hit rectangles that the
 * touch handler tests.
 */
package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.im.app.SoundMeter;
import com.ralsarex.mobile72.js.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class RecoderPanel extends View {
	private static final int POLL_INTERVAL = 0;

	/**
	 * Main-thread handler used to delay the sensor stop and the end of the short-take lockout.
	 */
	private Handler mHandler = new Handler();
	private SoundMeter mSensor;//声音传感器
	private File mTempFile;
	private long startVoiceT;// 开始录音的时间
	private long endVoiceT;// 结束录音的时间
	private float ddel_y1 = 0, ddel_y2 = 0;
	private Context context;
	/**
	 * Set after a take shorter than one second and cleared 1.5 s later; while it is true, a press
	 * in the idle state starts nothing.
	 */
	private boolean isShosrt = false;
	private int measureWidth = 0;
	private int measureHeight = 0;
	private int viewTouchState = 0; //0为未录音，1为正在录音，2为录音结束，3为正在播放
	private int voiceState = -1; //录音动画帧：0、1、2循环
	/**
	 * Loop flag of the animation thread; ACTION_UP clears it under the view's lock, and the thread
	 * reads it under the same lock before setting the recording state.
	 */
	private volatile boolean isRecord = true;
	private Thread recordthreading;
	private Bitmap recoderDown;
	private Bitmap leftVoiceDown;
	private Bitmap rightVoiceDown;
	private MediaPlayer mediaplayer;
	/**
	 * Full path built on press from FileUtil.PHOTO and the generated name; it becomes sendFilePath
	 * only when the take is accepted.
	 */
	private String voiceFilePath;
	/**
	 * Bounds of the play/stop icon and of the reset icon as last drawn; onDraw sets them in states
	 * 2 and 3, and the touch handler hit-tests against them.
	 */
	private Rect playRect;
	private Rect resetRect;
	private int screenDPI = 0;
	private String voiceName;// 录音名称
	/**
	 * Static, so every instance shares it; holds the accepted take's path and returns to empty on
	 * reset.
	 */
	public static String sendFilePath = "";//录音的缓存文件
	/**
	 * Recording length in whole seconds, truncated: 1999 ms gives 1.
	 */
	private int time;

	public RecoderPanel(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		context = _context;
		mSensor = new SoundMeter();
		DisplayMetrics dm = new DisplayMetrics();
		// densityDpi selects text size and offsets in onDraw; above 390 the larger text is used.
		screenDPI = context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * 取得录音文件
	 */
	public String getRecoderAudioFile() {
		// Returns the shared static path, so the value may come from another instance; it is empty
		// before any accepted take and after a reset.
		return sendFilePath;
	}

	
	/**
	 * Builds, but does not start, a new thread for each recording; the caller starts it. Every 250
	 * ms the thread advances voiceState through 0, 1, 2 and back to 0, then requests a redraw,
	 * until isRecord is cleared.
	 */
	private void createThread()
	{
	
		recordthreading = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (isRecord) {
					try {
						// The check sits inside the lock that ACTION_UP holds while clearing
						// isRecord, so after a release the thread cannot put the state back to 1
						// over the new idle or recorded state.
						synchronized (RecoderPanel.this) {
							if (isRecord) viewTouchState = 1;
						}
						voiceState = voiceState == 2 ? 0 : voiceState + 1;
						RecoderPanel.this.postInvalidate();
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	private void start(String name) {
		mSensor.start(name);
	}

	/**
	 * For a take under one second the sensor keeps running and is stopped 1000 ms later on the
	 * main thread; otherwise it stops at once.
	 */
	private void stop(int time) {
		if(time < 1)
		{
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mSensor.stop();
				}
			}, 1000);
		}
		else
		{
			mSensor.stop();
		}
			
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Without the external storage directory the event is not consumed, so this view receives
		// none of the rest of the gesture.
		if (!android.os.Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//如果不是录音的状态,去长录音
				if(viewTouchState == 0 && !isShosrt)
				{
					viewTouchState = 1;
					isRecord = true;
					createThread();
					recordthreading.start();
					startVoiceT = System.currentTimeMillis();
					Log.d("开始录音", "录音开始时间" + String.valueOf(startVoiceT));
					voiceName = FileUtil.getfilename() + ".mp4";
					voiceFilePath = FileUtil.PHOTO + File.separator + voiceName;
					try {
						// The sensor gets only the file name, while voiceFilePath holds the full
						// path that is later played and deleted.
						start(voiceName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if(viewTouchState == 2)//如果是录音结束状态
				{
					// Only a press strictly inside the last drawn play icon starts playback.
					if (event.getX() > playRect.left
							&& event.getX() < playRect.right
							&& event.getY() > playRect.top
							&& event.getY() < playRect.bottom) {
						
						viewTouchState = 3;
						RecoderPanel.this.postInvalidate();
						AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
						float cur = am.getStreamVolume(AudioManager.STREAM_MUSIC);
						float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						float volume = cur / max;
						
						// If any step from setDataSource to start throws, started stays false, and
						// the player is released with the state set back to recorded so the stop
						// icon is not left on screen.
						boolean started = false;
						try {
							mediaplayer = new MediaPlayer();
							mediaplayer.setOnCompletionListener(new mediaplayerComplete());
							mediaplayer.setDataSource(sendFilePath);
							mediaplayer.prepare();
							mediaplayer.start();
							started = true;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (!started) {
							mediaplayer.release();
							viewTouchState = 2;
							RecoderPanel.this.postInvalidate();
						}
						
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if(viewTouchState == 1)
				{
					endVoiceT = System.currentTimeMillis();
					// Example: 1500 ms gives time 1 and voicetime 2, which is accepted; 800 ms
					// gives time 0, too short; 60500 ms gives time 60 and voicetime 61, too long.
					// Accepted takes therefore last from 1 s to just under 60 s.
					time = (int) ((endVoiceT - startVoiceT) / 1000);
					stop(time);
					// Clearing isRecord under the lock ends the animation thread after its current
					// sleep and keeps it from setting state 1 again.
					synchronized (this) {
						isRecord = false;
					}
					Log.d("完成录音", String.valueOf(endVoiceT) + "-"
							+ String.valueOf(startVoiceT));
					int voicetime = (int) ((endVoiceT - startVoiceT) / 1000) + 1;
					Log.d("完成录音", "已经完成录音！录音时长:"+String.valueOf(time));
					// Rejected takes return to idle; only a too-short take sets the lockout that
					// the delayed runnable clears 1.5 s later.
					if(time < 1 || voicetime > 60)
					{
						if(voicetime > 60)
						{
							Toast.makeText(context, "录音超过1分钟", Toast.LENGTH_LONG).show();
						}
						else if(time < 1)
						{
							isShosrt = true;
							Toast.makeText(context, "录音时间太短,重录需等待几秒", Toast.LENGTH_LONG).show();
						}
						viewTouchState = 0;
						RecoderPanel.this.postInvalidate();
						mHandler.postDelayed(new Runnable() {
							public void run() {
								isShosrt = false;
							}
						}, 1500);
					}
					else
					{
						try {
							// On acceptance the path is published and the view switches to the
							// play and reset icons.
							if (voiceFilePath != null) {
								sendFilePath = voiceFilePath;
								if(viewTouchState == 1)
								{
									viewTouchState = 2;
									RecoderPanel.this.postInvalidate();
								}
							}
							else
							{
								viewTouchState = 0;
								RecoderPanel.this.postInvalidate();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else if(viewTouchState == 2)
				{
					// Reset acts on a release inside the reset icon: the file is deleted and the
					// shared path is cleared.
					if (event.getX() > resetRect.left
							&& event.getX() < resetRect.right
							&& event.getY() > resetRect.top
							&& event.getY() < resetRect.bottom) {
						
						File file = new File(sendFilePath);
						if (file.exists()) {
							file.delete();
						}
						viewTouchState = 0;
						RecoderPanel.this.postInvalidate();
						sendFilePath = "";
					}
				}
				break;
			}
		}
		// Returning true keeps the later events of the gesture, such as ACTION_UP, coming to this
		// view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		if (viewTouchState == 0) {
			Bitmap recoder = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.v3_voice);
			Bitmap recoderNormal = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.v3_recorder_normal);
			Bitmap leftVoiceNormal = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.leftvoice1);
			Bitmap rightVoiceNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.rightvoice1);
			drawBeforeTouchDown(recoderNormal, leftVoiceNormal, rightVoiceNormal, recoder, paint, canvas);
		}
		else if(viewTouchState == 1)
		{
			int leftVoice = 0;
			int rightVoice = 0;			
			Log.d("录音状态值", String.valueOf(voiceState));
			// voiceState 0, 1 and 2 map to the second, third and fourth side frames; the first
			// frames are the idle ones.
			if(voiceState == 0)
				{leftVoice = R.drawable.leftvoice2;rightVoice = R.drawable.rightvoice2;}
			else if(voiceState == 1)
				{leftVoice = R.drawable.leftvoice3;rightVoice = R.drawable.rightvoice3;}
			else if(voiceState == 2)
				{leftVoice = R.drawable.leftvoice4;rightVoice = R.drawable.rightvoice4;}
				
			Bitmap recoder = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.v3_voice);
			Bitmap recoderNormal = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.v3_recorder_down);
			Bitmap leftVoiceNormal = BitmapFactory.decodeResource(context
					.getResources(), leftVoice);
			Bitmap rightVoiceNormal = BitmapFactory.decodeResource(context.getResources(), rightVoice);
			drawBeforeTouchDown(recoderNormal, leftVoiceNormal, rightVoiceNormal, recoder, paint, canvas);
		}
		else if(viewTouchState == 2)
		{
			Bitmap recoderResetNormal = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.v3_recorder_normal);
			Bitmap playTools = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.v3_play);
			Bitmap reset = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.v3_reset);
			drawAfterTouchDown(recoderResetNormal, playTools, reset, paint, canvas);
			
		}
		else if(viewTouchState == 3)
		{
			Bitmap recoderResetNormal = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.v3_recorder_normal);
			Bitmap playTools = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.v3_stop);
			Bitmap reset = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.v3_reset);
			drawAfterTouchDown(recoderResetNormal, playTools, reset, paint, canvas);
		}
		
		// The caption is drawn in every state, 50 px above the bottom and shifted left of centre
		// by 120 px at high density or 100 px otherwise.
		String leftDesc = "长按开始录音";
		if (screenDPI > 390) {
			paint.setTextSize(50f);
			canvas.drawText(leftDesc, measureWidth / 2 - 120, measureHeight - 50, paint);
		} else {
			paint.setTextSize(30f);
			canvas.drawText(leftDesc, measureWidth / 2 - 100, measureHeight - 50, paint);
		}

	}

	/**
	 * Centres the main button. The left bitmap sits flush against the button's left edge and 10 px
	 * higher than centred, the right bitmap starts 10 px past its right edge, and the voice icon
	 * is drawn last, centred over the button.
	 */
	private void drawBeforeTouchDown(Bitmap recoderNormal, Bitmap leftVoiceNormal, Bitmap rightVoiceNormal, Bitmap voiceNormal, Paint paint, Canvas canvas)
	{
		int tempViewWidth = recoderNormal.getWidth();
		int tempViewHeight = recoderNormal.getHeight();
		int tempLeft = (measureWidth - tempViewWidth) / 2;
		int tempTop = (measureHeight - tempViewHeight) / 2;
		canvas.drawBitmap(recoderNormal, tempLeft, tempTop, paint);
		
		tempViewWidth = leftVoiceNormal.getWidth();
		tempViewHeight = leftVoiceNormal.getHeight();
		tempLeft -= tempViewWidth;
		tempTop = (measureHeight - tempViewHeight) / 2 - 10;
		canvas.drawBitmap(leftVoiceNormal, tempLeft, tempTop, paint);
		
		tempViewWidth = rightVoiceNormal.getWidth();
		tempViewHeight = rightVoiceNormal.getHeight();
		tempLeft = measureWidth / 2 + recoderNormal.getWidth() / 2 + 10;
		tempTop = (measureHeight - tempViewHeight) / 2;
		canvas.drawBitmap(rightVoiceNormal, tempLeft, tempTop, paint);
		
		tempViewWidth = voiceNormal.getWidth();
		tempViewHeight = voiceNormal.getHeight();
		tempLeft = (measureWidth - tempViewWidth) / 2;
		tempTop = (measureHeight - tempViewHeight) / 2;
		canvas.drawBitmap(voiceNormal, tempLeft, tempTop, paint);
	}
	/**
	 * Draws the centred background and play/stop icon, then the reset icon 20 px right of the
	 * background with bottoms aligned, and records both icon bounds for hit tests. Example: a
	 * 600-wide view with a 200-wide background puts the reset icon's left edge at 300 + 100 + 20 =
	 * 420.
	 */
	private void drawAfterTouchDown(Bitmap recoderResetNormal, Bitmap playTools, Bitmap reset, Paint paint, Canvas canvas)
	{
		int tempViewWidth = recoderResetNormal.getWidth();
		int tempViewHeight = recoderResetNormal.getHeight();
		int tempLeft = (measureWidth - tempViewWidth) / 2;
		int tempTop = (measureHeight - tempViewHeight) / 2;
		canvas.drawBitmap(recoderResetNormal, tempLeft, tempTop, paint);
		
		tempViewWidth = playTools.getWidth();
		tempViewHeight = playTools.getHeight();
		tempTop = (measureHeight - tempViewHeight) / 2;
		tempLeft = (measureWidth - tempViewWidth) / 2;
		canvas.drawBitmap(playTools, tempLeft, tempTop, paint);
		playRect = new Rect(tempLeft, tempTop, tempLeft + tempViewWidth,
				tempTop + tempViewHeight);
		
		tempViewWidth = reset.getWidth();
		tempViewHeight = reset.getHeight();
		tempTop = measureHeight / 2 + recoderResetNormal.getHeight() / 2 - tempViewHeight;
		tempLeft = measureWidth / 2 + recoderResetNormal.getWidth() / 2 + 20;
		canvas.drawBitmap(reset, tempLeft, tempTop, paint);
		resetRect = new Rect(tempLeft, tempTop, tempLeft + tempViewWidth,
				tempTop + tempViewHeight);
		
		// The label is placed near the reset icon's middle by a fixed offset per density, 12 px
		// below the centre line.
		String resetText = "重录";
		if (screenDPI > 390) {
			paint.setTextSize(50f);
			canvas.drawText(resetText, reset.getWidth() / 2 + tempLeft - 50,
					reset.getHeight() / 2 + tempTop + 12, paint);
		} else {
			paint.setTextSize(25f);
			canvas.drawText(resetText, reset.getWidth() / 2 + tempLeft - 23,
					reset.getHeight() / 2 + tempTop + 12, paint);
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super sets the view's own measured size; these fields only feed the drawing layout.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureWidth = measureWidth(widthMeasureSpec);
		measureHeight = measureHeight(heightMeasureSpec);
	}

	/**
	 * AT_MOST and EXACTLY return the spec size; UNSPECIFIED returns 0.
	 */
	private int measureWidth(int pWidthMeasureSpec) {
		int result = 0;
		int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
		int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
		switch (widthMode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			result = widthSize;
			break;
		}
		return result;
	}

	/**
	 * Same rule as for the width: the spec size for AT_MOST and EXACTLY, 0 for UNSPECIFIED.
	 */
	private int measureHeight(int pHeightMeasureSpec) {
		int result = 0;
		int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
		int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
		switch (heightMode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			result = heightSize;
			break;
		}
		return result;
	}
	/**
	 * Releases the player when playback ends and shows the recorded state again, so play can be
	 * pressed again.
	 */
	private class mediaplayerComplete implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp) {
			mediaplayer.release();
			viewTouchState = 2;
			RecoderPanel.this.postInvalidate();
		}		
	}
	
}
