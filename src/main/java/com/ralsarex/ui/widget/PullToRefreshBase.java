package com.ralsarex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrollable view (made by the subclass) between a header and a footer label that sit
 * just outside the visible area. Pulling down at the top of the content (or, in Mode.BOTH, up at
 * its end) drags the label into view; letting go once it is fully shown starts a refresh, which
 * the app ends with onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** No pulling. */
		DISABLED,
		/** Pull down at the top only. */
		PULL_FROM_START,
		/** Pull down at the top and up at the end. */
		BOTH
	}

	/** Told about a refresh from either end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told separately about a pull from the top and a pull from the end. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int labelHeight;
	private final int touchSlop;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private int state = STATE_RESET;
	private boolean beingDragged;
	private boolean pullFromStart;
	private float initialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		labelHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headerView = createLabel(context);
		footerView = createLabel(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, labelHeight));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, labelHeight));
		// The negative padding places header and footer just outside the view's bounds.
		setPadding(0, -labelHeight, 0, -labelHeight);
		updateLabels();
	}

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.GRAY);
		return label;
	}

	/** Makes the wrapped view; called once from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its very top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the wrapped view shows its very end, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** True while the header is pulled into view or refreshing (a pull from the top). */
	public boolean isHeaderShown() {
		return state != STATE_RESET && pullFromStart;
	}

	/** True while the footer is pulled into view or loading (a pull from the end). */
	public boolean isFooterShown() {
		return state != STATE_RESET && !pullFromStart;
	}

	/** Ends a refresh (or a pull) and hides the labels again. */
	public void onRefreshComplete() {
		state = STATE_RESET;
		beingDragged = false;
		scrollTo(0, 0);
		updateLabels();
	}

	private void updateLabels() {
		switch (state) {
		case STATE_RELEASE:
			headerView.setText("松开刷新");
			footerView.setText("松开加载更多");
			break;
		case STATE_REFRESHING:
			headerView.setText("正在刷新...");
			footerView.setText("正在加载...");
			break;
		default:
			headerView.setText("下拉刷新");
			footerView.setText("上拉加载更多");
			break;
		}
	}

	/** Starts a drag when the finger has moved past the touch slop toward a ready end. */
	private boolean checkStartDrag(float y) {
		float dy = y - initialY;
		if (dy > touchSlop && isReadyForPullStart()) {
			pullFromStart = true;
			beingDragged = true;
		} else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
			pullFromStart = false;
			beingDragged = true;
		}
		return beingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				checkStartDrag(ev.getY());
			}
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (beingDragged || checkStartDrag(ev.getY())) {
				pull(ev.getY() - initialY);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				if (state == STATE_RELEASE) {
					startRefresh();
				} else {
					onRefreshComplete();
				}
				return true;
			}
			break;
		}
		return false;
	}

	/** Moves the content by half the finger's travel, toward the end the pull started from. */
	private void pull(float dy) {
		int distance = Math.round(dy / 2);
		distance = pullFromStart ? Math.max(distance, 0) : Math.min(distance, 0);
		scrollTo(0, -distance);
		int newState = Math.abs(distance) >= labelHeight ? STATE_RELEASE : STATE_PULL;
		if (newState != state) {
			state = newState;
			updateLabels();
		}
	}

	private void startRefresh() {
		state = STATE_REFRESHING;
		updateLabels();
		scrollTo(0, pullFromStart ? -labelHeight : labelHeight);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (pullFromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
