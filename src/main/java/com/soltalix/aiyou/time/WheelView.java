/*
 * A vertical LinearLayout that rebuilds its children from the adapter whenever the current item,
 * the adapter or the cyclic mode changes. It shows five rows: the current item in the middle at
 * full opacity on a shaded background, and two neighbours on either side at reduced opacity. Touch
 * handling turns vertical drags into whole-row steps through setCurrentItem, which clamps or wraps
 * the index and notifies change listeners. Scroll listeners hear the start and end of a drag, and
 * click listeners hear which item a tap without a drag landed on.
 */
package com.soltalix.aiyou.time;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel of items from a WheelViewAdapter: the current item in the middle with its neighbours
 * above and below. A drag turns it an item per row height, a tap on a row reports that item.
 */
public class WheelView extends LinearLayout {
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	/**
	 * When true, indexes wrap around the ends; when false, they clamp and the rows past the ends
	 * are blank.
	 */
	private boolean isCyclic;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();
	/**
	 * The y from which the drag distance is counted; only whole rows are taken off it, so partial
	 * rows add up across move events.
	 */
	private float lastY;
	/**
	 * Set once a drag has moved at least one row; it decides whether ACTION_UP ends a scroll or
	 * counts as a tap.
	 */
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		// Rebuilding makes the end slots switch between wrapped items and blanks; currentItem
		// itself is not re-wrapped.
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		// Without items there is nothing to select, and this check also keeps the modulo below
		// from dividing by zero.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (isCyclic) {
			// The double modulo gives a non-negative index: with 10 items, -1 becomes 9 and 12
			// becomes 2.
			index = ((index % count) + count) % count;
		} else {
			// Clamped to the ends: with 10 items, -3 becomes 0 and 15 becomes 9.
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners fire only on a real change, so selecting the current item again does nothing.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuild();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private int itemAt(int offset) {
		int count = viewAdapter.getItemsCount();
		int index = currentItem + offset;
		if (isCyclic) {
			return ((index % count) + count) % count;
		}
		// -1 marks a slot beyond either end, for which rebuild asks the adapter for the empty
		// item.
		return index >= 0 && index < count ? index : -1;
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// VISIBLE_ITEMS / 2 is 2, so offsets run from -2 to 2 and offset 0 is the current item.
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = itemAt(offset);
			View item = index >= 0 ? viewAdapter.getItem(index, null, this) : viewAdapter.getEmptyItem(null, this);
			// A null item is replaced by a plain blank view, which keeps the five rows in place.
			if (item == null) {
				item = new View(getContext());
			}
			item.setAlpha(offset == 0 ? 1f : 0.4f);
			if (offset == 0) {
				item.setBackgroundColor(Color.argb(40, 0, 0, 0));
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private int rowHeight() {
		// Falls back to 40 pixels before layout, while the children still report zero height.
		return getChildCount() > 0 && getChildAt(0).getHeight() > 0 ? getChildAt(0).getHeight() : 40;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrolling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Truncation toward zero counts whole rows only: with 40-pixel rows, an upward drag of
			// 95 pixels gives 2 rows and leaves 15 pixels for the next move. Dragging up moves to
			// later items.
			int rows = (int) ((lastY - event.getY()) / rowHeight());
			if (rows != 0) {
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				// Only the rows used are taken off lastY, so the leftover distance carries over to
				// the next move.
				lastY -= rows * rowHeight();
				setCurrentItem(currentItem + rows);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (scrolling) {
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else {
				// The tapped row minus 2 is the offset from the middle: a tap at y=130 with
				// 40-pixel rows is row 3, offset 1, which is the item after the current one.
				int index = itemAt((int) (event.getY() / rowHeight()) - VISIBLE_ITEMS / 2);
				if (index >= 0) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			return true;
		}
		// Other actions, such as cancel, go to LinearLayout's own handling.
		return super.onTouchEvent(event);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}
}
