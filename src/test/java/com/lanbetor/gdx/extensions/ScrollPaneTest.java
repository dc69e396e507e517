/*
 * Drives real panes on a 800x480 stage with synthetic touches. add sizes and lays out a pane, pan
 * drags it in 50 px steps and acts between moves, and settle acts until isScrolling turns false.
 * The shared callback records each reported page with < and > marks from hasPrePage and
 * hasNextPage, so each test compares the whole report sequence.
 */
package com.lanbetor.gdx.extensions;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.lanbetor.pocketrailroad.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Panes built as LevelScreen, Help and StoreScreen build them. */
public class ScrollPaneTest {
	/**
	 * Entries such as "<1>" mean page 1 with pages on both sides.
	 */
	private final List<String> reported = new ArrayList<>();
	private PagedScrollPane pane;
	private final PagedScrollPaneCallback callback = new PagedScrollPaneCallback() {
		@Override
		public void scrolledToPage(int page) {
			// Reads the pane field, which add sets, so add must run before the pane's first act.
			reported.add((pane.hasPrePage() ? "<" : "") + page + (pane.hasNextPage() ? ">" : ""));
		}

		@Override
		public void scrollToPage(int page, Runnable then) {}
	};
	private Stage stage;

	@Before
	public void setUp() {
		TestApp.start();
		stage = new Stage(new StretchViewport(800, 480));
		// Screen size equals world size, so touch x values map 1:1 to stage x.
		stage.getViewport().update(800, 480, true);
	}

	private <T extends PagedScrollPane> T add(T pane, Group content, float contentWidth) {
		this.pane = pane;
		pane.setHeight(310);
		pane.setPosition(5, 35);
		// A short fling keeps the glide after a release brief, so settle finishes quickly.
		pane.setFlingTime(0.1f);
		// Horizontal scrolling stays on and vertical scrolling is off.
		pane.setScrollingDisabled(false, true);
		content.setWidth(contentWidth);
		stage.addActor(pane);
		// Laying out now fixes the scroll range, so hasPrePage and hasNextPage are correct before
		// the first act.
		pane.layout();
		return pane;
	}

	private void pan(int from, int to) {
		stage.touchDown(from, 240, 0, 0);
		// Steps 50 px at a time, so from and to must differ by a multiple of 50 or the loop never
		// ends.
		for (int x = from; x != to; x += Integer.signum(to - from) * 50) {
			stage.touchDragged(x, 240, 0);
			stage.act(TestApp.DELTA);
		}
		stage.touchDragged(to, 240, 0);
		stage.touchUp(to, 240, 0, 0);
	}

	private void settle(PagedScrollPane pane) {
		// Gives up after 300 frames, so the assertion fails instead of looping forever.
		for (int i = 0; i < 300 && pane.isScrolling(); i++) stage.act(TestApp.DELTA);
		assertFalse(pane.isScrolling());
	}

	@Test
	public void pagedPaneSnapsAfterAPanAndReportsOncePerSettle() {
		Group content = new Group();
		PagedScrollPane pane = new PagedScrollPane(content, callback);
		pane.setWidth(600);
		add(pane, content, 3 * 600);
		assertFalse(pane.hasPrePage());
		assertTrue(pane.hasNextPage());
		// The first report comes from reportPending starting true, and it is made only once.
		for (int i = 0; i < 5; i++) stage.act(TestApp.DELTA);
		assertEquals(Arrays.asList("0>"), reported);
		// A 400 px drag left puts the scroll at 400, which is nearer page 1 at 600 than page 0.
		pan(600, 200);
		settle(pane);
		for (int i = 0; i < 5; i++) stage.act(TestApp.DELTA);
		assertEquals(Arrays.asList("0>", "<1>"), reported);
		assertEquals(600, pane.getVisualScrollX(), 0);
		// A 350 px drag right from 600 leaves about 250, which snaps back to 0.
		pan(200, 550);
		settle(pane);
		assertEquals(0, pane.getVisualScrollX(), 0);
		assertEquals(Arrays.asList("0>", "<1>", "0>"), reported);
	}

	@Test
	public void itemPaneSnapsToItemsAndSettlesOnAClampedPage() {
		Group content = new Group();
		ItemScrollPane pane = new ItemScrollPane(content, callback);
		pane.setWidth(790);
		pane.setPageOffsetX(18);
		pane.setPageItemWidth(200 + 18);
		// Content is 1326 px wide, so the scroll range ends at 1326 - 790 = 536.
		add(pane, content, 6 * 218 + 18);
		// 790 / 218 = 3.62, giving 3 items.
		assertEquals(3, pane.getPageItems());
		assertEquals(0, pane.getCurPage());
		assertFalse(pane.hasPrePage());
		assertTrue(pane.hasNextPage());
		// A 300 px drag gives scroll 300. It lies between before 218 and after 436 and is nearer
		// 218, so the pane lands on item 1.
		pan(600, 300);
		settle(pane);
		assertEquals(218, pane.getVisualScrollX(), 0);
		assertEquals(1, pane.getCurPage());
		// Asks for 5 * 218 = 1090, which setScrollX clamps to 536.
		pane.setScrollPage(5);
		assertTrue(pane.isScrolling());
		// Both checks read the target, so they change before the glide ends.
		assertTrue(pane.hasPrePage());
		assertFalse(pane.hasNextPage());
		settle(pane);
		assertEquals(6 * 218 + 18 - 790, pane.getVisualScrollX(), 0);
		// ceil((536 - 18) / 218 - 0.01) = 3.
		assertEquals(3, pane.getCurPage());
		// The clamped page is reported as 3 with no next page.
		assertEquals(Arrays.asList("0>", "<1>", "<3"), reported);
	}
}
