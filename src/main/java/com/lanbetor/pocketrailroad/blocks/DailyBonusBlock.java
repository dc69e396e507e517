/*
 * One tile of the daily bonus grid, with day number, reward amount, coin image and a "purchased"
 * mark; subclasses supply the background images and the layout. updateState(days) puts the tile in
 * one of three states, chosen from a stored per-day flag and the day count: claimed, locked, or
 * claimable. Claiming adds the reward to "Coins" (or to "Hints" from index 6 on), marks the day,
 * lowers the "NewDailyBonus" counter, flushes preferences and asks the owning screen to refresh.
 * Every branch first removes existing ChangeListeners, so repeated updates never stack click
 * handlers.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.DisableableImage;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.popup.FlingCoinHintSkip;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.screens.DailyBonusScreen;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class DailyBonusBlock extends OneGroupButton {
	protected Image background;
	protected Label labelDay;
	protected Label labelReward;
	protected DisableableImage dailybonus_coins;
	protected FlowGame game;
	private DailyBonusScreen screen;
	/**
	 * Zero-based day; preference keys and the "DAY" label use dayIndex + 1.
	 */
	protected int dayIndex;
	protected Image purchased;

	public DailyBonusBlock(FlowGame game, int n, DailyBonusScreen screen) {
		this.game = game;
		this.dayIndex = n;
		this.screen = screen;
		// n indexes both the coin image list and the bonus array, so it must be a valid index in
		// each.
		dailybonus_coins = new DisableableImage(MainScreenResources.getInstance().dailybonus_coins.get(n));
		labelDay = new Label("DAY " + (n + 1), game.skin, "itav21", Color.valueOf("f7e783"));
		labelReward = new Label("+" + DailyBonusScreenResources.bonus[n], game.skin, "magneto26", Color.valueOf("48004f"));
		labelReward.setAlignment(Align.center);
		purchased = new Image(SharedResources.getInstance().imagePurchased);
		purchased.setWidth(purchased.getWidth() * 0.9f);
		purchased.setHeight(purchased.getHeight() * 0.9f);
	}

	/**
	 * days is compared with the zero-based index; for example, days = 2 leaves indices 0 to 2
	 * claimable unless already claimed, and locks index 3 and above.
	 */
	public void updateState(int days) {
		// The stored claim flag takes priority over the day comparison, so a claimed day always
		// shows as purchased.
		if (EncryptedPreferences.getInstance().getBoolean("DailyBonus" + (dayIndex + 1), false)) {

			dailybonus_coins.setDisabled(false);
			setBackground(true);
			purchased.setVisible(true);
			labelReward.setVisible(false);

			setClickScale(1.0f);
			setClickColor(Color.WHITE);
			for (EventListener listener : getListeners()) {
				if (listener instanceof ChangeListener) {
					removeListener(listener);
				}
			}

		} else if (dayIndex > days) {
			// A future day: greyed coins, green background and a yellow reward label, with no tap
			// handler.
			dailybonus_coins.setDisabled(true);

			setBackground(false);
			purchased.setVisible(false);
			labelReward.setVisible(true);
			labelReward.setStyle(new LabelStyle(game.skin.getFont("magneto26"), Color.valueOf("ffef54")));

			setClickScale(1.0f);
			setClickColor(Color.WHITE);
			for (EventListener listener : getListeners()) {
				if (listener instanceof ChangeListener) {
					removeListener(listener);
				}
			}

		} else {
			// A reachable, unclaimed day: normal press feedback and a fresh claim handler.
			dailybonus_coins.setDisabled(false);

			setBackground(true);
			purchased.setVisible(false);
			labelReward.setVisible(true);
			labelReward.setStyle(new LabelStyle(game.skin.getFont("magneto26"), Color.valueOf("48004f")));

			resetClickColor();
			resetClickScale();
			for (EventListener listener : getListeners()) {
				if (listener instanceof ChangeListener) {
					removeListener(listener);
				}
			}
			addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Touch is disabled at once, so a second tap cannot claim again before the
					// listener is removed further down.
					setTouchable(Touchable.disabled);
					AudioResources.getInstance().playCoinsSound();

					setBackground(true);
					purchased.setVisible(true);
					labelReward.setVisible(false);

					setClickScale(1.0f);
					setClickColor(Color.WHITE);

					// Indices 0 to 5 pay coins and log an analytics event; any index from 6 up
					// pays hints instead, with a FlingCoinHintSkip of type 1 instead of 0.
					if (dayIndex < 6) {
						FlingCoinHintSkip flingCoin = new FlingCoinHintSkip(0, DailyBonusScreenResources.bonus[dayIndex]);
						flingCoin.setPosition((getWidth() - flingCoin.getWidth()) / 2, 0);
						addActor(flingCoin);

						// The balance is read, increased by the bonus and written back; it is
						// saved only by the flush below.
						int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0);
						coins += DailyBonusScreenResources.bonus[dayIndex];
						EncryptedPreferences.getInstance().putInteger("Coins", coins);

						Map<String, String> eventAttributes = new HashMap<>();
						eventAttributes.put(EventParameters.type.toString(), EventTypes.DailyBonus.toString());
						eventAttributes.put(EventParameters.coins.toString(), String.valueOf(DailyBonusScreenResources.bonus[dayIndex]));
						((FlurryInterface) game.android_app).logEvent(EventKeys.Coins_Out.toString(), eventAttributes);
					} else {
						FlingCoinHintSkip flingCoin = new FlingCoinHintSkip(1, DailyBonusScreenResources.bonus[dayIndex]);
						flingCoin.setPosition((getWidth() - flingCoin.getWidth()) / 2, 0);
						addActor(flingCoin);

						int hints = EncryptedPreferences.getInstance().getInteger("Hints", 0);
						hints += DailyBonusScreenResources.bonus[dayIndex];
						EncryptedPreferences.getInstance().putInteger("Hints", hints);
					}

					// A stored 0 means no claim has ever been made, so the current time is
					// recorded only on the very first claim.
					boolean firstDailyBonus = false;
					if (EncryptedPreferences.getInstance().getLong("FirstDailyBonus", 0) == 0) {
						firstDailyBonus = true;
						EncryptedPreferences.getInstance().putLong("FirstDailyBonus", Calendar.getInstance().getTimeInMillis());
					}
					// The unclaimed-bonus counter that DailyBonusButton shows; it defaults to 1
					// and cannot go below 0, so 1 becomes 0 and 0 stays 0.
					int newBonus = EncryptedPreferences.getInstance().getInteger("NewDailyBonus", 1);
					newBonus -= 1;
					newBonus = Math.max(0, newBonus);
					EncryptedPreferences.getInstance().putInteger("NewDailyBonus", newBonus);

					// The claim flag is written before the single flush, so the reward and the
					// flag are saved together.
					EncryptedPreferences.getInstance().putBoolean("DailyBonus" + (dayIndex + 1), true);
					EncryptedPreferences.getInstance().flush();

					for (EventListener listener : getListeners()) {
						if (listener instanceof ChangeListener) {
							removeListener(listener);
						}
					}

					// Lets the owning screen refresh now that the preferences have changed.
					screen.updateState();
					
					// After the first claim ever, and 0.8 s later, the daily bonus screen is left
					// if it is still current, then the time-limited offer screen opens and an
					// event with hourleft "48" is logged.
					if (firstDailyBonus)
						Timer.schedule(new Task() {
							@Override
							public void run() {
								if (game.getCurScreen() == ScreenType.DailyBonusScreen)
									game.backLastScreen();
								game.gotoScreen(ScreenType.TimeLimitedOfferScreen, null, -1);
								
								Map<String, String> eventAttributes = new HashMap<>();
								eventAttributes.put(EventParameters.hourleft.toString(), "48");
								((FlurryInterface) game.android_app).logEvent(EventKeys.LimitedOffer_Open.toString(), eventAttributes);

							}
						}, 0.8f);
				}
			});
		}

	}

	public abstract void setBackground(boolean completed);

}
