/*
 * Runs end-to-end tests of boosters and the time-attack mode through GameHarness. Each test starts
 * the game with stored preferences built by tutorialsDone and pairs such as "Coins", "60". It then
 * taps actors, advances frames, and checks labels, stored values, and which popup or screen is
 * shown. timeAttack walks from the main menu through the time pack screen to a board, and tapPrice
 * taps the price button inside a named popup.
 */
package com.lanbetor.pocketrailroad;

import static com.lanbetor.pocketrailroad.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lanbetor.pocketrailroad.blocks.PriceButton;
import com.lanbetor.pocketrailroad.blocks.TimePackBlock;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import org.junit.Test;

public class BoosterTimeAttackTest {
	private static final MainScreenResources MAIN = MainScreenResources.getInstance();

	private static void timeAttack() {
		tap(MAIN.buttonTimeAttack);
		until(() -> screen() == ScreenType.TimePackScreen, 10);
		tap(DailyBonusScreenResources.getInstance().buttonPlayA);
		until(() -> screen() == ScreenType.BoardScreen, 10);
		// Gives the board ten frames before the test taps anything.
		frames(10);
	}

	private static void tapPrice(String popup) {
		// findIn searches the named popup for its PriceButton.
		tap(findIn(popup, a -> a instanceof PriceButton));
		// Fifteen frames let the purchase update the balances and labels.
		frames(15);
	}

	@Test
	public void hintFillsALineAndInfiniteHintsCostNothing() { // job 20
		start(tutorialsDone("Hints", "1"));
		openLevel(0, 0);
		frames(10);
		// The single hint fills one line and leaves the count at 0, both stored and on the button.
		tap(MAIN.buttonHint);
		assertTrue(labelText("raillinesIndicatorLabel").startsWith("1/"));
		assertEquals(0, integerPref("Hints"));
		assertEquals("0", labelText(field("hintButton"), "hintLabel"));
		// With no hints left, a tap opens buyHint and fills nothing.
		tap(MAIN.buttonHint);
		frames(10);
		assertTrue(isDisplayed("buyHint"));
		assertTrue(labelText("raillinesIndicatorLabel").startsWith("1/"));

		// Infinite hints are switched on with the current time stored as InfiniteHintsTime.
		start(tutorialsDone("InfiniteHints", "true", "InfiniteHintsTime", String.valueOf(System.currentTimeMillis())));
		openLevel(0, 0);
		frames(10);
		// Waits for the infinite mark on the hint button before tapping.
		until(() -> ((Actor) field(field("hintButton"), "infinite")).isVisible(), 10);
		tap(MAIN.buttonHint);
		tap(MAIN.buttonHint);
		// Two taps fill two lines, the stored Hints count stays 0, and no purchase popup opens.
		assertTrue(labelText("raillinesIndicatorLabel").startsWith("2/"));
		assertEquals("0", prefs().getString("Hints", "0"));
		assertFalse(isDisplayed("buyHint"));
	}

	@Test
	public void buyHintsWithCoins() { // job 21
		start(tutorialsDone("Coins", "60"));
		openLevel(0, 0);
		frames(10);
		tap(MAIN.buttonHint);
		frames(10);
		assertTrue(isDisplayed("buyHint"));
		// The first purchase takes 50 coins for 5 hints: 60 - 50 = 10.
		tapPrice("buyHint");
		assertEquals(10, integerPref("Coins"));
		assertEquals(5, integerPref("Hints"));
		assertEquals("5", labelText(field("hintButton"), "hintLabel"));
		// With only 10 coins left, the second purchase opens MoreCoinsScreen and leaves both
		// balances unchanged.
		tapPrice("buyHint");
		until(() -> screen() == ScreenType.MoreCoinsScreen, 10);
		assertEquals(10, integerPref("Coins"));
		assertEquals(5, integerPref("Hints"));
		// Back returns to the board with buyHint still open, and a second back closes it.
		back();
		until(() -> screen() == ScreenType.BoardScreen, 10);
		assertTrue(isDisplayed("buyHint"));
		back();
		assertFalse(isDisplayed("buyHint"));
	}

	@Test
	public void pausePanelHoldsTheClockClosesAndLeaves() { // job 22
		start(tutorialsDone());
		timeAttack();
		tap(BoardScreenResources.getInstance().buttonPause);
		frames(10);
		assertTrue(isDisplayed("levelPaused"));
		String clock = labelText("countdownIndicator");
		// Sixty frames with the pause panel open leave the clock text unchanged.
		frames(60);
		assertEquals(clock, labelText("countdownIndicator"));
		tapImageIn("levelPaused", SharedResources.getInstance().buttonClose);
		assertFalse(isDisplayed("levelPaused"));
		// After closing the panel, sixty frames change the clock.
		frames(60);
		assertNotEquals(clock, labelText("countdownIndicator"));
		// Back opens the pause panel during play, and back again closes it.
		back();
		assertTrue(isDisplayed("levelPaused"));
		back();
		assertFalse(isDisplayed("levelPaused"));
		tap(BoardScreenResources.getInstance().buttonPause);
		frames(10);
		// Kept so its stages can be inspected after the screen is left.
		Object board = game.getScreen();
		tapImageIn("levelPaused", BoardScreenResources.getInstance().pausedButtonBack);
		until(() -> screen() == ScreenType.TimePackScreen, 10);
		// The board left behind frees its popup and background stages too (a freed stage is empty).
		assertEquals(0, ((Stage) field(board, "popupStage")).getActors().size);
		assertEquals(0, ((Stage) field(board, "bgStage")).getActors().size);
	}

	@Test
	public void timeAttackCountsDownMovesOnAndStoresTheBest() { // job 27
		start(tutorialsDone("Hints", "50"));
		timeAttack();
		String clock = labelText("countdownIndicator");
		frames(31);
		assertNotEquals(clock, labelText("countdownIndicator"));
		// Taps hints, at most 20 times, until the indicator reads n/n; the backreference requires
		// both numbers to be equal.
		for (int i = 0; i < 20 && !labelText("raillinesIndicatorLabel").matches("(\\d+)/\\1"); i++) tap(MAIN.buttonHint);
		// Solving the board moves on to level 1 with no lines filled.
		until(() -> labelText("levelLabel").equals("1"), 10);
		assertTrue(labelText("raillinesIndicatorLabel").startsWith("0/"));
		// 1800 frames let the clock run out, as the levelFinished check shows.
		frames(1800);
		assertTrue(isDisplayed("levelFinished"));
		assertEquals("1", labelText(field("levelFinished"), "solvedLabel"));
		assertEquals("1", labelText(field("levelFinished"), "bestLabel"));
		// The best result of 1 is stored under TimePack0 and shown on the pack's block.
		assertEquals(1, integerPref("TimePack0"));
		back();
		until(() -> screen() == ScreenType.TimePackScreen, 10);
		assertEquals("1", labelText(find(a -> a instanceof TimePackBlock), "starLabel"));
	}

	@Test
	public void skipReplacesTheLevelAndSpendsASkip() { // job 28
		start(tutorialsDone("Skips", "1", "Hints", "5"));
		timeAttack();
		tap(MAIN.buttonHint);
		assertTrue(labelText("raillinesIndicatorLabel").startsWith("1/"));
		// The skip spends the only skip, clears the filled line, and keeps the level label at 0.
		tap(MAIN.buttonSkip);
		assertEquals(0, integerPref("Skips"));
		assertEquals("0", labelText(field("skipButton"), "skipLabel"));
		assertTrue(labelText("raillinesIndicatorLabel").startsWith("0/"));
		assertEquals("0", labelText("levelLabel"));
		// With no skips left, a tap opens buySkip and spends nothing.
		tap(MAIN.buttonSkip);
		frames(10);
		assertTrue(isDisplayed("buySkip"));
		assertEquals(0, integerPref("Skips"));
	}

	@Test
	public void buySkipsWithCoins() { // job 29
		start(tutorialsDone("Coins", "150"));
		timeAttack();
		tap(MAIN.buttonSkip);
		frames(10);
		assertTrue(isDisplayed("buySkip"));
		String clock = labelText("countdownIndicator");
		// Five skips cost 100 coins: 150 - 100 = 50.
		tapPrice("buySkip");
		assertEquals(50, integerPref("Coins"));
		assertEquals(5, integerPref("Skips"));
		assertEquals("5", labelText(field("skipButton"), "skipLabel"));
		// The second purchase cannot be paid, so MoreCoinsScreen opens and both balances stay as
		// they were.
		tapPrice("buySkip");
		until(() -> screen() == ScreenType.MoreCoinsScreen, 10);
		assertEquals(50, integerPref("Coins"));
		assertEquals(5, integerPref("Skips"));
		back();
		until(() -> screen() == ScreenType.BoardScreen, 10);
		assertTrue(isDisplayed("buySkip"));
		// The clock text matches the moment buySkip opened, so time stood still while the popup
		// and the coins screen were up.
		assertEquals(clock, labelText("countdownIndicator"));
		tapImageIn("buySkip", SharedResources.getInstance().buttonClose);
		assertFalse(isDisplayed("buySkip"));
	}

	@Test
	public void buySkipOpensWithTheBalanceLeftByBuyingHints() { // jobs 21, 29
		start(tutorialsDone("Coins", "115"));
		timeAttack();
		tap(MAIN.buttonHint);
		frames(10);
		// Buying hints for 50 coins leaves 65, which buySkip shows as its balance when it opens
		// later.
		tapPrice("buyHint");
		tapImageIn("buyHint", SharedResources.getInstance().buttonClose);
		tap(MAIN.buttonSkip);
		frames(10);
		// Reads the curCoins label inside buySkip's curCoins block.
		assertEquals("65", labelText(field(field("buySkip"), "curCoins"), "curCoins"));
	}

	@Test
	public void timeUpSharesOnFacebook() { // job 30
		start(tutorialsDone());
		timeAttack();
		frames(1800);
		assertTrue(isDisplayed("levelFinished"));
		// Captures console output during the tap; the share must log an FB_Share event of type
		// TimeShare and leave the popup open.
		String log = printedWhile(() -> tap(MAIN.buttonFacebookShare));
		assertTrue(log, log.contains("FB_Share {type=TimeShare}"));
		assertTrue(isDisplayed("levelFinished"));
	}

	@Test
	public void hintTutorialGrantsHintsAndPaysCoins() { // job 40: "Tutorial6"
		start(tutorialsDone("Tutorial6", "false"));
		openLevel(0, 0);
		frames(10);
		// The tutorial grants 5 hints and shows the hint button.
		until(() -> ((Actor) field("hintButton")).isVisible() && integerPref("Hints") == 5, 10);
		tap(BoardScreenResources.getInstance().buttonPause);
		// While the tutorial runs, the pause button opens nothing.
		assertFalse(isDisplayed("levelPaused"));
		tap(MAIN.buttonHint);
		assertEquals(4, integerPref("Hints"));
		assertTrue(labelText("raillinesIndicatorLabel").startsWith("1/"));
		// A tap in the screen centre advances the tutorial, and the +5 Coins label ends it and
		// pays 5 coins.
		tap(400, 240);
		tapLabel("+5 Coins");
		until(() -> prefs().getBoolean("Tutorial6", false), 10);
		assertEquals(5, integerPref("Coins"));
	}

	@Test
	public void timeAttackTutorialGrantsSkipsAndHoldsTheClock() { // job 40: "Tutorial5"
		start(tutorialsDone("Tutorial5", "false"));
		timeAttack();
		tap(400, 240);
		// The tutorial grants 5 skips.
		until(() -> integerPref("Skips") == 5, 10);
		tap(BoardScreenResources.getInstance().buttonPause);
		assertFalse(isDisplayed("levelPaused"));
		tap(MAIN.buttonSkip);
		assertEquals(4, integerPref("Skips"));
		tap(400, 240);
		// The clock still reads 01:00, held while the tutorial runs.
		assertEquals("01:00", labelText("countdownIndicator"));
		tapLabel("+5 Coins");
		until(() -> prefs().getBoolean("Tutorial5", false), 10);
		assertEquals(5, integerPref("Coins"));
		frames(31);
		// After the reward, the clock starts counting down.
		assertNotEquals("01:00", labelText("countdownIndicator"));
	}

	@Test
	public void packTutorialCardShowsOnceOnTheFirstLevel() { // job 40: "Tutorial1"
		start(tutorialsDone("Tutorial1", "false"));
		openLevel(1, 0);
		frames(10);
		// Tapping the card marks Tutorial1 done and clears the tutorial field.
		tapLabel("New Block: Bridge");
		assertTrue(prefs().getBoolean("Tutorial1", false));
		assertNull(field("tutorial"));
		// With the card gone, the pause button opens levelPaused again.
		tap(BoardScreenResources.getInstance().buttonPause);
		frames(10);
		assertTrue(isDisplayed("levelPaused"));
	}
}
