package com.ralsarex.mobile72.js.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container around one list (its child in the layout). Pulling the list down
 * while it is at its top moves it down under a status line; let go past the line's height and
 * the PtrHandler starts a refresh, which stays open until refreshComplete().
 */
public class PtrFrameLayout extends FrameLayout {

	private final TextView header;
	private final int headerHeight;
	private final int touchSlop;
	private PtrHandler ptrHandler;
	private boolean refreshing;
	private float downY;

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTranslationY(-headerHeight);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
	}

	/** The list: the last child (the status line is added first). */
	protected View getContent() {
		return getChildAt(getChildCount() - 1);
	}

	public void setPtrHandler(PtrHandler handler) {
		ptrHandler = handler;
	}

	/** Starts a refresh from code, as a full pull would; ignored while one is running. */
	public void autoRefresh(boolean atOnce) {
		if (!refreshing) {
			startRefresh();
		}
	}

	/** Ends the running refresh and moves the list back up. */
	public void refreshComplete() {
		refreshing = false;
		moveTo(0);
	}

	private void startRefresh() {
		refreshing = true;
		moveTo(headerHeight);
		header.setText("正在刷新...");
		if (ptrHandler != null) {
			ptrHandler.onRefreshBegin(this);
		}
	}

	private void moveTo(float offset) {
		getContent().setTranslationY(offset);
		header.setTranslationY(offset - headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			return false;
		}
		// Take over a downward drag only when the list cannot scroll further up.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
				&& ev.getY() - downY > touchSlop && !getContent().canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		float offset = Math.max(0, (ev.getY() - downY) / 2);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			moveTo(offset);
			header.setText(offset >= headerHeight ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
			if (offset >= headerHeight) {
				startRefresh();
			} else {
				moveTo(0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			moveTo(0);
			return true;
		default:
			return false;
		}
	}
}
