package com.fentero.datepicker.wheelview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scrolling class
 */
public class WheelScroller {

	/**
	 * Scrolling listener interface
	 */
	public interface ScrollingListener {
		/**
		 * Scrolling callback called when scrolling is performed.
		 * 
		 * @param distance
		 *            the distance to scroll
		 */
		void onScroll(int distance);

		/**
		 * Starting callback called when scrolling is started
		 */
		void onStarted();

		/**
		 * Finishing callback called after justifying
		 */
		void onFinished();

		/**
		 * Justifying callback called to justify a view when scrolling is ended
		 */
		void onJustify();
	}

	// Messages
	/**
	 * Scrolling normal
	 */
	private final int MSG_SCROLL = 0;
	/**
	 * Justifying
	 */
	private final int MSG_JUSTIFY = 1;

	/** Context */
	private Context context;

	/** Scrolling listener */
	private ScrollingListener listener;

	private Scroller scroller;
	private int lastScrollY;
	private float lastTouchY;

	private GestureDetector gestureDetector;

	private boolean isScrolling;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param listener
	 *            the scrolling listener
	 */
	public WheelScroller(Context context, ScrollingListener listener) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press off, a finger held still does not turn into a long press and cut off
		// later scroll and fling events.
		gestureDetector.setIsLongpressEnabled(false);

		scroller = new Scroller(context);

		this.listener = listener;
		this.context = context;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// The fling starts at 0 with lastScrollY reset, so handler deltas are measured from
			// its origin. Velocity is negated because the handler reports lastScrollY - currY,
			// which makes deltas follow the finger as ACTION_MOVE does.
			lastScrollY = 0;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			sendMessage(MSG_SCROLL);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			// Drag movement is applied in onTouchEvent, so this only consumes the event.
			return true;
		}
	};

	/**
	 * Set the the specified scrolling interpolator
	 * 
	 * @param interpolator
	 *            the interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		// The running animation is stopped before the scroller is replaced, so the old instance is
		// not left mid-flight.
		scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}

	/**
	 * Scroll the wheel
	 * 
	 * @param distance
	 *            the scrolling distance
	 * @param time
	 *            the scrolling duration
	 */
	public void scroll(int distance, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		// A time of 0 means the default of 400 ms.
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
		sendMessage(MSG_SCROLL);
		notifyStarted();
	}

	// ------------------------------------------------------------

	/**
	 * Scroller handler
	 */
	private Handler handler = new Handler() {
		// Each message advances one step and reports the delta since the last step. The same
		// message is reposted until the scroller finishes. A finished scroll then justifies, and a
		// finished justify ends scrolling.
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;

			if (delta != 0) {
				listener.onScroll(delta);
			}
			// Less than one pixel left counts as done.
			if (Math.abs(currY - scroller.getFinalY()) < 1) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				handler.sendEmptyMessage(msg.what);
			} else if (msg.what == MSG_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};
	
	/**
	 * Send message to scroller
	 * 
	 * @param message
	 *            the message code to send
	 */
	private void sendMessage(int message) {
		// Both pending kinds are dropped so only one message loop runs at a time.
		handler.removeMessages(MSG_SCROLL);
		handler.removeMessages(MSG_JUSTIFY);
		handler.sendEmptyMessage(message);
	}

	/**
	 * Justify wheel
	 */
	private void justify() {
		listener.onJustify();
		sendMessage(MSG_JUSTIFY);
	}

	/**
	 * Starts scrolling
	 */
	private void notifyStarted() {
		if (!isScrolling) {
			isScrolling = true;
			listener.onStarted();
		}
	}

	/**
	 * onFinished fires once per started scroll, guarded by isScrolling.
	 */
	void finishScrolling() {
		if (isScrolling) {
			listener.onFinished();
			isScrolling = false;
		}
	}

	/**
	 * Stops scrolling
	 */
	public void stopScrolling() {
		scroller.forceFinished(true);
	}

	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		// A touch stops any animation and pending step so the finger takes over.
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			scroller.forceFinished(true);
			handler.removeMessages(MSG_SCROLL);
			handler.removeMessages(MSG_JUSTIFY);
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getY() - lastTouchY);
			if (distance != 0) {
				notifyStarted();
				listener.onScroll(distance);
				lastTouchY = event.getY();
			}
			break;
		}
		// An ACTION_UP that the detector did not consume (no fling) justifies at once. A fling
		// justifies when its own scroll ends.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}
}
