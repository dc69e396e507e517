package com.lanbetor.gdx.extensions;

/**
 * Link between a PagedScrollPane (or ItemScrollPane) and the screen that owns it.
 */
public interface PagedScrollPaneCallback {

	/**
	 * Called by the pane once each time it settles on a page: at first, after a pan or fling has
	 * snapped, and after setScrollPage or a scroll to the previous or next page.
	 */
	void scrolledToPage(int page);

	/**
	 * Brings the page into view, then runs then. The panes never call this; blocks call it on
	 * their screen.
	 */
	void scrollToPage(int page, Runnable then);
}
