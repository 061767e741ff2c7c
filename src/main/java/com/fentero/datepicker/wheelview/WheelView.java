package com.fentero.datepicker.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fentero.datepicker.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It shows visibleItems rows of equal height with the current item in the
 * middle row, framed by two lines. Dragging or flinging turns it; when it stops it settles on
 * the nearest item. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;

	/** Pixels the items are shifted down from the rest position of currentItem. */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed;
	private final WheelScroller scroller;

	/** Views of the items around currentItem; child i shows item index firstItem + i. */
	private final LinearLayout itemsLayout;
	private int firstItem;
	private final ViewRecycler recycler = new ViewRecycler(this);

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint linePaint = new Paint();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItems(false);
		}

		@Override
		public void onInvalidated() {
			invalidateItems(true);
		}
	};

	private final WheelScroller.ScrollingListener scrollingListener = new WheelScroller.ScrollingListener() {
		@Override
		public void onStarted() {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(WheelView.this);
			}
		}

		@Override
		public void onScroll(int distance) {
			doScroll(distance);
		}

		@Override
		public void onJustify() {
			if (scrollingOffset != 0) {
				// The scroller reports the negated distance, which brings the offset back to 0.
				scroller.scroll(scrollingOffset, 0);
			}
		}

		@Override
		public void onFinished() {
			scrollingOffset = 0;
			invalidate();
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new WheelScroller(context, scrollingListener);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateItems(true);
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		invalidateItems(false);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at once. On a cyclic wheel an index outside the items wraps around; on
	 * other wheels it is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem || scrollingOffset != 0) {
			currentItem = index;
			scrollingOffset = 0;
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		return visibleItems > 0 ? getHeight() / visibleItems : 0;
	}

	/**
	 * Drops the item views so they are built again from the adapter. With clearCaches false the
	 * views go to the recycler for reuse.
	 */
	private void invalidateItems(boolean clearCaches) {
		if (clearCaches || itemsCount() == 0) {
			recycler.clearCache();
			itemsLayout.removeAllViews();
		} else {
			firstItem = recycler.recycleItems(itemsLayout, firstItem, new ItemsRange(0, 0));
		}
		requestLayout();
		invalidate();
	}

	/** Items from half a wheel above the current one to half a wheel below, plus one spare each side. */
	private ItemsRange getItemsRange() {
		int half = visibleItems / 2 + 1;
		int first = currentItem - half;
		int last = currentItem + half;
		if (!isCyclic) {
			first = Math.max(first, 0);
			last = Math.min(last, itemsCount() - 1);
		}
		return new ItemsRange(first, last - first + 1);
	}

	/** Brings the item views in line with the range around the current item. */
	private void updateItems() {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		ItemsRange range = getItemsRange();
		if (itemsLayout.getChildCount() > 0) {
			firstItem = recycler.recycleItems(itemsLayout, firstItem, range);
		}
		if (itemsLayout.getChildCount() == 0) {
			firstItem = range.getFirst();
		}
		for (int index = firstItem - 1; index >= range.getFirst(); index--) {
			itemsLayout.addView(getItemView(index, count), 0);
		}
		firstItem = range.getFirst();
		for (int index = firstItem + itemsLayout.getChildCount(); index <= range.getLast(); index++) {
			itemsLayout.addView(getItemView(index, count));
		}
	}

	private View getItemView(int index, int count) {
		int position = ((index % count) + count) % count;
		View view = viewAdapter.getItemView(position, recycler.getInRangeView(), itemsLayout);
		// A missing view is replaced by an empty one so child positions keep matching indexes.
		return view != null ? view : new View(getContext());
	}

	/**
	 * Adds the finger's movement to the offset. Each time the offset passes half an item the
	 * neighbouring item becomes current. A non-cyclic wheel stops at its first and last item.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = itemsCount();
		if (itemHeight == 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		while (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			currentItem = (currentItem - 1 + count) % count;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			currentItem = (currentItem + 1) % count;
			scrollingOffset += itemHeight;
		}
		if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		updateItems();
		int width = 0;
		int itemHeight = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			child.measure(unspecified, unspecified);
			width = Math.max(width, child.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
		}
		width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		int height = Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		if (itemHeight == 0 || itemsCount() == 0) {
			return;
		}
		updateItems();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int top = (getHeight() - itemHeight) / 2;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			child.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(getPaddingLeft(),
					top + (firstItem + i - currentItem) * itemHeight + scrollingOffset);
			child.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scroller.onTouchEvent(event);
	}
}
