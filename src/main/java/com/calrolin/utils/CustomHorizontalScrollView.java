/*
 * Extends HorizontalScrollView so one registered listener receives every scroll-position change
 * with the view and its new and old coordinates.
 */
package com.calrolin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView che comunica al listener ogni cambio di scroll.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	private ScrollViewListener scrollViewListener;

	/**
	 * Only the constructor that takes attributes is offered, the one used when inflating from XML.
	 */
	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// Called after super so the view has already moved; with no listener set, changes are
		// ignored.
		if(scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}

	public interface ScrollViewListener {
		void onScrollChanged(CustomHorizontalScrollView v, int x, int y, int oldx, int oldy);
	}
}
