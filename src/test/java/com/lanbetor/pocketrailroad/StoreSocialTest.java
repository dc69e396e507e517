package com.lanbetor.pocketrailroad;

import static com.lanbetor.pocketrailroad.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lanbetor.gdx.extensions.LightEffectDrawable;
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
import java.util.function.Predicate;

import org.junit.Test;

public class StoreSocialTest {
	private static Predicate<Actor> label(String text) {
		return a -> a instanceof Label && ((Label) a).getText().toString().equals(text);
	}

	private static boolean shows(Predicate<Actor> match) {
		try {
			find(match);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	private static boolean shows(TextureRegion region) {
		try {
			find(region);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	private static void openStore() {
		tap(find(a -> a instanceof Image && ((Image) a).getDrawable() instanceof LightEffectDrawable));
		assertEquals(ScreenType.StoreScreen, screen());
	}

	private static String yesterday() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		return String.valueOf(day.getTimeInMillis());
	}

	@Test
	public void storeBoosterFlipsAndBuysWithCoinsAndEarnsAnAchievement() { // jobs 31, 37
		start("Coins", "1000");
		openStore();
		tap(find(a -> a instanceof StoreBlock));
		until(() -> shows(label("PACKS VIP")), 10);
		tap(find(a -> a instanceof PriceButton));
		until(() -> prefs().getBoolean("PacksVIP", false), 10);
		assertEquals(712, prefs().getInteger("Coins", 0));
		until(() -> shows(SharedResources.getInstance().imagePurchased), 10);
		assertTrue(prefs().getBoolean("Achievement20", false));
		assertEquals(1, prefs().getInteger("NewAchievement", 0));
		tap(find(a -> a instanceof PriceButton));
		until(() -> screen() == ScreenType.MoreCoinsScreen, 10);
		assertEquals(712, prefs().getInteger("Coins", 0));
		assertFalse(prefs().getBoolean("InfiniteHints", false));
	}

	@Test
	public void buyCoinsOnlyWhenTheStorePays() { // job 32
		start("Coins", "10");
		openStore();
		tap(find(a -> a instanceof CurrentCoinsButton));
		assertEquals(ScreenType.MoreCoinsScreen, screen());
		tap(find(a -> a instanceof BuyCoinBlock));
		assertEquals(10, prefs().getInteger("Coins", 0));
		platform.setPaid(true);
		tap(find(a -> a instanceof BuyCoinBlock));
		assertEquals(110, prefs().getInteger("Coins", 0));
		assertTrue(shows(label("110")));
		back();
		assertEquals(ScreenType.StoreScreen, screen());
		assertTrue(shows(label("110")));
	}

	@Test
	public void facebookLoginInSettingsAndFirstConnectReward() { // jobs 33, 41, 42
		start("Coins", "5");
		tap(MainScreenResources.getInstance().buttonSetting);
		tap(DailyBonusScreenResources.getInstance().buttonFacebookLogin);
		assertEquals(ScreenType.MainScreen, screen());
		assertEquals(5, prefs().getInteger("Coins", 0));
		back();
		openStore();
		game.loggedIn("Main");
		assertEquals(5, prefs().getInteger("Coins", 0));
		back();
		assertTrue(shows(label("+50")));
		game.loggedIn("Main");
		assertEquals(55, prefs().getInteger("Coins", 0));
		assertTrue(prefs().getBoolean("FacebookConnectReward", false));
		assertFalse(shows(label("+50")));
		game.loggedIn("Main");
		assertEquals(55, prefs().getInteger("Coins", 0));
		game.loggedOut("Null");
		tap(MainScreenResources.getInstance().buttonSetting);
		assertTrue(shows(DailyBonusScreenResources.getInstance().buttonFacebookLogin));
	}

	@Test
	public void timeLimitedOfferFromFirstDailyBonusAndMenuButton() { // job 34
		start("PlayedGame", "true", "Coins", "150");
		until(() -> screen() == ScreenType.DailyBonusScreen, 10);
		tap(find(label("DAY 1")));
		until(() -> screen() == ScreenType.TimeLimitedOfferScreen, 10);
		back();
		assertEquals(ScreenType.MainScreen, screen());
		until(() -> shows(TimeLimitedOfferScreenResources.getInstance().buttonTimeLimitOffer), 10);
		tap(TimeLimitedOfferScreenResources.getInstance().buttonTimeLimitOffer);
		assertEquals(ScreenType.TimeLimitedOfferScreen, screen());
		tap(TimeLimitedOfferScreenResources.getInstance().buttonPurchaseNow);
		assertEquals(ScreenType.MoreCoinsScreen, screen());
		assertEquals(155, prefs().getInteger("Coins", 0));
		platform.setPaid(true);
		tap(find(a -> a instanceof BuyCoinBlock));
		back();
		assertEquals(ScreenType.TimeLimitedOfferScreen, screen());
		tap(TimeLimitedOfferScreenResources.getInstance().buttonPurchaseNow);
		assertEquals(55, prefs().getInteger("Coins", 0));
		assertEquals(50, prefs().getInteger("Hints", 0));
		assertTrue(prefs().getBoolean("TimeLimitPassed", false));
		assertTrue(prefs().getBoolean("TimeLimitOffer", false));
		assertEquals("0,1,2,3,4,5,6,20", prefs().getString("UnlockedPack", ""));
		until(() -> screen() == ScreenType.MainScreen, 10);
		until(() -> !shows(TimeLimitedOfferScreenResources.getInstance().buttonTimeLimitOffer), 10);
	}

	@Test
	public void dailyBonusStreakAndClaims() { // job 35
		start("PlayedGame", "true", "LaunchDate", yesterday(), "FirstDailyBonus", yesterday());
		assertEquals(1, prefs().getInteger("ContinuousDays", 0));
		assertEquals(2, prefs().getInteger("NewDailyBonus", 0));
		until(() -> screen() == ScreenType.DailyBonusScreen, 10);
		tap(find(label("DAY 3")));
		assertEquals(0, prefs().getInteger("Coins", 0));
		tap(find(label("DAY 2")));
		assertEquals(10, prefs().getInteger("Coins", 0));
		assertTrue(prefs().getBoolean("DailyBonus2", false));
		assertEquals(1, prefs().getInteger("NewDailyBonus", 0));
		tap(find(label("DAY 2")));
		assertEquals(10, prefs().getInteger("Coins", 0));
		tap(find(label("DAY 1")));
		assertEquals(15, prefs().getInteger("Coins", 0));
		assertEquals(0, prefs().getInteger("NewDailyBonus", 0));
	}

	@Test
	public void newDayClearsTheDailyKeys() { // job 36
		start();
		String[] keys = {"ContinuousDays", "NewDailyBonus", "InfiniteHints", "FirstShowToday", "DailyBonus1", "DailyBonus7"};
		for (String key : keys) prefs().putString(key, "1");
		game.onTimeSet();
		for (String key : keys) assertTrue(key, prefs().contains(key));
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
		Actor claim = find(MainScreenResources.getInstance().achievementClaim);
		tap(claim);
		until(() -> prefs().getInteger("Coins", 0) == 35, 10);
		assertTrue(prefs().getBoolean("AchievementCoin20", false));
		assertEquals(0, prefs().getInteger("NewAchievement", 0));
		assertFalse(shows(MainScreenResources.getInstance().achievementClaim));
		tap(claim);
		seconds(0.3f);
		assertEquals(35, prefs().getInteger("Coins", 0));
	}

	@Test
	public void timeAttackLeaderboardAsksToConnect() { // jobs 43, 33, 45
		start();
		tap(MainScreenResources.getInstance().buttonTimeAttack);
		assertEquals(ScreenType.TimePackScreen, screen());
		assertTrue(shows(label("+50")));
		tap(DailyBonusScreenResources.getInstance().imageFacebookConnectText);
		assertEquals(0, prefs().getInteger("Coins", 0));
		game.loggedIn("TimePack");
		assertEquals(50, prefs().getInteger("Coins", 0));
		assertTrue(shows(label("50")));
		game.setMeInformation(null);
		frames(2);
		assertFalse(shows(label("+50")));
		assertTrue(shows(DailyBonusScreenResources.getInstance().imageFacebookConnectText));
	}
}
