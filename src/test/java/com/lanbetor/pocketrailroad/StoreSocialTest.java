/*
 * Drives the store, coin purchase, Facebook connect reward, time-limited offer, daily bonus and
 * achievement flows through GameHarness, checking each result in the preferences and on screen.
 * Each test seeds preferences as key/value pairs given to start, then acts by tapping actors or by
 * calling the game's platform callbacks (loggedIn, loggedOut, onTimeSet, setMeInformation)
 * directly. Where the game animates, the test waits with until instead of asserting at once. Until
 * a test calls platform.setPaid(true), a BuyCoinBlock tap must leave the coins unchanged.
 */
package com.lanbetor.pocketrailroad;

import static com.lanbetor.pocketrailroad.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.lanbetor.pocketrailroad.blocks.AchievementButton;
import com.lanbetor.pocketrailroad.blocks.BuyCoinBlock;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.blocks.PriceButton;
import com.lanbetor.pocketrailroad.blocks.StoreBlock;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.resources.TimeLimitedOfferScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.util.Calendar;

import org.junit.Test;

public class StoreSocialTest {
	/**
	 * Returns this moment moved back one day, in milliseconds as a string, the form the tests
	 * write for LaunchDate and FirstDailyBonus; Calendar.add rolls over month ends, so on March 1
	 * it gives the last day of February.
	 */
	private static String yesterday() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		return String.valueOf(day.getTimeInMillis());
	}

	@Test
	public void storeBoosterFlipsAndBuysWithCoinsAndEarnsAnAchievement() { // jobs 31, 37
		start("Coins", "1000");
		tapStoreButton();
		assertEquals(ScreenType.StoreScreen, screen());
		// The PriceButton is looked for only once the PACKS VIP label shows, after the StoreBlock
		// tap.
		tap(find(a -> a instanceof StoreBlock));
		until(() -> isOnScreen(labelWithText("PACKS VIP")), 10);
		tap(find(a -> a instanceof PriceButton));
		until(() -> prefs().getBoolean("PacksVIP", false), 10);
		// 1000 - 712 = 288 coins were spent on PACKS VIP, and the purchase also unlocks
		// Achievement20 with one unclaimed achievement counted.
		assertEquals(712, integerPref("Coins"));
		until(() -> isOnScreen(SharedResources.getInstance().imagePurchased), 10);
		assertTrue(prefs().getBoolean("Achievement20", false));
		assertEquals(1, integerPref("NewAchievement"));
		// A second PriceButton tap after the purchase must open MoreCoinsScreen instead of buying:
		// coins stay at 712 and InfiniteHints stays unset.
		tap(find(a -> a instanceof PriceButton));
		until(() -> screen() == ScreenType.MoreCoinsScreen, 10);
		assertEquals(712, integerPref("Coins"));
		assertFalse(prefs().getBoolean("InfiniteHints", false));
	}

	@Test
	public void buyCoinsOnlyWhenTheStorePays() { // job 32
		start("Coins", "10");
		tapStoreButton();
		assertEquals(ScreenType.StoreScreen, screen());
		tap(find(a -> a instanceof CurrentCoinsButton));
		assertEquals(ScreenType.MoreCoinsScreen, screen());
		// Before setPaid the platform answers unpaid, so this tap leaves 10 coins; after it, one
		// tap adds 100 (10 → 110), and the new total is shown both here and on StoreScreen after
		// back.
		tap(find(a -> a instanceof BuyCoinBlock));
		assertEquals(10, integerPref("Coins"));
		platform.setPaid(true);
		tap(find(a -> a instanceof BuyCoinBlock));
		assertEquals(110, integerPref("Coins"));
		assertTrue(isOnScreen(labelWithText("110")));
		back();
		assertEquals(ScreenType.StoreScreen, screen());
		assertTrue(isOnScreen(labelWithText("110")));
	}

	@Test
	public void facebookLoginInSettingsAndFirstConnectReward() { // jobs 33, 41, 42
		start("Coins", "5");
		tap(MainScreenResources.getInstance().buttonSetting);
		tap(DailyBonusScreenResources.getInstance().buttonFacebookLogin);
		assertEquals(ScreenType.MainScreen, screen());
		assertEquals(5, integerPref("Coins"));
		back();
		tapStoreButton();
		assertEquals(ScreenType.StoreScreen, screen());
		// A loggedIn reported while the store is open pays nothing; the reward waits until the
		// main screen is back and shows +50.
		game.loggedIn("Main");
		assertEquals(5, integerPref("Coins"));
		back();
		assertTrue(isOnScreen(labelWithText("+50")));
		// 5 + 50 = 55, paid once: FacebookConnectReward is set and the +50 badge disappears, so
		// the third loggedIn still leaves 55.
		game.loggedIn("Main");
		assertEquals(55, integerPref("Coins"));
		assertTrue(prefs().getBoolean("FacebookConnectReward", false));
		assertFalse(isOnScreen(labelWithText("+50")));
		game.loggedIn("Main");
		assertEquals(55, integerPref("Coins"));
		// After loggedOut the settings panel offers the Facebook login button again.
		game.loggedOut("Null");
		tap(MainScreenResources.getInstance().buttonSetting);
		assertTrue(isOnScreen(DailyBonusScreenResources.getInstance().buttonFacebookLogin));
	}

	@Test
	public void connectRewardOnAFreePlayBoard() { // job 42
		start(tutorialsDone());
		openLevel(0, 0);
		// On an open free-play board, loggedIn("Board") pays the same 50-coin connect reward.
		game.loggedIn("Board");
		assertEquals(50, integerPref("Coins"));
	}

	@Test
	public void timeLimitedOfferFromFirstDailyBonusAndMenuButton() { // job 34
		start("PlayedGame", "true", "Coins", "150");
		until(() -> screen() == ScreenType.DailyBonusScreen, 10);
		tapLabel("DAY 1");
		until(() -> screen() == ScreenType.TimeLimitedOfferScreen, 10);
		back();
		assertEquals(ScreenType.MainScreen, screen());
		until(() -> isOnScreen(TimeLimitedOfferScreenResources.getInstance().buttonTimeLimitOffer), 10);
		tap(TimeLimitedOfferScreenResources.getInstance().buttonTimeLimitOffer);
		assertEquals(ScreenType.TimeLimitedOfferScreen, screen());
		tap(TimeLimitedOfferScreenResources.getInstance().buttonPurchaseNow);
		assertEquals(ScreenType.MoreCoinsScreen, screen());
		// 150 + 5 from the DAY 1 bonus; Purchase Now with 155 coins opens MoreCoinsScreen instead
		// of buying.
		assertEquals(155, integerPref("Coins"));
		platform.setPaid(true);
		tap(find(a -> a instanceof BuyCoinBlock));
		back();
		assertEquals(ScreenType.TimeLimitedOfferScreen, screen());
		tap(TimeLimitedOfferScreenResources.getInstance().buttonPurchaseNow);
		// The paid BuyCoinBlock took coins to 255 (155 + 100); the offer then spends 200, leaving
		// 55, gives 50 hints, unlocks pack 20 and marks the offer passed, so its menu button goes
		// away.
		assertEquals(55, integerPref("Coins"));
		assertEquals(50, integerPref("Hints"));
		assertTrue(prefs().getBoolean("TimeLimitPassed", false));
		assertTrue(prefs().getBoolean("TimeLimitOffer", false));
		assertEquals("0,1,2,3,4,5,6,20", prefs().getString("UnlockedPack", ""));
		until(() -> screen() == ScreenType.MainScreen, 10);
		until(() -> !isOnScreen(TimeLimitedOfferScreenResources.getInstance().buttonTimeLimitOffer), 10);
	}

	@Test
	public void dailyBonusStreakAndClaims() { // job 35
		start("PlayedGame", "true", "LaunchDate", yesterday(), "FirstDailyBonus", yesterday());
		// Launching the day after LaunchDate and FirstDailyBonus gives a streak of 1 with two
		// unclaimed days, DAY 1 and DAY 2.
		assertEquals(1, integerPref("ContinuousDays"));
		assertEquals(2, integerPref("NewDailyBonus"));
		until(() -> screen() == ScreenType.DailyBonusScreen, 10);
		// DAY 3 is not reached, so its tap pays nothing; DAY 2 pays 10 once and DAY 1 pays 5 (0 →
		// 10 → 15), each claim lowering NewDailyBonus by one.
		tapLabel("DAY 3");
		assertEquals(0, integerPref("Coins"));
		tapLabel("DAY 2");
		assertEquals(10, integerPref("Coins"));
		assertTrue(prefs().getBoolean("DailyBonus2", false));
		assertEquals(1, integerPref("NewDailyBonus"));
		tapLabel("DAY 2");
		assertEquals(10, integerPref("Coins"));
		tapLabel("DAY 1");
		assertEquals(15, integerPref("Coins"));
		assertEquals(0, integerPref("NewDailyBonus"));
	}

	@Test
	public void newDayClearsTheDailyKeys() { // job 36
		start();
		String[] keys = {"ContinuousDays", "NewDailyBonus", "InfiniteHints", "FirstShowToday", "DailyBonus1", "DailyBonus7"};
		for (String key : keys) prefs().putString(key, "1");
		// With the LaunchDate that start leaves, a time change keeps every daily key.
		game.onTimeSet();
		for (String key : keys) assertTrue(key, prefs().contains(key));
		// Moving LaunchDate back a day makes the next onTimeSet a new day: all six keys are
		// removed and LaunchDate is rewritten later than yesterday.
		prefs().putString("LaunchDate", yesterday());
		game.onTimeSet();
		for (String key : keys) assertFalse(key, prefs().contains(key));
		assertTrue(Long.parseLong(prefs().getString("LaunchDate", "0")) > Long.parseLong(yesterday()));
	}

	@Test
	public void claimAnAchievementRewardOnce() { // job 38
		start("Achievement20", "true", "NewAchievement", "1", "Coins", "5");
		tap(find(a -> a instanceof AchievementButton));
		assertEquals(ScreenType.AchievementScreen, screen());
		// The claim actor is kept so it can be tapped again after it leaves the screen; that
		// second tap must not pay again.
		Actor claim = find(MainScreenResources.getInstance().achievementClaim);
		tap(claim);
		// 5 + 30 reward = 35; the claim also sets AchievementCoin20 and clears the one
		// NewAchievement.
		until(() -> integerPref("Coins") == 35, 10);
		assertTrue(prefs().getBoolean("AchievementCoin20", false));
		assertEquals(0, integerPref("NewAchievement"));
		assertFalse(isOnScreen(MainScreenResources.getInstance().achievementClaim));
		tap(claim);
		seconds(0.3f);
		assertEquals(35, integerPref("Coins"));
	}

	@Test
	public void timeAttackLeaderboardAsksToConnect() { // jobs 43, 33, 45
		start();
		tap(MainScreenResources.getInstance().buttonTimeAttack);
		assertEquals(ScreenType.TimePackScreen, screen());
		assertTrue(isOnScreen(labelWithText("+50")));
		// Tapping the connect text only starts a login: coins stay 0 until loggedIn for "TimePack"
		// pays 50.
		tap(DailyBonusScreenResources.getInstance().imageFacebookConnectText);
		assertEquals(0, integerPref("Coins"));
		game.loggedIn("TimePack");
		assertEquals(50, integerPref("Coins"));
		assertTrue(isOnScreen(labelWithText("50")));
		// Clearing the user information and rendering two frames brings the connect text back,
		// while the +50 badge stays gone.
		game.setMeInformation(null);
		frames(2);
		assertFalse(isOnScreen(labelWithText("+50")));
		assertTrue(isOnScreen(DailyBonusScreenResources.getInstance().imageFacebookConnectText));
	}
}
