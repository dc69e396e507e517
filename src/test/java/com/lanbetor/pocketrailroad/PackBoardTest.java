/*
 * Opens board levels through the real menus on prepared preferences, then draws lines by dragging
 * across cell centres computed from the level's header. It checks the board labels, the paths held
 * in the Level, the finish popup and what is stored. open returns the level's data line, which at
 * and solve turn into stage points; popup and result reach into the levelFinished popup once it is
 * displayed.
 */
package com.lanbetor.pocketrailroad;

import static com.lanbetor.pocketrailroad.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.lanbetor.gdx.extensions.PagedScrollPane;
import com.lanbetor.pocketrailroad.blocks.MorePackBlock;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PackBoardTest {
	private static String stars(String head) {
		// Pads to 120 digits with zeros, one digit per level index: stars("21") is 21 followed by
		// 118 zeros.
		return (head + "0".repeat(120)).substring(0, 120);
	}

	/** A new game with the tutorials done and UnlockedPack set to the pack, at the board of that level. */
	private static String open(int pack, int level, String... prefs) {
		// copyOf leaves nulls after UnlockedPack's pair, and the extra pairs then fill them.
		String[] more = Arrays.copyOf(new String[] {"UnlockedPack", String.valueOf(pack)}, 2 + prefs.length);
		System.arraycopy(prefs, 0, more, 2, prefs.length);
		start(tutorialsDone(more));
		return openLevel(pack, level);
	}

	private static float[] at(String lvl, int... cells) {
		String[] h = lvl.split(",");
		int rows = Integer.parseInt(h[0]), cols = Integer.parseInt(h[1]);
		// The board is 450 px tall, so a cell is 450 / rows wide; the board is centred at x 400
		// with its top at y 465.
		float g = 450f / rows;
		float[] xy = new float[cells.length * 2];
		for (int i = 0; i < cells.length; i++) {
			// On a 5X5 board cells are 90 px, and cell 12 (row 2, column 2) lands at (400, 240),
			// the stage centre.
			xy[2 * i] = 400 - g * cols / 2 + (cells[i] % cols + .5f) * g;
			xy[2 * i + 1] = 465 - (cells[i] / cols + .5f) * g;
		}
		return xy;
	}

	private static void draw(String lvl, int... cells) {
		drag(at(lvl, cells));
	}

	private static void solve(String lvl) {
		String[] lines = lvl.split(";");
		// Part 0 is the header, so drawing starts at the first stored line, one drag per line.
		for (int i = 1; i < lines.length; i++)
			draw(lvl, Arrays.stream(lines[i].split(",")).mapToInt(Integer::parseInt).toArray());
	}

	private static String labels() {
		// Joined with spaces so that one assertion checks all three.
		return labelText("coverageIndicatorLabel") + " " + labelText("raillinesIndicatorLabel") + " " + labelText("trackcountIndicator");
	}

	private static List<Integer> path(int line) {
		// The path of that line as the board's Level holds it.
		return ((Level) field("curLevel")).answerLine[line].path;
	}

	private static <T> T popup(String name) {
		return field(field("levelFinished"), name);
	}

	private static void result() {
		until(() -> isDisplayed("levelFinished"), 10);
		frames(5);
	}

	// job 2
	@Test
	public void appPauseCommitsTheLineBeingDragged() {
		String lvl = open(0, 0);
		float[] xy = at(lvl, 16, 17, 12);
		// Pressed and moved between centres but never released, so only the pause can end the
		// line.
		game.touchDown((int) xy[0], (int) (480 - xy[1]), 0, 0);
		for (int i = 2; i < xy.length; i += 2) {
			game.touchDragged((int) xy[i], (int) (480 - xy[i + 1]), 0);
			frames(1);
		}
		assertEquals("0% 0/5 1", labels());
		game.pause();
		frames(2);
		// Three of 25 cells give 12%, and the line counts as closed.
		assertEquals("12% 1/5 1", labels());
	}

	// job 13
	@Test
	public void browsesPacksAndOpensOneOnTheSecondPage() {
		start("Tutorial0", "true", "LastPlayedLevel", "5", "PackStar3", stars("2212"));
		openFreePlay();
		// Entering free play resets LastPlayedLevel to -1.
		assertEquals(-1, integerPref("LastPlayedLevel"));
		Actor block = packBlock(3);
		assertEquals("3/120", labelText(block, "starLabel"));
		// A 600 px swipe to the left moves the pane to the next page; the tap waits until
		// scrolling stops so that the block is where it is drawn.
		drag(700, 230, 100, 230);
		until(() -> !((PagedScrollPane) field("scrollPane")).isScrolling(), 10);
		tap(block);
		until(() -> screen() == ScreenType.LevelScreen, 10);
		assertEquals("6X6", labelText("infoLabel"));
		// Level 0 has digit 2 in PackStar3, and its passPerfect mark is visible.
		assertTrue(((Actor) field(levelBlock(0), "passPerfect")).isVisible());
	}

	// job 14
	@Test
	public void buysAPackAndTheVipBundleWithCoins() {
		start("Tutorial0", "true", "Coins", "288");
		openFreePlay();
		tap(PackScreenResources.getInstance().buttonMoreLevels);
		until(() -> screen() == ScreenType.MorePacksScreen, 10);
		Actor pack7 = find(a -> a instanceof MorePackBlock && field(a, "pkindex").equals(7));
		Actor vip = find(a -> a instanceof MorePackBlock && field(a, "pkindex").equals(-1));
		Actor pack8 = find(a -> a instanceof MorePackBlock && field(a, "pkindex").equals(8));
		tap((Actor) field(pack7, "priceButton"));
		// Pack 7 costs 100 of the 288 coins, and its index joins UnlockedPack.
		assertEquals(188, integerPref("Coins"));
		assertEquals("0,1,2,3,4,5,6,7", prefs().getString("UnlockedPack", ""));
		assertTrue(((Actor) field(pack7, "purchased")).isVisible());
		tap((Actor) field(vip, "priceButton"));
		// 188 coins are too few for the bundle, so the tap leads to the coins screen and changes
		// nothing.
		until(() -> screen() == ScreenType.MoreCoinsScreen, 10);
		assertEquals(188, integerPref("Coins"));
		assertFalse(prefs().getBoolean("PacksVIP", false));
		// After this purchase the bundle takes every coin left, ending at exactly 0, and also
		// marks pack 8 purchased.
		game.onPurchaseSuccess(0, true);
		back();
		assertEquals(ScreenType.MorePacksScreen, screen());
		tap((Actor) field(vip, "priceButton"));
		assertEquals(0, prefs().getInteger("Coins", -1));
		assertTrue(prefs().getBoolean("PacksVIP", false));
		assertTrue(((Actor) field(pack8, "purchased")).isVisible());
	}

	// job 15
	@Test
	public void choosesAnOpenLevelAndALockedOneDoesNothing() {
		start("Tutorial0", "true", "Tutorial6", "true", "PackStar0", stars("21"));
		openFreePlay();
		tap(packBlock(0));
		until(() -> screen() == ScreenType.LevelScreen, 10);
		// With stars on levels 0 and 1, level 3 stays locked, and the tap leaves the level screen
		// in place.
		tap(levelBlock(3));
		frames(5);
		assertEquals(ScreenType.LevelScreen, screen());
		tap(levelBlock(2));
		until(() -> screen() == ScreenType.BoardScreen, 10);
		// The label counts from 1, so level index 2 shows 3.
		assertEquals("3", labelText("levelLabel"));
	}

	// job 16
	@Test
	public void freePlayBoardRecordsThePlay() {
		open(1, 1, "PackStar1", stars("1"));
		// Opening level 1 writes 1 at index 1 of PackPlayed1 and counts one pack and one level
		// played.
		assertEquals(stars("01"), prefs().getString("PackPlayed1", null));
		assertEquals(1, prefs().getInteger("LastPlayedLevel", -1));
		assertEquals(1, integerPref("PackPlayedCount"));
		assertEquals(1, integerPref("LevelPlayedCount"));
	}

	// job 17
	@Test
	public void drawsThroughBridgeBendAndBranchButNotIntoObstacleOrStation() {
		String lvl = open(1, 0);
		// Pack 1 level 0, then packs 3, 2 and 4: each pair of drags must close two lines through
		// that pack's tiles.
		draw(lvl, 4, 3, 2, 7, 12, 17, 18);
		draw(lvl, 9, 8, 7, 6, 11, 16);
		assertEquals("2/4", labelText("raillinesIndicatorLabel"));
		lvl = open(3, 0);
		draw(lvl, 10, 9, 8, 14, 20, 21, 27, 28);
		draw(lvl, 30, 31, 32, 26, 20, 19, 13, 7);
		assertEquals("2/6", labelText("raillinesIndicatorLabel"));
		lvl = open(2, 0);
		draw(lvl, 18, 12, 6);
		draw(lvl, 4, 3, 2, 1, 0, 6);
		assertEquals("2/6", labelText("raillinesIndicatorLabel"));
		lvl = open(4, 0);
		draw(lvl, 23, 17, 11);
		draw(lvl, 13, 14);
		// The moves into 11 and 14 are refused, so those paths stop at 17 and 13.
		assertEquals(List.of(23, 17), path(6));
		assertEquals(List.of(13), path(4));
	}

	// job 18
	@Test
	public void labelsShowCoverageLinesAndMoves() {
		String lvl = open(0, 0);
		// Before any move: no coverage, no closed lines, zero moves, level 1.
		assertEquals("0% 0/5 0 1", labels() + " " + labelText("levelLabel"));
		draw(lvl, 16, 17, 12);
		draw(lvl, 2, 1, 0, 5);
		// Seven of 25 cells are closed, which gives 28%.
		assertEquals("28% 2/5 2", labels());
		// A press and lift on cell 16, the start of the first drawn line, removes that line,
		// leaving five cells (20%), while the move count still rises to 3.
		draw(lvl, 16);
		assertEquals("20% 1/5 3", labels());
	}

	// job 19
	@Test
	public void reloadClearsTheBoard() {
		String lvl = open(0, 0);
		draw(lvl, 16, 17, 12);
		tap((Actor) field("reloadButton"));
		assertEquals("0% 0/5 0", labels());
		assertTrue(path(1).isEmpty());
		// The first digit of PackReplay0 belongs to level 0 and reads 2 after the reload.
		assertEquals('2', prefs().getString("PackReplay0", "").charAt(0));
	}

	// job 23
	@Test
	public void goodThenPerfectFinishStoresStars() {
		String lvl = open(0, 0);
		// The stray drags add moves before the full solve, so this finish rates 1 star, good; the
		// popup's reload and a clean solve then rate 2 stars, perfect.
		draw(lvl, 22, 21);
		draw(lvl, 16, 17, 12);
		solve(lvl);
		assertEquals(stars("1"), prefs().getString("PackStar0", null));
		result();
		find(BoardScreenResources.getInstance().finishedTextGood);
		tap((Actor) popup("reloadButton"));
		solve(lvl);
		assertEquals(stars("2"), prefs().getString("PackStar0", null));
		result();
		find(BoardScreenResources.getInstance().finishedTextPerfect);
	}

	// job 24
	@Test
	public void nextOpensTheFollowingLevel() {
		solve(open(0, 0));
		result();
		tap((Actor) popup("nextButton"));
		// The next level shows as 2 and has six lines, none of them closed.
		assertEquals("2 0/6", labelText("levelLabel") + " " + labelText("raillinesIndicatorLabel"));
		assertEquals(1, prefs().getInteger("LastPlayedLevel", -1));
		assertFalse(isDisplayed("levelFinished"));
	}

	// job 25
	@Test
	public void sharesASolvedLevelByEmailWithAJpeg() {
		solve(open(0, 0));
		result();
		String log = printedWhile(() -> {
			tap(MainScreenResources.getInstance().buttonEmailShare);
			idle(0.5f); // the poll comes due several times before the next frame runs it
		}, "[platform] mail");
		// Split with limit -1 keeps empty pieces, so pieces minus one is the number of mail lines,
		// which must be exactly one.
		assertEquals(log, 1, log.split("\\[platform\\] mail", -1).length - 1);
		FileHandle jpeg = Gdx.files.external("com.lanbetor.pocketrailroad/screenshot.jpg");
		byte[] bytes = jpeg.readBytes();
		// The file starts with the JPEG start-of-image marker.
		assertTrue(bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
		assertTrue(log, log.contains("I share my solution! (Original Pack #1, Level 1)"));
		assertTrue(log, log.contains("attachment: " + jpeg.file()));
	}

	// job 26
	@Test
	public void asksForHelpByEmailFromANotGoodResult() {
		String lvl = open(1, 5, "PackStar1", stars("11111"));
		draw(lvl, 17, 22, 23, 24);
		draw(lvl, 12, 11, 10, 15);
		draw(lvl, 18, 13, 8, 7, 6, 11, 16, 21, 20);
		// These four lines leave the board 92% covered, which rates not good.
		draw(lvl, 5, 0, 1, 2, 3, 4, 9);
		result();
		find(BoardScreenResources.getInstance().finishedTextNotGood);
		assertEquals("92%", labelText(field("levelFinished"), "coverageLabel"));
		String log = printedWhile(() -> tap(MainScreenResources.getInstance().buttonEmailAskHelp), "[platform] mail");
		assertTrue(log, log.contains("Help me to solve this puzzle!"));
		assertTrue(log, log.contains("attachment: " + Gdx.files.external("com.lanbetor.pocketrailroad/screenshot.jpg").file()));
	}

	// job 39
	@Test
	public void guidedFirstLevelTeachesEachLineAndIsStored() {
		start();
		String lvl = openLevel(0, 0);
		String[] steps = BoardScreenResources.tutorialText[0];
		find(labelWithText(steps[0]));
		back();
		tap(400, 240);
		find(labelWithText(steps[1]));
		draw(lvl, 19, 14, 9, 4, 3);
		assertTrue(path(2).isEmpty());
		draw(lvl, 22, 21, 20, 15, 10, 11, 6);
		draw(lvl, 16, 17, 12);
		draw(lvl, 19, 14, 9, 4, 3);
		draw(lvl, 7, 8, 13, 18, 23, 24);
		// After the lines are drawn in the taught order, the last step's text shows.
		find(labelWithText(steps[5]));
		tap(400, 240);
		// Not stored until the last line, 2, 1, 0, 5, is drawn.
		assertFalse(prefs().getBoolean("Tutorial0", false));
		draw(lvl, 2, 1, 0, 5);
		assertTrue(prefs().getBoolean("Tutorial0", false));
	}
}
