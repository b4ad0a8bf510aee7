/*
 * Extends ScrollView so one registered listener is told whenever the vertical scroll position
 * changes, without being given the positions.
 */
package com.calrolin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView che avvisa il listener quando cambia la posizione verticale.
 */
public class CustomScrollView extends ScrollView {

	private OnVerticalScrollListener verticalScrollListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVerticalScrollListener(OnVerticalScrollListener verticalScrollListener) {
		this.verticalScrollListener = verticalScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Horizontal-only changes, where t equals oldt, do not notify the listener.
		if(verticalScrollListener != null && t != oldt)
			verticalScrollListener.onScrollVertically();
	}

	public interface OnVerticalScrollListener {
		void onScrollVertically();
	}
}
