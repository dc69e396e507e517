/*
 * Shows a one-time offer that trades coins for hints and unlocks the last pack, with a countdown
 * of how long the offer is left. init builds the wooden-frame layout and the buy and close
 * buttons. show starts a repeating timer task that calls updateState every half second, and hide
 * cancels it. The countdown and the purchase both read the FirstDailyBonus timestamp from
 * EncryptedPreferences and measure the time since then against timeLimit. The TimeLimitPassed
 * preference is shared between them: the countdown sets it when time runs out, a purchase sets it
 * on success, and the timer task stops itself once it is true.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Timer;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.popup.FlingCoinHintSkip;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.resources.TimeLimitedOfferScreenResources;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TimeLimitedOfferScreen extends BaseScreen{
	private static final String TAG = TimeLimitedOfferScreen.class.getSimpleName();
	
	private OneImageButton priceButton;
	private CurrentCoinsButton curCoins;
	
	private Label timeLabel;
	/**
	 * Countdown tick, created in init, scheduled by show and cancelled by hide, so it runs only
	 * while the screen is shown.
	 */
	private Timer.Task task;
	/**
	 * Offer length in seconds: 2 days, or 172800 seconds, which is why a missing start time shows
	 * as 48:00:00.
	 */
	private final long timeLimit = 2 * 24 * 60 * 60;
	
	public TimeLimitedOfferScreen(FlowGame _game) {
		super(_game);
		init();
	}
	
	@Override
	public void init() {
		Image background = new Image(SharedResources.getInstance().background);
		background.setWidth(game.getWidth());
		background.setHeight(game.getHeight());
		stage.addActor(background);
		
		Image backgroundLand = new Image(SharedResources.getInstance().backgroundLand);
		backgroundLand.setWidth(game.getWidth());
		stage.addActor(backgroundLand);
		
		Image backgroundWoodLeft = new Image(SharedResources.getInstance().backgroundWoodLeft);
		backgroundWoodLeft.setHeight(444);
		stage.addActor(backgroundWoodLeft);
		
		Image backgroundWoodRight = new Image(SharedResources.getInstance().backgroundWoodRight);
		backgroundWoodRight.setHeight(444);
		stage.addActor(backgroundWoodRight);
		
		// x is the width of the wider side board, so the inset is the same on both sides. w is the
		// inner width between the boards plus 10, and it is reused for the top and bottom boards,
		// the inner panel, the close button and the leaves.
		float x = Math.max(backgroundWoodLeft.getWidth(), backgroundWoodRight.getWidth());
		float w = game.getWidth() - x*2 +10;
		
		Image backgroundWoodUp = new Image(SharedResources.getInstance().backgroundWoodUp);
		// The top and bottom boards are 60 wider than w and start 30 left of x, so they overhang
		// the inner width by 30 on each side.
		backgroundWoodUp.setWidth(w+60);
		stage.addActor(backgroundWoodUp);
		
		Image backgroundWoodDown = new Image(SharedResources.getInstance().backgroundWoodDown);
		backgroundWoodDown.setWidth(w+60);
		stage.addActor(backgroundWoodDown);

		backgroundWoodLeft.setPosition(x - backgroundWoodLeft.getWidth(), 19);
		backgroundWoodRight.setPosition(game.getWidth() - x, 19);
		backgroundWoodUp.setPosition(x-30, 407);
		backgroundWoodDown.setPosition(x-30, 57 - backgroundWoodDown.getHeight());
		
		// The leaves are added before the inner panel, so they are drawn beneath it. They are
		// positioned only at the end of init, because leaf4 depends on where the close button
		// sits.
		Image leaf1 = new Image(SharedResources.getInstance().leaf1);
		stage.addActor(leaf1);
		
		Image leaf2 = new Image(SharedResources.getInstance().leaf2);
		stage.addActor(leaf2);
		
		Image leaf3 = new Image(SharedResources.getInstance().leaf3);
		stage.addActor(leaf3);
		
		Image leaf4 = new Image(SharedResources.getInstance().leaf4);
		stage.addActor(leaf4);
		
		Image backgroundWood = new Image(MainScreenResources.getInstance().backgroundWood);
		backgroundWood.setWidth(w);
		backgroundWood.setHeight(360);
		backgroundWood.setPosition(x-5, 52);
		stage.addActor(backgroundWood);
		
		curCoins = new CurrentCoinsButton(game, true);
		curCoins.setPosition(3, game.getHeight() - 3 - curCoins.getHeight());
		stage.addActor(curCoins);
		
		Image title = new Image(TimeLimitedOfferScreenResources.getInstance().title);
		// Centred across the screen, unless that would overlap the coin counter at the top left;
		// then it starts 5 to the counter's right.
		title.setPosition(Math.max((game.getWidth() - title.getWidth())/2, curCoins.getX() + curCoins.getWidth() + 5), 391);
		stage.addActor(title);
		
		Image word = new Image(TimeLimitedOfferScreenResources.getInstance().word);
		word.setPosition((game.getWidth() - word.getWidth())/2, title.getY() - word.getHeight() - 5);
		stage.addActor(word);
		
		Image main = new Image(TimeLimitedOfferScreenResources.getInstance().main);
		main.setPosition((game.getWidth() - main.getWidth())/2 - 5, word.getY() - main.getHeight() - 5);
		stage.addActor(main);
		
		Image timeleft = new Image(TimeLimitedOfferScreenResources.getInstance().timeleft);
		// The timeleft image ends at the screen centre and the countdown label starts 8 to its
		// right, so the pair straddles the middle.
		timeleft.setPosition(game.getWidth()/2 - timeleft.getWidth(), main.getY() - timeleft.getHeight() - 5);
		stage.addActor(timeleft);
		
		// The starting text is replaced on the first tick, which show schedules with no delay.
		timeLabel = new Label("00:00:00", game.skin, "magneto36", Color.valueOf("b80000"));
		timeLabel.setPosition(timeleft.getX() + timeleft.getWidth() + 8, timeleft.getY() + (timeleft.getHeight()-timeLabel.getHeight())/2 + 3);
		stage.addActor(timeLabel);
		
		
		task = new Timer.Task() {
			
			@Override
			public void run() {
				// Once the offer has expired or been bought, the task cancels itself instead of
				// updating, and the label keeps its last text.
				if( !EncryptedPreferences.getInstance().getBoolean("TimeLimitPassed", false)){
					updateState();
				}else{
					cancel();
				}
			}
		};
		
		priceButton = new OneImageButton(TimeLimitedOfferScreenResources.getInstance().buttonPurchaseNow);
		stage.addActor(priceButton);
		priceButton.setPosition((game.getWidth() - priceButton.getWidth())/2, 57 - priceButton.getHeight()/2);
		priceButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The purchase goes through only with enough saved coins; otherwise the else
				// branch sends the player to MoreCoinsScreen.
				int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0);
				if (coins >= TimeLimitedOfferScreenResources.coinCost) {
					// Disabled at once so more taps cannot buy a second time before the button is
					// removed below.
					priceButton.setTouchable(Touchable.disabled);
					AudioResources.getInstance().playPurchasedSound();
					long nowMillis = Calendar.getInstance().getTimeInMillis();
					// Seconds left in the offer. The hourleft parameter rounds up to whole hours:
					// diff 3725 gives 3725/60/60 + 1 = 2.
					long diff = timeLimit - MyUtils.secondsBetween(EncryptedPreferences.getInstance().getLong("FirstDailyBonus", 0), nowMillis);
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put(EventParameters.hourleft.toString(), String.valueOf(diff/60/60 + 1));
					parameters.put(EventParameters.coins.toString(), String.valueOf(coins));
					((FlurryInterface) game.android_app).logEvent(EventKeys.LimitedOffer_Purchase.toString(), parameters);
					coins -= TimeLimitedOfferScreenResources.coinCost;
					int hints = EncryptedPreferences.getInstance().getInteger("Hints", 0);
					hints += TimeLimitedOfferScreenResources.hintReward;
					// The purchased badge is centred on the button's spot, and then the button is
					// removed, so the badge takes its place.
					Image purchased = new Image(SharedResources.getInstance().imagePurchased);
					stage.addActor(purchased);
					purchased.setPosition(priceButton.getX() + (priceButton.getWidth() - purchased.getWidth())/2, priceButton.getY() + (priceButton.getHeight() - purchased.getHeight())/2);
					priceButton.remove();
					
					// Setting TimeLimitPassed ends the offer, so the countdown task cancels itself
					// on its next tick.
					EncryptedPreferences.getInstance().putBoolean("TimeLimitPassed", true);
					EncryptedPreferences.getInstance().putBoolean("TimeLimitOffer", true);
					String unlockedPack = EncryptedPreferences.getInstance().getString("UnlockedPack", PackScreenResources.unlockedPacks);
					// UnlockedPack is a comma-separated list of pack indices and falls back to
					// PackScreenResources.unlockedPacks. The last pack's index is added to it;
					// with 10 packs it appends ",9".
					EncryptedPreferences.getInstance().putString("UnlockedPack", unlockedPack.concat("," + (PackScreenResources.getPacksSize()-1)));
					
					// Until here coins and hints were changed only in local variables. They are
					// now written and flushed together with the flags above.
					EncryptedPreferences.getInstance().putInteger("Coins", coins);
					EncryptedPreferences.getInstance().putInteger("Hints", hints);
					EncryptedPreferences.getInstance().flush();
					
					// Refreshes the coin total on screen from the value just saved.
					curCoins.updateState();
					
					Map<String, String> coinsOutParams = new HashMap<String, String>();
					coinsOutParams.put(EventParameters.type.toString(), EventTypes.LimitedOffer.toString());
					coinsOutParams.put(EventParameters.coins.toString(), String.valueOf(50));
					((FlurryInterface) game.android_app).logEvent(EventKeys.Coins_Out.toString(), coinsOutParams);
					
					Calendar now = Calendar.getInstance();
					// If no first launch date was saved, now is recorded as both launch dates, so
					// the day count below starts at 1.
					long date = EncryptedPreferences.getInstance().getLong("FirstLaunchDate", 0);
					if( date == 0){
						date = now.getTimeInMillis();
						EncryptedPreferences.getInstance().putLong("LaunchDate", date);
						EncryptedPreferences.getInstance().putLong("FirstLaunchDate", date);
						EncryptedPreferences.getInstance().flush();
					}
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(date);
					// Day number counted from the first launch, with the launch day as day 1.
					long day = MyUtils.daysBetween(cal, now) + 1;
			
					int packPlayedCount = EncryptedPreferences.getInstance().getInteger("PackPlayedCount", 0);	//the pack played by user
					int levelPlayedCount = EncryptedPreferences.getInstance().getInteger("LevelPlayedCount", 0);
					
					Map<String, String> consumeParams = new HashMap<String, String>();
					consumeParams.put(EventParameters.day.toString(), String.valueOf(day));
					consumeParams.put(EventParameters.pack.toString(), String.valueOf(packPlayedCount));
					consumeParams.put(EventParameters.level.toString(), String.valueOf(levelPlayedCount));
					consumeParams.put(EventParameters.coins.toString(), String.valueOf(TimeLimitedOfferScreenResources.coinCost));
					consumeParams.put(EventParameters.type.toString(), EventTypes.LimitedOffer.toString());
					
					// First_Coins_Consume is logged only while its saved flag is unset, and the
					// flag is set and flushed right after. Coins_Consume is logged on every
					// purchase.
					boolean firstConsumeLogged = EncryptedPreferences.getInstance().getBoolean("First_Coins_Consume", false);
					if( !firstConsumeLogged ){
						((FlurryInterface) game.android_app).logEvent(EventKeys.First_Coins_Consume.toString(), consumeParams);
						EncryptedPreferences.getInstance().putBoolean("First_Coins_Consume", true);
						EncryptedPreferences.getInstance().flush();
					}
					((FlurryInterface) game.android_app).logEvent(EventKeys.Coins_Consume.toString(), consumeParams);
					
					FlingCoinHintSkip flingHint = new FlingCoinHintSkip(1, TimeLimitedOfferScreenResources.hintReward);
					flingHint.setPosition(priceButton.getX() + (priceButton.getWidth() - flingHint.getWidth())/2, priceButton.getY());
					stage.addActor(flingHint);
					
					// After 0.8 seconds this returns to the previous screen, but only if this
					// screen is still current, so a screen the player moved to in the meantime is
					// not left.
					Timer.schedule(new Timer.Task() {
						
						@Override
						public void run() {
							if (game.getCurScreen() == ScreenType.TimeLimitedOfferScreen) {
								game.backLastScreen();
							}
						}
					}, 0.8f);
				}else {
					AudioResources.getInstance().playButtonSound();
					game.gotoScreen(ScreenType.MoreCoinsScreen, EventTypes.LimitedOffer.toString(), -1);
				}
			}
		});

		OneImageButton closeButton = new OneImageButton(SharedResources.getInstance().buttonClose);
		// Sits on the top-right corner of the inner panel, whose right edge is x - 5 + w and whose
		// top is 52 + 360.
		closeButton.setPosition(backgroundWood.getX() + w - closeButton.getWidth()/2 + 15, backgroundWood.getY() + 360 - closeButton.getHeight()/2 + 5);
		closeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				Gdx.app.log(TAG, "closeButton");
				game.backLastScreen();
			}
		});
		stage.addActor(closeButton);
		
		// The leaves frame the panel's corners and its left side. Each is placed relative to the
		// panel, and leaf4 also relative to the close button.
		leaf1.setPosition(backgroundWood.getX()-35, backgroundWood.getY()+360-40);
		leaf2.setPosition(backgroundWood.getX()-leaf2.getWidth()+5, backgroundWood.getY()+240);
		leaf3.setPosition(backgroundWood.getX()+w-leaf3.getWidth()-10, backgroundWood.getY()+360-30);
		leaf4.setPosition(backgroundWood.getX()+w-10, closeButton.getY()-leaf4.getHeight()+10);
		
		super.init();
	}
	
	@Override
	public void show() {
		// The coin count may have changed on other screens, so it is refreshed each time this
		// screen appears.
		curCoins.updateState();
		// Any earlier schedule is cleared first so the task is not queued twice. It then runs at
		// once and every 0.5 seconds after that.
		if (task.isScheduled()) {
			task.cancel();
		}
		Timer.schedule(task, 0.0f, 0.5f);

		super.show();
	}
	
	@Override
	public void hide() {
		// Stops the countdown while the screen is hidden; show schedules it again.
		task.cancel();
		super.hide();
	}
	
	/**
	 * Formats the time left in the offer as hours:minutes:seconds. With no FirstDailyBonus
	 * timestamp the offer has not started, so the full 48 hours are shown. For example, diff 3725
	 * gives second 5 and minute 62, shown as 01:02:05.
	 */
	public void updateState(){
		long nowMillis = Calendar.getInstance().getTimeInMillis();
		
		long date = EncryptedPreferences.getInstance().getLong("FirstDailyBonus", 0);
		if( date == 0){
			timeLabel.setText("48:00:00");
		}else{
			long diff = timeLimit - MyUtils.secondsBetween(date, nowMillis);
			if( diff >= 0) {
				long second = diff % 60;
				long minute = (diff - second) / 60;
				timeLabel.setText(String.format("%02d:%02d:%02d", minute/60, minute%60, second));
			}else {
				timeLabel.setText("00:00:00");
				EncryptedPreferences.getInstance().putBoolean("TimeLimitPassed", true);
				EncryptedPreferences.getInstance().flush();
			}
		}
	}
}
