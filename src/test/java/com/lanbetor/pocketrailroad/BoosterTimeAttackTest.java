package com.lanbetor.pocketrailroad;

import static com.lanbetor.pocketrailroad.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lanbetor.pocketrailroad.blocks.LevelBlock;
import com.lanbetor.pocketrailroad.blocks.PackBlock;
import com.lanbetor.pocketrailroad.blocks.PriceButton;
import com.lanbetor.pocketrailroad.blocks.TimePackBlock;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BoosterTimeAttackTest {
	private static final MainScreenResources MAIN = MainScreenResources.getInstance();

	private static String[] done(String... more) {
		List<String> all = new ArrayList<>();
		for (int i = 0; i <= 6; i++) Collections.addAll(all, "Tutorial" + i, "true");
		Collections.addAll(all, more);
		return all.toArray(new String[0]);
	}

	private static void freePlay(int pack) {
		tap(MAIN.buttonFreeplay);
		until(() -> screen() == ScreenType.PackScreen, 10);
		tap(find(a -> a instanceof PackBlock && field(a, "starLabel") != null && Integer.valueOf(pack).equals(field(a, "packID"))));
		until(() -> screen() == ScreenType.LevelScreen, 10);
		tap(find(a -> a instanceof LevelBlock && Integer.valueOf(0).equals(field(a, "index"))));
		until(() -> screen() == ScreenType.BoardScreen, 10);
		frames(10);
	}

	private static void timeAttack() {
		tap(MAIN.buttonTimeAttack);
		until(() -> screen() == ScreenType.TimePackScreen, 10);
		tap(DailyBonusScreenResources.getInstance().buttonPlayA);
		until(() -> screen() == ScreenType.BoardScreen, 10);
		frames(10);
	}

	private static String text(Object owner, String label) {
		return ((Label) field(owner, label)).getText().toString();
	}

	private static String text(String label) {
		return text(game.getScreen(), label);
	}

	private static boolean shown(String popup) {
		return field(field(popup), "displayed");
	}

	private static void tapIn(String popup, TextureRegion region) {
		Actor p = field(popup);
		tap(find(a -> a.isDescendantOf(p) && a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
				&& ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() == region));
	}

	private static void tapPrice(String popup) {
		Actor p = field(popup);
		tap(find(a -> a instanceof PriceButton && a.isDescendantOf(p)));
		frames(15);
	}

	private static void tapText(String text) {
		tap(find(a -> a instanceof Label && ((Label) a).getText().toString().equals(text)));
	}

	private static int pref(String key) {
		return prefs().getInteger(key, 0);
	}

	@Test
	public void hintFillsALineAndInfiniteHintsCostNothing() { // job 20
		start(done("Hints", "1"));
		freePlay(0);
		tap(MAIN.buttonHint);
		assertTrue(text("raillinesIndicatorLabel").startsWith("1/"));
		assertEquals(0, pref("Hints"));
		assertEquals("0", text(field("hintButton"), "hintLabel"));
		tap(MAIN.buttonHint);
		frames(10);
		assertTrue(shown("buyHint"));
		assertTrue(text("raillinesIndicatorLabel").startsWith("1/"));

		start(done("InfiniteHints", "true", "InfiniteHintsTime", String.valueOf(System.currentTimeMillis())));
		freePlay(0);
		until(() -> ((Actor) field(field("hintButton"), "infinite")).isVisible(), 10);
		tap(MAIN.buttonHint);
		tap(MAIN.buttonHint);
		assertTrue(text("raillinesIndicatorLabel").startsWith("2/"));
		assertEquals("0", prefs().getString("Hints", "0"));
		assertFalse(shown("buyHint"));
	}

	@Test
	public void buyHintsWithCoins() { // job 21
		start(done("Coins", "60"));
		freePlay(0);
		tap(MAIN.buttonHint);
		frames(10);
		assertTrue(shown("buyHint"));
		tapPrice("buyHint");
		assertEquals(10, pref("Coins"));
		assertEquals(5, pref("Hints"));
		assertEquals("5", text(field("hintButton"), "hintLabel"));
		tapPrice("buyHint");
		until(() -> screen() == ScreenType.MoreCoinsScreen, 10);
		assertEquals(10, pref("Coins"));
		assertEquals(5, pref("Hints"));
		back();
		until(() -> screen() == ScreenType.BoardScreen, 10);
		assertTrue(shown("buyHint"));
		back();
		assertFalse(shown("buyHint"));
	}

	@Test
	public void pausePanelHoldsTheClockClosesAndLeaves() { // job 22
		start(done());
		timeAttack();
		tap(BoardScreenResources.getInstance().buttonPause);
		frames(10);
		assertTrue(shown("levelPaused"));
		String clock = text("countdownIndicator");
		frames(60);
		assertEquals(clock, text("countdownIndicator"));
		tapIn("levelPaused", SharedResources.getInstance().buttonClose);
		assertFalse(shown("levelPaused"));
		frames(60);
		assertNotEquals(clock, text("countdownIndicator"));
		back();
		assertTrue(shown("levelPaused"));
		back();
		assertFalse(shown("levelPaused"));
		tap(BoardScreenResources.getInstance().buttonPause);
		frames(10);
		tapIn("levelPaused", BoardScreenResources.getInstance().pausedButtonBack);
		until(() -> screen() == ScreenType.TimePackScreen, 10);
	}

	@Test
	public void timeAttackCountsDownMovesOnAndStoresTheBest() { // job 27
		start(done("Hints", "50"));
		timeAttack();
		String clock = text("countdownIndicator");
		frames(31);
		assertNotEquals(clock, text("countdownIndicator"));
		for (int i = 0; i < 20 && !text("raillinesIndicatorLabel").matches("(\\d+)/\\1"); i++) tap(MAIN.buttonHint);
		until(() -> text("levelLabel").equals("1"), 10);
		assertTrue(text("raillinesIndicatorLabel").startsWith("0/"));
		frames(1800);
		assertTrue(shown("levelFinished"));
		assertEquals("1", text(field("levelFinished"), "solvedLabel"));
		assertEquals("1", text(field("levelFinished"), "bestLabel"));
		assertEquals(1, pref("TimePack0"));
		back();
		until(() -> screen() == ScreenType.TimePackScreen, 10);
		assertEquals("1", text(find(a -> a instanceof TimePackBlock), "starLabel"));
	}

	@Test
	public void skipReplacesTheLevelAndSpendsASkip() { // job 28
		start(done("Skips", "1", "Hints", "5"));
		timeAttack();
		tap(MAIN.buttonHint);
		assertTrue(text("raillinesIndicatorLabel").startsWith("1/"));
		tap(MAIN.buttonSkip);
		assertEquals(0, pref("Skips"));
		assertEquals("0", text(field("skipButton"), "skipLabel"));
		assertTrue(text("raillinesIndicatorLabel").startsWith("0/"));
		assertEquals("0", text("levelLabel"));
		tap(MAIN.buttonSkip);
		frames(10);
		assertTrue(shown("buySkip"));
		assertEquals(0, pref("Skips"));
	}

	@Test
	public void buySkipsWithCoins() { // job 29
		start(done("Coins", "150"));
		timeAttack();
		tap(MAIN.buttonSkip);
		frames(10);
		assertTrue(shown("buySkip"));
		String clock = text("countdownIndicator");
		tapPrice("buySkip");
		assertEquals(50, pref("Coins"));
		assertEquals(5, pref("Skips"));
		assertEquals("5", text(field("skipButton"), "skipLabel"));
		tapPrice("buySkip");
		until(() -> screen() == ScreenType.MoreCoinsScreen, 10);
		assertEquals(50, pref("Coins"));
		assertEquals(5, pref("Skips"));
		back();
		until(() -> screen() == ScreenType.BoardScreen, 10);
		assertTrue(shown("buySkip"));
		assertEquals(clock, text("countdownIndicator"));
		tapIn("buySkip", SharedResources.getInstance().buttonClose);
		assertFalse(shown("buySkip"));
	}

	@Test
	public void timeUpSharesOnFacebook() { // job 30
		start(done());
		timeAttack();
		frames(1800);
		assertTrue(shown("levelFinished"));
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			tap(MAIN.buttonFacebookShare);
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString(), log.toString().contains("FB_Share {type=TimeShare}"));
		assertTrue(shown("levelFinished"));
	}

	@Test
	public void hintTutorialGrantsHintsAndPaysCoins() { // job 40: "Tutorial6"
		start(done("Tutorial6", "false"));
		freePlay(0);
		until(() -> ((Actor) field("hintButton")).isVisible() && pref("Hints") == 5, 10);
		tap(BoardScreenResources.getInstance().buttonPause);
		assertFalse(shown("levelPaused"));
		tap(MAIN.buttonHint);
		assertEquals(4, pref("Hints"));
		assertTrue(text("raillinesIndicatorLabel").startsWith("1/"));
		tap(400, 240);
		tapText("+5 Coins");
		until(() -> prefs().getBoolean("Tutorial6", false), 10);
		assertEquals(5, pref("Coins"));
	}

	@Test
	public void timeAttackTutorialGrantsSkipsAndHoldsTheClock() { // job 40: "Tutorial5"
		start(done("Tutorial5", "false"));
		timeAttack();
		tap(400, 240);
		until(() -> pref("Skips") == 5, 10);
		tap(BoardScreenResources.getInstance().buttonPause);
		assertFalse(shown("levelPaused"));
		tap(MAIN.buttonSkip);
		assertEquals(4, pref("Skips"));
		tap(400, 240);
		assertEquals("01:00", text("countdownIndicator"));
		tapText("+5 Coins");
		until(() -> prefs().getBoolean("Tutorial5", false), 10);
		assertEquals(5, pref("Coins"));
		frames(31);
		assertNotEquals("01:00", text("countdownIndicator"));
	}

	@Test
	public void packTutorialCardShowsOnceOnTheFirstLevel() { // job 40: "Tutorial1"
		start(done("Tutorial1", "false"));
		freePlay(1);
		tapText("New Block: Bridge");
		assertTrue(prefs().getBoolean("Tutorial1", false));
		assertNull(field("tutorial"));
		tap(BoardScreenResources.getInstance().buttonPause);
		frames(10);
		assertTrue(shown("levelPaused"));
	}
}
