/*
 * Walks the main menu and its popups through GameHarness. Each test starts a new game with chosen
 * preferences, taps buttons by the texture regions held in the resource singletons, and waits on
 * screen changes or on a popup's position. Stored preferences and printed platform lines show what
 * a button did.
 */
package com.lanbetor.pocketrailroad;

import static com.lanbetor.pocketrailroad.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;

public class MenuTest {
	/**
	 * Kept so that taps can name buttons by their regions.
	 */
	static final MainScreenResources M = MainScreenResources.getInstance();
	static final SharedResources S = SharedResources.getInstance();

	/**
	 * Runs the tap, then waits up to 10 real seconds for the target screen.
	 */
	private static void go(Runnable tap, ScreenType to) {
		tap.run();
		until(() -> screen() == to, 10);
	}

	private static void shown(String popup, boolean shown) {
		Actor a = field(popup);
		// A popup counts as shown once its actions are done and it is visible below y 240, half
		// the stage height. It counts as hidden when it is invisible or at y 240 or above, for
		// example idle at y 480. Waiting for empty actions keeps the check from passing mid-slide.
		until(() -> a.getActions().isEmpty() && (a.isVisible() && a.getY() < 240) == shown, 10);
	}

	@Test // job 3
	public void backReturnsThroughTheStackAndClosesPopups() {
		start("Tutorial0", "true");
		openFreePlay();
		// The store opened from the pack screen returns there, so back follows the stack rather
		// than going to the menu.
		go(() -> tap(M.buttonStoreRect), ScreenType.StoreScreen);
		go(() -> back(), ScreenType.PackScreen);
		go(() -> back(), ScreenType.MainScreen);
		tap(M.buttonSetting);
		shown("settingGroup", true);
		back();
		shown("settingGroup", false);
		// Closing the panel with back must not also open the quit dialog.
		shown("quitGame", false);
	}

	@Test // job 4
	public void mainMenuButtonsOpenTheirScreens() {
		start();
		// With empty preferences the daily bonus entry is hidden.
		assertFalse(((Actor) field("dailyBonus")).isVisible());
		openFreePlay();
		go(() -> back(), ScreenType.MainScreen);
		go(() -> tap(M.buttonTimeAttack), ScreenType.TimePackScreen);
		go(() -> back(), ScreenType.MainScreen);
		go(() -> tapStoreButton(), ScreenType.StoreScreen);
		go(() -> back(), ScreenType.MainScreen);
		go(() -> tap(M.buttonAchievement), ScreenType.AchievementScreen);
		go(() -> back(), ScreenType.MainScreen);
		// A launch time of now, a played game and FirstShowToday make the bonus entry available on
		// a fresh start.
		start("LaunchDate", "" + Calendar.getInstance().getTimeInMillis(), "PlayedGame", "true", "FirstShowToday", "true");
		assertEquals(ScreenType.MainScreen, screen());
		go(() -> tap(M.buttonDailyBonus), ScreenType.DailyBonusScreen);
	}

	@Test // job 5
	public void settingsPanelOpensOverTheMenuAndCloses() {
		start();
		Actor freeplay = find(M.buttonFreeplay);
		// The line separator tells the shown message apart from the later "feature view hidden"
		// line.
		assertTrue(printedWhile(() -> tap(M.buttonSetting)).contains("feature view" + System.lineSeparator()));
		shown("settingGroup", true);
		// Tapping where the free play button lies under the panel leaves the menu in place.
		tap(freeplay);
		assertEquals(ScreenType.MainScreen, screen());
		assertTrue(printedWhile(() -> tap(S.buttonClose)).contains("feature view hidden"));
		shown("settingGroup", false);
	}

	@Test // jobs 6, 7
	public void musicAndSoundTogglesStoreTheirKeyAndSwapTheImage() {
		// Music starts disabled, so the settings panel shows buttonMusicClose first.
		start(tutorialsDone("DisableMusic", "true"));
		tap(M.buttonSetting);
		tap(M.buttonMusicClose);
		// Each getBoolean default is the opposite of the expected value, so a key that was never
		// written fails.
		assertFalse(prefs().getBoolean("DisableMusic", true));
		tap(M.buttonMusic);
		assertTrue(prefs().getBoolean("DisableMusic", false));
		// The image swaps back once the flag is set.
		find(M.buttonMusicClose);
		tap(M.buttonSound);
		assertTrue(prefs().getBoolean("DisableSound", false));
		tap(M.buttonSoundClose);
		assertFalse(prefs().getBoolean("DisableSound", true));
		find(M.buttonSound);
		tap(S.buttonClose);
		openLevel(0, 0);
		tap(BoardScreenResources.getInstance().buttonPause);
		frames(10);
		// The pause popup turns music on and sound off. The menu then shows buttonMusic and
		// buttonSoundClose only if those changes carried over, which the last taps and the
		// assertion confirm.
		tapImageIn("levelPaused", M.buttonMusicClose);
		tapImageIn("levelPaused", M.buttonSound);
		go(() -> tapImageIn("levelPaused", BoardScreenResources.getInstance().pausedButtonBack), ScreenType.LevelScreen);
		go(() -> back(), ScreenType.PackScreen);
		go(() -> back(), ScreenType.DailyBonusScreen); // the first menu after a game today
		go(() -> back(), ScreenType.MainScreen);
		tap(M.buttonSetting);
		tap(M.buttonMusic);
		tap(M.buttonSoundClose);
		assertTrue(prefs().getBoolean("DisableMusic", false) && !prefs().getBoolean("DisableSound", true));
	}

	@Test // job 8
	public void helpPagesTurnWithTheArrowsAndClose() {
		start();
		tap(M.buttonSetting);
		tap(S.buttonHelp);
		shown("settingGroup", false);
		shown("help", true);
		// The arrow reads 180 on the first page, turns to 0 after paging, and returns to 180 on
		// the way back.
		assertEquals(180, find(S.imageScrollArrow).getRotation(), 0);
		tap(S.imageScrollArrow);
		until(() -> find(S.imageScrollArrow).getRotation() == 0, 10);
		tap(S.imageScrollArrow);
		until(() -> find(S.imageScrollArrow).getRotation() == 180, 10);
		tap(S.buttonClose);
		shown("help", false);
	}

	@Test // job 9
	public void creditsShowTheVersionAndClose() {
		start();
		tap(M.buttonSetting);
		tap(S.buttonCredits);
		shown("credits", true);
		Actor credits = field("credits");
		findIn("credits", labelWithText("Pocket Railroad V1.0.0"));
		// The close button is the OneImageButton whose parent is the credits group itself.
		tap(find(a -> a instanceof OneImageButton && a.getParent() == credits));
		shown("credits", false);
	}

	@Test // jobs 10, 11
	public void rateSetsTheFlagAndMoreGamesCallsThePlatform() {
		start();
		tap(M.buttonRate);
		assertTrue(prefs().getBoolean("RateGame", false));
		// Only the printed platform line shows that More Games reached the platform.
		assertTrue(printedWhile(() -> tap(M.buttonMoreGames)).contains("[platform] more games"));
		assertEquals(ScreenType.MainScreen, screen());
	}

	@Test // jobs 3, 12
	public void backOnTheMenuAsksToQuitAndYesExits() throws Exception {
		start();
		back();
		shown("quitGame", true);
		back();
		shown("quitGame", false);
		back();
		shown("quitGame", true);
		tap(DailyBonusScreenResources.getInstance().buttonNo);
		shown("quitGame", false);
		back();
		shown("quitGame", true);
		// The private running flag sits on the superclass of TestApp.app's class.
		Field running = TestApp.app.getClass().getSuperclass().getDeclaredField("running");
		running.setAccessible(true);
		tap(DailyBonusScreenResources.getInstance().buttonYes);
		assertFalse(running.getBoolean(TestApp.app));
		// Set back so the shared app keeps running for later tests.
		running.setBoolean(TestApp.app, true);
	}
}
