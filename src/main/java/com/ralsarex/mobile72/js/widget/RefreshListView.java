/*
 * ListView with a pull-to-refresh header whose top padding follows a downward drag from the first
 * row. The header starts partly hidden at a negative padding. Moves switch the state between done,
 * pull and release using a third of the drag distance, and a release in the release state calls
 * the listener. After a release on a refreshable list, a background thread posts steps on the UI
 * thread that shrink the padding back to its start value; the thread stops on detach and is
 * restarted on attach.
 */
package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralsarex.mobile72.js.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Drag distance is divided by this to get the padding offset, so the header moves at a third
	 * of finger speed.
	 */
	private static final int RATIO = 3;

	private static final int REFRESHING = 2;

	private static final int DONE = 3;

	private static final int LOADING = 4;

	private static final int RELEASE_To_REFRESH = 0;

	private static final int PULL_To_REFRESH = 1;

	private int state;

	private LayoutInflater inflater;

	private LinearLayout headerView;

	private boolean isRecored;

	private int headerContentHeight;

	private int startY;

	private boolean isBack;

	private OnRefreshListener refreshListener;

	private boolean isRefreshable;

	private RefreshCompleteThread thread;
	
	/**
	 * Start padding, minus a fifth of the header's measured height; a header 100 px tall gives
	 * -20, hiding 20 px of it.
	 */
	private int oriPadding;

	// 获得当前padding
	private int getCurPadding() {
		return headerView.getPaddingTop();
	}

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(
				android.R.color.transparent));
		inflater = LayoutInflater.from(context);

		headerView = (LinearLayout) inflater.inflate(R.layout.v2_space_head,
				null);

		// The header is not attached yet, so it is measured by hand to get its height before the
		// padding is set.
		measureView(headerView);
		headerContentHeight = headerView.getMeasuredHeight();
		
		oriPadding = -headerContentHeight/5;

		headerView.setPadding(0, oriPadding, 0, 0);

		headerView.invalidate();

		addHeaderView(headerView, null, false);

		setOnScrollListener(this);

		state = DONE;
		isRefreshable = false;

		thread = new RefreshCompleteThread();
		// onAttachedToWindow starts another thread only if this one has been stopped.
		thread.start();

	}

	public View getHeaderView() {
		return headerView;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pull handling is enabled only while the first row is showing and the header sits at the
		// top edge.
		if (firstVisibleItem == 0
				&& headerView.getTop() == 0) {
			isRefreshable = true;
		} else {
			isRefreshable = false;
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (isRefreshable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (!isRecored) {
					isRecored = true;
					startY = (int) ev.getY();
				}

				break;
			}

			case MotionEvent.ACTION_UP: {

				// A release from the release state calls the listener; either way the header is
				// then stepped back by the thread rather than snapped by changeHeaderViewByState.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
					}

					if (state == RELEASE_To_REFRESH) {
						state = DONE;
						onLvRefresh();
					}
				}
				thread.resetHeader();
				isRecored = false;
				isBack = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				int tempY = (int) ev.getY();

				// A move with no recorded down, such as one reaching the top mid-gesture, takes
				// its own position as the start.
				if (!isRecored) {
					isRecored = true;
					startY = tempY;
				}

				if (state != REFRESHING && isRecored && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {
						// Example with oriPadding -20: a 45 px drag gives 15 < 20, so pull with
						// padding -5; a 60 px drag gives 20 ≥ 20, so release with padding 0.
						if (((tempY - startY) / RATIO < -oriPadding)
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}

					if (state == PULL_To_REFRESH) {

						setSelection(0);
						if (((tempY - startY) / RATIO) >= -oriPadding) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();

						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}

					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					if (state == PULL_To_REFRESH) {
						headerView.setPadding(0, oriPadding
								+ (tempY - startY) / RATIO, 0, 0);

					}

					if (state == RELEASE_To_REFRESH) {

						headerView.setPadding(0, (tempY - startY) / RATIO
								+ oriPadding, 0, 0);

					}
				}
				break;
			}
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			isRecored = false;
			isBack = false;
		}
		// super always runs so the list still scrolls and handles clicks.
		return super.onTouchEvent(ev);
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			break;
		case PULL_To_REFRESH:

			if (isBack) {
				isBack = false;
			}
			break;

		case REFRESHING:
			headerView.setPadding(0, 0, 0, 0);

			break;
		case DONE:
			headerView.setPadding(0, oriPadding, 0, 0);

			break;
		}
	}

	// 估计headView的width以及height
	private void measureView(View child) {
		// Height is exact for a positive layout height, otherwise unspecified so the header
		// reports its natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// The flag set here lasts only until the next onScroll recomputes it.
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Snaps the header straight back to the start padding.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();

	}

	// 执行刷新
	private void onLvRefresh() {
		if (refreshListener != null) {

			refreshListener.onRefresh();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		super.setAdapter(adapter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (thread == null || thread.hasStop) {
			thread = new RefreshCompleteThread();
			thread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (thread != null) {
			thread.stopThread();
		}
		super.onDetachedFromWindow();
	}

	// 松手后逐步把header的padding收回到初始值
	private class RefreshCompleteThread extends Thread {

		/**
		 * Both flags are volatile because the UI thread writes them and this thread reads them.
		 */
		private volatile boolean hasStop = false;

		private volatile boolean needPost = false;

		private int curPaddingTop = 0;

		public void stopThread() {
			this.hasStop = true;
		}

		public void resetHeader() {
			this.needPost = true;
		}

		@Override
		public void run() {
			// While needPost is set, a step is posted every 10 ms; each step re-checks the flag
			// and does nothing while a new drag is being tracked.
			while (!hasStop) {
				if (needPost) {
					post(new Runnable() {
						@Override
						public void run() {
							if (!needPost || isRecored) {
								return;
							}
							int cur = getCurPadding();
							if (cur <= oriPadding) {
								needPost = false;
								return;
							}
							// Each step lowers the padding by 100 px, clamped at oriPadding: from
							// 150 with oriPadding -20 it goes to 50, then to -20, where needPost
							// is cleared.
							curPaddingTop = cur - 100 > oriPadding ? cur - 100
									: oriPadding;
							if (curPaddingTop == oriPadding) {
								needPost = false;
							}
							headerView.setPadding(0, curPaddingTop, 0, 0);
						}
					});
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

		}
	}
}
