/*
 * Checks startup on a freshly created FlowGame that reuses the harness platform: the loading
 * screen comes first and ignores back, the main menu follows, Free play opens the pack screen, and
 * back returns to the main menu.
 */
package com.lanbetor.pocketrailroad;

import static com.lanbetor.pocketrailroad.GameHarness.*;
import static org.junit.Assert.*;

import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsThroughLoadingToMainMenu() {
		start();
		game.dispose();
		game = new FlowGame(platform);
		game.create();
		assertEquals(ScreenType.LoadingScreen, screen());
		back();
		assertEquals(ScreenType.LoadingScreen, screen());
		until(() -> screen() == ScreenType.MainScreen, 20);
		tap(MainScreenResources.getInstance().buttonFreeplay);
		until(() -> screen() == ScreenType.PackScreen, 5);
		back();
		assertEquals(ScreenType.MainScreen, screen());
	}
}
