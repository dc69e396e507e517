/*
 * Builds one store card with a front face, a back face stacked at the same spot and a price button
 * below them, and ties its purchase to values in EncryptedPreferences. Clicking either face or the
 * price button first asks the StoreScreen to scroll to the page at this card's enum ordinal, and
 * the action runs in the scroll callback. A click on a face swaps the faces with flipCard. A click
 * on the price button subtracts "Coins" and sets a boolean stored under the card type's name.
 * updateState reads that same boolean to choose the overlay (purchased stamp or hint countdown)
 * and whether the price button shows; the constructor calls it once, and each purchase calls it
 * again along with the screen's own updateState.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Align;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.resources.StoreScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;
import com.lanbetor.pocketrailroad.screens.StoreScreen;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class StoreBlock extends Group {

	private StoreScreen store;
	private static final String TAG = StoreBlock.class.getSimpleName();
	private OneGroupButton cardBackGroup;
	private OneGroupButton priceButton;
	private OneGroupButton cardGroup;
	private Label remainLabel;
	private Image remainTimer;
	private StoreCardType type;
	private FlowGame game;
	private Image purchased;
	private int price;
	/**
	 * Duration of each half of a flip, so a whole flip takes 0.3 seconds.
	 */
	private static final float flipTime = 0.15f;
	

	public StoreBlock(final FlowGame game, StoreScreen store, int idx) {
		this.game = game;
		// idx indexes four parallel arrays (storeCards, storeCardsPrice, storeCardsText,
		// storeCardsTitle), so their entries must stay in the same order.
		type = StoreScreenResources.storeCards[idx];
		price = StoreScreenResources.storeCardsPrice[idx];
		this.store = store;
		
		String text = StoreScreenResources.storeCardsText[idx];
		
		//card back
		cardBackGroup = new OneGroupButton();
		addActor(cardBackGroup);
		cardBackGroup.setClickScale(1.0f);
		// The back face starts hidden at zero width, so the first flip sees it as invisible and
		// grows it from scale 0 to 1.
		cardBackGroup.setScaleX(0);
		cardBackGroup.setVisible(false);
		
		//card
		cardGroup = new OneGroupButton();
		addActor(cardGroup);
		cardGroup.setClickScale(1.0f);
		
		cardBackGroup.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The page index is the enum ordinal, so the StoreCardType order must match the
				// page order. Flipping inside the callback makes the card animate only after it
				// has scrolled into view.
				StoreBlock.this.store.scrollToPage(type.ordinal(), new Runnable() {
					@Override
					public void run() {
						flipCard();
						AudioResources.getInstance().playButtonSound();
					}
				});
			}
		});
		cardGroup.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				StoreBlock.this.store.scrollToPage(type.ordinal(), new Runnable() {
					@Override
					public void run() {
						flipCard();
						AudioResources.getInstance().playButtonSound();
					}
				});
			}
		});
		
		Image imageCard = new Image(MainScreenResources.getInstance().cardBackground);
		cardBackGroup.addActor(imageCard);
		Image imageCardFront = null;
		switch(type) {
		case TracksMachine:
			imageCardFront = new Image(MainScreenResources.getInstance().cardTracksMachine);
			break;
		case InfiniteHints:
			imageCardFront = new Image(MainScreenResources.getInstance().cardInfiniteHints);
			break;
		case PacksVIP:
			imageCardFront = new Image(MainScreenResources.getInstance().cardPacksVIP);
			break;
		case TimeBonus:
			imageCardFront = new Image(MainScreenResources.getInstance().cardTimeBonus);
			break;
		default:
			Gdx.app.log(TAG, "wrong card type: " + type);
			break;
		}
		cardGroup.addActor(imageCardFront);
		// Both faces take the front image's size, and the back image is stretched to match. Each
		// origin is centred so the scaleX animation shrinks toward the vertical midline, which
		// looks like a flip.
		imageCard.setWidth(imageCardFront.getWidth());
		imageCard.setHeight(imageCardFront.getHeight());
		cardBackGroup.setWidth(imageCardFront.getWidth());
		cardBackGroup.setHeight(imageCardFront.getHeight());
		cardBackGroup.setOrigin(imageCardFront.getWidth() / 2, imageCardFront.getHeight() / 2);
		cardGroup.setWidth(imageCardFront.getWidth());
		cardGroup.setHeight(imageCardFront.getHeight());
		cardGroup.setOrigin(imageCardFront.getWidth() / 2, imageCardFront.getHeight() / 2);
		
		if (type == StoreCardType.TracksMachine || type == StoreCardType.PacksVIP) {
			Image imageHot = new Image(MainScreenResources.getInstance().imageHot);
			// The badge overhangs the front's top-right corner by a third of its size: its right
			// edge lands at width + w/3.
			imageHot.setPosition(imageCardFront.getWidth() - imageHot.getWidth() * 2 / 3,
					imageCardFront.getHeight() - imageHot.getHeight() * 2 / 3);
			cardGroup.addActor(imageHot);
		}
		
		priceButton = new PriceButton(game, price);
		addActor(priceButton);
		// Centred at y = 0. The faces are raised by 45 further down, which leaves the bottom strip
		// for this button.
		priceButton.setPosition((imageCardFront.getWidth() - priceButton.getWidth()) / 2, 0);
	
		priceButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				StoreBlock.this.store.scrollToPage(type.ordinal(), new Runnable() {
					@Override
					public void run() {
						// Nothing happens for a card that is already owned; ownership is keyed by
						// the enum name.
						if (!EncryptedPreferences.getInstance().getBoolean(type.toString(), false)) {
							int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0);
							// With 500 coins and a price of 300, the purchase goes through and 200
							// is stored. With fewer coins than the price, the player is sent to
							// the more-coins screen, which gets the card type name.
							if (coins >= price) {
								AudioResources.getInstance().playPurchasedSound();
								coins -= price;
								EncryptedPreferences.getInstance().putInteger("Coins", coins);
								EncryptedPreferences.getInstance().putBoolean(type.toString(), true);
								if (type == StoreCardType.InfiniteHints) {
									// The purchase time is the start of the countdown that
									// updateState shows.
									EncryptedPreferences.getInstance().putLong("InfiniteHintsTime", Calendar.getInstance().getTimeInMillis());
								}
								// One flush after both puts saves the coin balance and the
								// ownership flag together.
								EncryptedPreferences.getInstance().flush();
								if (!StoreBlock.this.store.hasAchievement(20)) {
									StoreBlock.this.store.activeAchievement(20);
								}
								// This card is refreshed before the store as a whole. If the back
								// face is showing, the card flips back so the new stamp or timer
								// is in view.
								updateState();
								StoreBlock.this.store.updateState();
								if (cardBackGroup.isVisible()) {
									flipCard();
								}
								
								//flurry event
								Calendar calendar = Calendar.getInstance();
								long first = EncryptedPreferences.getInstance().getLong("FirstLaunchDate", 0);
								// With no stored first launch, both launch keys are set to now, so
								// the purchase counts as day 1.
								if (first == 0) {
									first = calendar.getTimeInMillis();
									EncryptedPreferences.getInstance().putLong("LaunchDate", first);
									EncryptedPreferences.getInstance().putLong("FirstLaunchDate", first);
									EncryptedPreferences.getInstance().flush();
								}
								Calendar firstLaunch = Calendar.getInstance();
								firstLaunch.setTimeInMillis(first);
								// Adding 1 reports a 0-day difference as day 1.
								long days = MyUtils.daysBetween(firstLaunch, calendar) + 1;
								int pack = EncryptedPreferences.getInstance().getInteger("PackPlayedCount", 0);
								int level = EncryptedPreferences.getInstance().getInteger("LevelPlayedCount", 0);
								Map<String, String> params = new HashMap<String, String>();
								params.put(EventParameters.day.toString(), String.valueOf(days));
								params.put(EventParameters.pack.toString(), String.valueOf(pack));
								params.put(EventParameters.level.toString(), String.valueOf(level));
								params.put(EventParameters.coins.toString(), String.valueOf(price));
								params.put(EventParameters.type.toString(), type.toString());
								// The First_Coins_Consume event is sent only once, guarded by a
								// stored flag. Coins_Consume is sent on every purchase with the
								// same parameters.
								if (!EncryptedPreferences.getInstance().getBoolean("First_Coins_Consume", false)) {
									((FlurryInterface)game.android_app).logEvent(EventKeys.First_Coins_Consume.toString(), params);
									EncryptedPreferences.getInstance().putBoolean("First_Coins_Consume", true);
									EncryptedPreferences.getInstance().flush();
								}
								((FlurryInterface)game.android_app).logEvent(EventKeys.Coins_Consume.toString(), params);
							}
							else {
								AudioResources.getInstance().playButtonSound();
								StoreBlock.this.game.gotoScreen(ScreenType.MoreCoinsScreen, type.toString(), -1);
							}
						}
					}
				});
			}
		});
		
		Label titleLabel = new Label(StoreScreenResources.storeCardsTitle[idx], game.skin, "heavy25", Color.valueOf("9c6a46"));
		// Wrapping needs a fixed width: the title gets 34 px less than the card width and the body
		// text 14 px less.
		titleLabel.setWidth(imageCardFront.getWidth() - 34);
		titleLabel.setWrap(true);
		titleLabel.setAlignment(Align.center);
		cardBackGroup.addActor(titleLabel);
		
		Label label = new Label(text, game.skin, "heavy25", Color.valueOf("9c6a46"));
		label.setWidth(imageCardFront.getWidth() - 14);
		label.setWrap(true);
		label.setAlignment(Align.center);
		cardBackGroup.addActor(label);
		
		
		// Only InfiniteHints gets the timer icon and countdown label, and every other type gets
		// the purchased stamp. updateState branches on type the same way, so it touches only the
		// actors that exist.
		if (type == StoreCardType.InfiniteHints) {
			remainTimer = new Image(DailyBonusScreenResources.getInstance().imageTimer);
			cardGroup.addActor(remainTimer);
			
			remainLabel = new Label("0:00", game.skin, "heavy33", Color.WHITE);
			cardGroup.addActor(remainLabel);
		}
		else {
			purchased = new Image(SharedResources.getInstance().imagePurchased);
			cardGroup.addActor(purchased);
		}
		
		setWidth(imageCardFront.getWidth());
		// The extra 45 px holds the price button under the faces.
		setHeight(imageCardFront.getHeight() + 45);
		
		cardGroup.setPosition(0, 45);
		if (type == StoreCardType.InfiniteHints) {
			remainTimer.setPosition((getWidth() - remainTimer.getWidth()) / 2, 40);
			// The label sits 38 px below the top of the timer icon, centred on the block.
			remainLabel.setPosition((getWidth() - remainLabel.getWidth()) / 2, remainTimer.getY() + remainTimer.getHeight() - 38);
		}
		else {
			purchased.setPosition((imageCardFront.getWidth() - purchased.getWidth()) / 2, 71);
		}
		
		cardBackGroup.setPosition(0, 45);
		// The title is centred 46 px below the top, and the body text goes below it by 33 px plus
		// half of its own preferred height.
		titleLabel.setPosition((imageCardFront.getWidth() - titleLabel.getWidth()) / 2, imageCardFront.getHeight() - 46 - titleLabel.getHeight() / 2);
		label.setPosition((imageCardFront.getWidth() - label.getWidth()) / 2, titleLabel.getY() - label.getPrefHeight() / 2 - 33);
		
		updateState();
	}
	
	public void updateState() {
		if (type != StoreCardType.InfiniteHints) {
			// For PacksVIP not yet bought, the stamp stays hidden. The price button is also hidden
			// when the parsed UnlockedPack list already has as many entries as there are packs.
			if (type == StoreCardType.PacksVIP && !EncryptedPreferences.getInstance().getBoolean(type.toString(), false)) {
				int[] packs = MyUtils.StringtoInt(EncryptedPreferences.getInstance().getString("UnlockedPack", PackScreenResources.unlockedPacks));
				purchased.setVisible(false);
				if (packs.length == PackScreenResources.getPacksSize()) {
					priceButton.setVisible(false);
				}
				else {
					priceButton.setVisible(true);
				}
			}
			else {
				// For the other non-hint cards, ownership alone swaps between the stamp and the
				// price button.
				if (EncryptedPreferences.getInstance().getBoolean(type.toString(), false)) {
					purchased.setVisible(true);
					priceButton.setVisible(false);
				}
				else {
					purchased.setVisible(false);
					priceButton.setVisible(true);
				}
			}
		}
		else {
			if (EncryptedPreferences.getInstance().getBoolean(type.toString(), false)) {
				//set time
				Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						//calculate remain time, infinite hints last 180 seconds
						long remainTimeLong = 0;
						long start = EncryptedPreferences.getInstance().getLong("InfiniteHintsTime", 0);
						long now = Calendar.getInstance().getTimeInMillis();
						remainTimeLong = MyUtils.secondsBetween(start, now);
						// A negative elapsed time or one past the limit ends the countdown. The
						// task cancels itself, the price button comes back and the ownership key
						// is removed so the card can be bought again.
						if (remainTimeLong < 0 || remainTimeLong > BoardScreenResources.infiniteHintsTime) {
							cancel();
							remainLabel.setVisible(false);
							remainTimer.setVisible(false);
							priceButton.setVisible(true);
							EncryptedPreferences.getInstance().remove(type.toString());
						}
						else {
							remainTimeLong = BoardScreenResources.infiniteHintsTime - remainTimeLong;
							// Example: a limit of 180 with 55 s elapsed leaves 125 s, which shows
							// as "2:05".
							remainLabel.setText(String.format("%d:%02d", remainTimeLong / 60, remainTimeLong % 60));
							remainLabel.setVisible(true);
							remainTimer.setVisible(true);
							priceButton.setVisible(false);
						}
					}
				}, 0, 0.2f);
			}
			else {
				// Not owned: the countdown is hidden and the card is offered for sale.
				remainLabel.setVisible(false);
				remainTimer.setVisible(false);
				priceButton.setVisible(true);
			}
		}
	}
	
	/**
	 * New action objects are built on each call. The face that is showing shrinks to scale 0 and
	 * is then hidden, while the hidden face waits flipTime, becomes visible and grows back to 1. A
	 * face is always at scale 0 when it is hidden, so it always grows in from zero.
	 */
	private void flipCard() {
		ScaleToAction action0 = new ScaleToAction();
		action0.setScale(0, 1);
		action0.setDuration(flipTime);
		ScaleToAction action1 = new ScaleToAction();
		action1.setScale(1, 1);
		action1.setDuration(flipTime);
		DelayAction action2 = new DelayAction(flipTime);
		VisibleAction action3 = new VisibleAction();
		action3.setVisible(true);
		VisibleAction action4 = new VisibleAction();
		action4.setVisible(false);
		// Direction comes from which face is visible: if the back is hidden, the front shrinks and
		// the back grows in.
		if (!cardBackGroup.isVisible()) {
			cardBackGroup.addAction(new SequenceAction(action2, action3, action1));
			cardGroup.addAction(new SequenceAction(action0, action4));
		}
		else {
			cardGroup.addAction(new SequenceAction(action2, action3, action1));
			cardBackGroup.addAction(new SequenceAction(action0, action4));
		}
	}
}
