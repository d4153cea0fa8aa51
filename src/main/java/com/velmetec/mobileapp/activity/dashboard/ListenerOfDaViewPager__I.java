package com.velmetec.mobileapp.activity.dashboard;

/**
 * Hears the dashboard's view pager: the swipe between pages and the page selected.
 */
public interface ListenerOfDaViewPager__I {

	void onScrollBegin();

	/** position is the page at the left edge; offsetPixel how far the next one has come in. */
	void onScroll(int position, float offsetPercent, int offsetPixel);

	void onScrollEnd();

	void onNewPageSelected(int previousPosition, int selectedPosition);
}
