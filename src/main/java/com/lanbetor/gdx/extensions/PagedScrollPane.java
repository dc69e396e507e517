/*
 * Adds page snapping on top of ScrollPane. Each act checks whether the user is panning or flinging
 * and, if so, marks a snap as pending. Once the motion ends, it targets the nearest page start
 * with setScrollX, and the base class animates the glide. snapPending links the end of a gesture
 * to exactly one snap, while reportPending makes the callback fire once per settle, whether from a
 * snap or from setScrollPage. getPageWidth and getPage are the hooks ItemScrollPane overrides to
 * change the page size.
 */
package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

/**
 * Horizontal scroll pane made of pages one pane width wide. After a pan or fling it snaps to the
 * nearest page, and it reports the page it settled on to the callback once per settle.
 */
public class PagedScrollPane extends ScrollPane {

	/**
	 * May be null, in which case act skips the report.
	 */
	private final PagedScrollPaneCallback callback;
	// A pan or fling moved the pane, and it has not snapped yet.
	private boolean snapPending = false;
	// The page is reported on the next act that is not panning or flinging. It starts true so
	// that page 0 is reported too.
	private boolean reportPending = true;

	public PagedScrollPane(Actor widget, PagedScrollPaneCallback callback) {
		super(widget);
		this.callback = callback;
	}

	/**
	 * Targets the page, clamped to the scroll range. The move is animated unless
	 * updateVisualScroll follows.
	 */
	public void setScrollPage(int page) {
		// setScrollX keeps the target within the range, so asking for page 5 on a range that ends
		// at 536 targets 536.
		setScrollX(page * getPageWidth());
		reportPending = true;
	}

	/** Reads the target scroll, so it is right at once after layout or setScrollPage. */
	public boolean hasPrePage() {
		// The 0.5 px tolerance keeps a float left just above 0 from counting as a previous page.
		return getScrollX() > 0.5f;
	}

	/** Reads the target scroll, so it is right at once after layout or setScrollPage. */
	public boolean hasNextPage() {
		return getScrollX() < getMaxX() - 0.5f;
	}

	public void scrollToPrePage() {
		// From page 0 this asks for -1, which setScrollX clamps to 0.
		setScrollPage(getPage() - 1);
	}

	public void scrollToNextPage() {
		setScrollPage(getPage() + 1);
	}

	/** True while panning, flinging, or gliding to the target; false once the pane rests. */
	public boolean isScrolling() {
		// Comparing the visual scroll with the target catches the glide that follows a snap or
		// setScrollPage.
		return snapPending || isPanning() || isFlinging() || getVisualScrollX() != getScrollX();
	}

	/** Width of one page: the pane width. */
	float getPageWidth() {
		return getWidth();
	}

	/** Page of the target scroll, within [0, pages - 1]. */
	int getPage() {
		float pageWidth = getPageWidth();
		if (pageWidth <= 0) {
			return 0;
		}
		// Rounds to the nearest page: on a 600 px pane, scroll 290 is page 0 and scroll 310 is
		// page 1.
		return Math.round(MathUtils.clamp(getScrollX(), 0, getMaxX()) / pageWidth);
	}

	@Override
	public void act(float delta) {
		// The base act runs first, so the panning and flinging state and the scroll reflect this
		// frame.
		super.act(delta);
		if (isPanning() || isFlinging()) {
			snapPending = true;
			// Returns early so no snap or report happens mid-gesture.
			return;
		}
		if (snapPending) {
			snapPending = false;
			snapToPage();
			// Reports after every snap, even when the page did not change.
			reportPending = true;
		}
		if (reportPending) {
			reportPending = false;
			if (callback != null) {
				// getPage reads the new target rather than the visual scroll, so the page is
				// reported before the glide ends.
				callback.scrolledToPage(getPage());
			}
		}
	}

	/**
	 * Targets the nearest page start. The end of the scroll range also counts as a page start, as
	 * it is not on a page boundary in an ItemScrollPane.
	 */
	private void snapToPage() {
		float pageWidth = getPageWidth();
		float x = getScrollX();
		float maxX = getMaxX();
		if (pageWidth <= 0) {
			// With no page width there is nothing to snap to, so the current target is set again
			// and the pane rests there.
			setScrollX(x);
			return;
		}
		// Example with a 600 px page, range 0 to 1200, and x at 400: before is 0 and after is 600.
		// On an ItemScrollPane with step 218, range 536 and x at 530, before is 436 and after is
		// min(654, 536) = 536.
		float before = MathUtils.clamp((float) Math.floor(x / pageWidth) * pageWidth, 0, maxX);
		float after = Math.min(before + pageWidth, maxX);
		// A tie goes to after, because the comparison is strict.
		setScrollX(x - before < after - x ? before : after);
	}
}
