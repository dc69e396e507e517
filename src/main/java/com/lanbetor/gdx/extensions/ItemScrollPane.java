/*
 * Turns the page-snapping pane into one that snaps to item steps. Overriding getPageWidth makes
 * every inherited page operation (setScrollPage, snapping, previous and next) move by
 * pageItemWidth. Overriding getPage maps the target scroll to an item index shifted by
 * pageOffsetX. While pageItemWidth is zero or less, page queries return 0 and a snap leaves the
 * scroll where it is.
 */
package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * PagedScrollPane whose page is one item step (pageItemWidth) instead of the pane width. Item i
 * starts at pageOffsetX + i * pageItemWidth, so page i shows item i first.
 */
public class ItemScrollPane extends PagedScrollPane {

	private float pageOffsetX = 0;
	private float pageItemWidth = 0;

	public ItemScrollPane(Actor widget, PagedScrollPaneCallback callback) {
		super(widget, callback);
	}

	public void setPageOffsetX(float pageOffsetX) {
		this.pageOffsetX = pageOffsetX;
	}

	public float getPageOffsetX() {
		return pageOffsetX;
	}

	/** The item width plus the gap between items. */
	public void setPageItemWidth(float pageItemWidth) {
		this.pageItemWidth = pageItemWidth;
	}

	public float getPageItemWidth() {
		return pageItemWidth;
	}

	/** Index of the leftmost item fully in view at the target scroll. */
	public int getCurPage() {
		// Exposes the package-private getPage to callers outside this package.
		return getPage();
	}

	/**
	 * How many items fit in the pane, so item p is in view when getCurPage() <= p <
	 * getCurPage() + getPageItems().
	 */
	public int getPageItems() {
		if (pageItemWidth <= 0) {
			return 0;
		}
		// The added 0.01 keeps a pane that is an exact multiple of the step from losing an item to
		// float error; 790 / 218 = 3.62 gives 3.
		return (int) (getWidth() / pageItemWidth + 0.01f);
	}

	@Override
	float getPageWidth() {
		// With this override, every inherited target, snap and previous or next step moves by one
		// item instead of one pane width.
		return pageItemWidth;
	}

	/**
	 * At the end of the range the first item can be cut, so the first item whose left edge is in
	 * view is counted, not the nearest step.
	 */
	@Override
	int getPage() {
		if (pageItemWidth <= 0) {
			return 0;
		}
		// Clamped so that a position past either end still maps to an item in range.
		float x = MathUtils.clamp(getScrollX(), 0, getMaxX());
		// Item i's left edge is in view once pageOffsetX + i * step >= x, hence the ceil. With
		// offset 18 and step 218, scroll 218 gives ceil(0.917 - 0.01) = 1, and the range end 536
		// gives ceil(2.376 - 0.01) = 3. The 0.01 stops an exact boundary from rounding up to the
		// next item.
		return Math.max(0, (int) Math.ceil((x - pageOffsetX) / pageItemWidth - 0.01f));
	}
}
