/*
 * Shows a popup where the player spends coins on hint packs, with one block per pack, and slides
 * it on and off the screen. Each block's listener reads the coin balance from
 * EncryptedPreferences. If the balance covers the price, the listener plays a coin animation,
 * moves coins into hints, updates achievement progress, flushes, refreshes the board and the coin
 * display, and logs analytics events. When coins fall short it opens the more-coins screen
 * instead. The BoardScreen passed in receives achievement unlocks and refreshes; show calls
 * updateState before sliding in so the balance is current.
 */
package com.lanbetor.pocketrailroad.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.blocks.BuyHintBlock;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.resources.StoreScreenResources;
import com.lanbetor.pocketrailroad.screens.BoardScreen;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BuyHint extends Group {

	private static final float delayTime1 = 0.1f;
	private static final float delayTime2 = 0.1f;

	/**
	 * Slide distance: half the screen height plus half the group height, as in AskHelp.
	 */
	private float offset;
	public boolean displayed = false;

	// Current coins
	private CurrentCoinsButton curCoins;

	// Screen game
	private FlowGame game;
	private BoardScreen board;

	public BuyHint(FlowGame mGame, BoardScreen mBoard) {
		game = mGame;
		board = mBoard;

		Image mWoodDown = new Image(
				SharedResources.getInstance().backgroundWoodDown);
		// Scaled to 630 wide at x = -20, so the strip overhangs the 590-wide panel by 20 on each
		// side.
		mWoodDown.setScale(630 / mWoodDown.getWidth());
		mWoodDown.setPosition(-20, 0);
		addActor(mWoodDown);
		Image mWoodLeft = new Image(
				SharedResources.getInstance().backgroundWoodLeft);
		mWoodLeft.setHeight(280);
		mWoodLeft.setWidth(35);
		// Side strips are fixed at 35 by 280 and start at the panel's bottom; the left one
		// overlaps the panel's left edge by 5.
		mWoodLeft.setPosition(-mWoodLeft.getWidth() + 5,
				mWoodDown.getHeight() * mWoodDown.getScaleY() - 5);
		addActor(mWoodLeft);
		Image mWoodRight = new Image(
				SharedResources.getInstance().backgroundWoodRight);
		mWoodRight.setHeight(280);
		mWoodRight.setWidth(35);
		mWoodRight.setPosition(585,
				mWoodDown.getHeight() * mWoodDown.getScaleY() - 5);
		addActor(mWoodRight);
		Image mWoodUp = new Image(
				SharedResources.getInstance().backgroundWoodUp);
		mWoodUp.setScale(650 / mWoodUp.getWidth());
		mWoodUp.setPosition(-30, 280 + mWoodDown.getHeight()
				* mWoodDown.getScaleY() - 10);
		addActor(mWoodUp);

		// The panel sits 5 below the bottom strip's top, so the two overlap.
		float offsetY = mWoodDown.getHeight() * mWoodDown.getScaleY() - 5;

		Image mPopup = new Image(MainScreenResources.getInstance().backgroundWood);
		mPopup.setWidth(590);
		mPopup.setHeight(280);
		mPopup.setPosition(0, offsetY);
		addActor(mPopup);

		setWidth(590);
		setHeight(mWoodUp.getY() + mWoodUp.getHeight());

		offset = (game.getHeight() + getHeight()) / 2.0f;

		Image leaf1 = new Image(SharedResources.getInstance().leaf1);
		addActor(leaf1);
		Image leaf2 = new Image(SharedResources.getInstance().leaf2);
		addActor(leaf2);
		Image leaf3 = new Image(SharedResources.getInstance().leaf3);
		addActor(leaf3);

		leaf1.setPosition(mPopup.getX() - 35, mPopup.getY() + 280 - 40);
		leaf2.setPosition(mPopup.getX() - leaf2.getWidth() + 5, mPopup.getY() + 280 * 2 / 3.0f);
		leaf3.setPosition(mPopup.getX() + 590 - leaf3.getWidth() / 2 - 10, mPopup.getY() + 280 - 30);

		curCoins = new CurrentCoinsButton(game, true);
		// The coin display hangs 65 left of the panel, with its top at the group's top.
		curCoins.setPosition(-65, getHeight() - curCoins.getHeight());
		addActor(curCoins);
		
		Image title = new Image(
				BoardScreenResources.getInstance().buyHintTitle);
		// The title is centred unless that would overlap the coin display; then it starts 2 past
		// the display's right edge. If the display ends at 135, a 400-wide title would centre at
		// 95 and moves to 137, while a 300-wide title stays at 145.
		title.setPosition(
				Math.max((590 - title.getWidth()) / 2,
						curCoins.getX() + curCoins.getWidth() + 2),
				280 + offsetY - 30);
		addActor(title);

		Image moreHintText = new Image(
				BoardScreenResources.getInstance().imageMoreHintText);
		moreHintText.setPosition(60, 210 + offsetY);
		addActor(moreHintText);

		// Blocks run left to right from x = 20 with gaps of 20; three 170-wide blocks land at 20,
		// 210 and 400.
		float curX = 20;
		for (int i = 0; i < StoreScreenResources.getHintsSize(); i++) {
			final BuyHintBlock buyHintBlock = new BuyHintBlock(game, i);
			buyHintBlock.setPosition(curX, offsetY + 20);
			addActor(buyHintBlock);
			curX += buyHintBlock.getWidth() + 20;

			// The loop index is copied to a final local so each listener keeps its own pack.
			final int index = i;
			buyHintBlock.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// The balance is read from preferences on every click, not cached.
					int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0);
					int priceCoins = StoreScreenResources.getHintCoin(index);

					// A balance equal to the price is enough.
					if (coins >= priceCoins) {
						int amount = StoreScreenResources.getHintAmount(index);
						// Flying coins
						AudioResources.getInstance().playPurchasedSound();

						FlingCoinHintSkip mFlingCoin = new FlingCoinHintSkip(
								1, amount);
						// Centred horizontally on the block, at its bottom edge.
						mFlingCoin
								.setPosition(
										buyHintBlock.getX()
												+ (buyHintBlock.getWidth() - mFlingCoin
														.getWidth()) / 2,
										buyHintBlock.getY());
						addActor(mFlingCoin);

						int curHints = EncryptedPreferences.getInstance().getInteger(
								"Hints", 0);

						coins = coins - priceCoins;
						curHints = curHints + amount;
						
						// CumHints adds up purchased hints only until achievement 23 is unlocked;
						// from 15, buying 5 reaches 20 and unlocks it.
						if (!board.hasAchievement(23)) {
							int curCumHints = EncryptedPreferences.getInstance().getInteger("CumHints", 0);						
							curCumHints = curCumHints + amount;
							EncryptedPreferences.getInstance().putInteger("CumHints", curCumHints);	
							
							if (curCumHints >= 20)
								board.activeAchievement(23);
						}

						// Coins, Hints and any CumHints change are written out by this one flush.
						EncryptedPreferences.getInstance().putInteger("Coins", coins);
						EncryptedPreferences.getInstance().putInteger("Hints",
								curHints);
						EncryptedPreferences.getInstance().flush();
						
						// For achievement
						if (!board.hasAchievement(18))
							board.activeAchievement(18);
						
						board.updateState();
						updateState();
						
						Calendar mCal = Calendar.getInstance();
						long launchTime = EncryptedPreferences.getInstance().getLong(
								"FirstLaunchDate", 0);
						// With no stored first-launch time, now is saved as both LaunchDate and
						// FirstLaunchDate, so launch and now are the same instant.
						if (launchTime == 0) {
							launchTime = mCal.getTimeInMillis();
							EncryptedPreferences.getInstance().putLong("LaunchDate",
									launchTime);
							EncryptedPreferences.getInstance().putLong(
									"FirstLaunchDate", launchTime);
							EncryptedPreferences.getInstance().flush();
						}
						
						Calendar mLaunch = Calendar.getInstance();
						mLaunch.setTimeInMillis(launchTime);
						// One is added, so a zero-day gap is logged as day 1.
						long days = MyUtils.daysBetween(mLaunch, mCal) + 1;
						
						int totalPackCount = EncryptedPreferences.getInstance().getInteger(
								"PackPlayedCount", 0);
						int totalLevelCount = EncryptedPreferences.getInstance().getInteger(
								"LevelPlayedCount", 0);

						// The same map feeds both events; coins carries the price spent, not the
						// balance.
						Map<String, String> articleParams = new HashMap<String, String>();						
						articleParams.put(EventParameters.day.toString(), String.valueOf(days));
						articleParams.put(EventParameters.pack.toString(), String.valueOf(totalPackCount));
						articleParams.put(EventParameters.level.toString(), String.valueOf(totalLevelCount));
						articleParams.put(EventParameters.coins.toString(), String.valueOf(priceCoins));
						// Index 0 logs HintA and index 1 logs HintB.
						articleParams.put(EventParameters.type.toString(),	EventTypes.Hint.toString() +  (char)('A' + index));
				    	
						// For Flurry
				    	boolean firstConsumeLogged = EncryptedPreferences.getInstance().getBoolean("First_Coins_Consume", false);
				    	// The flag is stored only after logging, so First_Coins_Consume is sent
				    	// only while it is false, and that purchase also logs Coins_Consume.
				    	if (!firstConsumeLogged) {
				    		((FlurryInterface) game.android_app).logEvent(EventKeys.First_Coins_Consume.toString(), articleParams);
				    		EncryptedPreferences.getInstance().putBoolean("First_Coins_Consume", true);
				    		EncryptedPreferences.getInstance().flush();
				    	}

					    ((FlurryInterface) game.android_app).logEvent(EventKeys.Coins_Consume.toString(), articleParams);
					} else {
						AudioResources.getInstance().playButtonSound();

						// Short of coins, the player goes to the more-coins screen with the same
						// HintA-style label used as the analytics type.
						game.gotoScreen(ScreenType.MoreCoinsScreen, EventTypes.Hint.toString() +  (char)('A' + index), -1);
					}
				}
			});
		}

		OneImageButton mCloseButton = new OneImageButton(
				SharedResources.getInstance().buttonClose);
		// Sits on the panel's top-right corner, nudged 15 right and 5 up.
		mCloseButton.setPosition(mPopup.getX() + 590 - mCloseButton.getWidth()
				/ 2 + 15, mPopup.getY() + 280 - mCloseButton.getHeight() / 2
				+ 5);
		addActor(mCloseButton);
		mCloseButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				hide();
			}
		});
	}

	public void show() {
		if (!displayed) {
			updateState();
			addAction(Actions.moveBy(0, -offset, delayTime2, Interpolation.linear));
			displayed = true;
		}
	}

	public void hide() {
		if (displayed) {
			addAction(Actions.moveBy(0, offset, delayTime1, Interpolation.linear));
			displayed = false;
		}
	}
	
	/**
	 * Refreshes only the coin display; the purchase handler refreshes the board separately.
	 */
	public void updateState() {
		curCoins.updateState();
	}
}
