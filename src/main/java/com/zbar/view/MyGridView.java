/*
 * GridView that measures itself as tall as all its rows need, so it can sit inside a scrolling
 * parent and show every row without scrolling on its own.
 */
package com.zbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行的GridView（放在可滚动的页面里）
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits, and
		// Integer.MAX_VALUE >> 2 is the largest that fits; AT_MOST lets the grid take as much
		// height as its content needs.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
