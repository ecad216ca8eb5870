/*
 * ListView with a pull-to-refresh header row that is hidden by a negative top padding equal to its
 * height. onTouchEvent tracks a downward drag that begins at the top of the list and moves state
 * from DONE through PULL_TO_REFRESH or RELEASE_TO_REFRESH to REFRESHING, sliding the header into
 * view as it goes. Releasing past the header's height calls the listener. The header then stays
 * open until the caller calls onRefreshComplete, which returns to DONE and hides it. Every touch
 * event is still passed to ListView, so normal scrolling keeps working.
 */
package com.zbar.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zbar.lib.yijiepay.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表。头部是列表的第一行，所以数据项的位置从 1 开始。
 */
public class CustomListView extends ListView {

	// 拉动距离与头部移动距离之比
	private static final int RATIO = 3;
	/**
	 * Header states; only ACTION_UP moves into REFRESHING, and only onRefreshComplete leaves it.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	/**
	 * Measured once in init; it is both the padding that hides the header and the pull distance
	 * needed to refresh.
	 */
	private int headContentHeight;
	private int startY;
	/**
	 * True while a drag that reached the top of the list is being tracked; ACTION_UP clears it.
	 */
	private boolean isRecored;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// A spec of 0 is UNSPECIFIED with size 0, so the header reports its natural height before
		// any layout pass.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding of the full height pushes the header's content out of view above
		// the list.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// 头部不可点击，点击事件只落在数据项上
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag is tracked only if it begins while the header row, position 0, is the first
			// visible one.
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Also starts tracking when a drag that began lower in the list scrolls the header
			// into view.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			// While refreshing, finger moves leave the header where it is.
			if (isRecored && state != REFRESHING) {
				// For example, a 450 px pull gives offset 150; with a 120 px header the state
				// becomes RELEASE_TO_REFRESH and the padding 150 - 120 = 30 shows the header with
				// a gap above it.
				int offset = (y - startY) / RATIO;
				// Upward or no movement keeps the last state and padding.
				if (offset > 0) {
					state = offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					tipsTextview.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release while DONE or REFRESHING leaves the header as it is.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				headView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextview.setText("正在刷新...");
				if (refreshListener != null) {
					// Called on the UI thread from inside the touch handler; the header stays open
					// until onRefreshComplete.
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				headView.setPadding(0, -headContentHeight, 0, 0);
			}
			isRecored = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束：收起头部并记下更新时间
	 */
	public void onRefreshComplete() {
		state = DONE;
		progressBar.setVisibility(View.GONE);
		tipsTextview.setText("下拉刷新");
		// SimpleDateFormat uses the default locale and time zone.
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		headView.setPadding(0, -headContentHeight, 0, 0);
	}

	/**
	 * 加载更多结束。本列表没有加载更多的底部，没有要复原的东西。
	 */
	public void onLoadComplete() {
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
