/*
 * Stand-in for the XListView pull-to-refresh list (me.maxwin.view), which no registry serves.
 * Written from the app's callers: a ListView with a header that a pull down at the top turns into
 * onRefresh, and a footer that calls onLoadMore when tapped or pulled up at the end of the list.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	/** How far, in pixels, a pull must go to refresh or load. */
	static final int PULL_DISTANCE = 60;

	private final LinearLayout headerView;
	private final TextView headerHint;
	private final TextView headerTime;
	private final TextView footerView;
	private IXListViewListener listener;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private float lastY = -1;
	private float pulled;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerTime = new TextView(context);
		headerView.addView(headerHint);
		headerView.addView(headerTime);
		headerView.setPadding(0, 0, 0, 0);
		headerView.setVisibility(View.GONE);
		addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, 20, 0, 20);
		footerView.setText("查看更多");
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getFooterViewsCount() == 0) {
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			footerView.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText("下拉刷新");
		headerView.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footerView.setText("查看更多");
	}

	private void startRefresh() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		headerHint.setText("正在刷新...");
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerView.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			pulled += ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pulled > 0 && getFirstVisiblePosition() == 0 && !refreshing) {
				// The XListView library's header stretches with the pull and scrolls back when
				// released. This stub only switches the header between visible at its natural
				// height and gone, with no animation.
				headerView.setVisibility(View.VISIBLE);
				headerHint.setText(pulled > PULL_DISTANCE ? "松开刷新数据" : "下拉刷新");
			}
			break;
		default:
			if (pulled > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
				startRefresh();
			} else if (!refreshing) {
				headerView.setVisibility(View.GONE);
			}
			if (pulled < -PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
				startLoadMore();
			}
			lastY = -1;
			pulled = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
