/*
 * Builds and runs the game's main menu on two scene2d stages that share one camera. The base stage
 * holds the mode, store, rate, more-games, achievement, daily-bonus, time-offer and
 * Facebook-connect controls. The second stage holds the settings panel and the Help, Credits and
 * QuitGame popups. One condition decides "popup mode": the settings group is visible or any of the
 * three popups reports displayed. In that mode render dims the base screen and draws the popup
 * stage, and touch and back input go to the popups only. show() compares the stored launch date
 * with today to extend or reset the daily-bonus streak and opens the daily bonus screen once per
 * day. Facebook login is queued as runnables on android_app, and each login, logout and data
 * callback refreshes the Facebook controls through updateFacebookButton.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.doodlemobile.gamecenter.DoodlePublic;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.LightEffectDrawable;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.libfacebook.FacebookUser;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.blocks.AchievementButton;
import com.lanbetor.pocketrailroad.blocks.DailyBonusButton;
import com.lanbetor.pocketrailroad.blocks.FacebookConnectButton;
import com.lanbetor.pocketrailroad.blocks.TimeLimitedOfferButton;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.popup.Credits;
import com.lanbetor.pocketrailroad.popup.FlingCoinHintSkip;
import com.lanbetor.pocketrailroad.popup.Help;
import com.lanbetor.pocketrailroad.popup.QuitGame;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.JpgResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MainScreen extends BaseScreen {
	
	/**
	 * Settings panel: wood frame, title, five option buttons and a close button. It is hidden at
	 * start and its visibility is one of the four popup-mode conditions.
	 */
	private Group settingGroup = new Group();
	private OneImageButton musicButton;
	private OneImageButton soundButton;
	/**
	 * The actor name ("login" or "logout") records which drawable is currently shown.
	 * updateFacebookButton compares against it before swapping the image.
	 */
	private OneImageButton logInOutButton;
	private AchievementButton achievementButton;
	private DailyBonusButton dailyBonus;
	private Image dailyBonusBar;
	private OneImageButton moregamesButton;
	
	/**
	 * Stays null when the TimeLimitPassed preference was true when init ran, so show() and hide()
	 * must null-check it.
	 */
	private TimeLimitedOfferButton timeofferButton = null;

	private Credits credits;
	private Help help;
	private QuitGame quitGame;

	/**
	 * Used only in render, to draw the translucent full-screen rectangle behind open popups.
	 */
	private ShapeRenderer shapeRenderer = new ShapeRenderer();
	private Stage popupStage;

	private FacebookConnectButton fbConnectButton;

	private Image fbConnectBar;

	public MainScreen(FlowGame g) {
		super(g);
		// Uses the base stage camera's combined matrix, so the dimming rectangle is drawn in the
		// same game coordinates as the actors.
		shapeRenderer.setProjectionMatrix(stage.getCamera().combined);

		// The popup stage gets its own StretchViewport of game size but then takes the base
		// stage's camera, so both stages map input and drawing identically.
		popupStage = new Stage(new StretchViewport(g.getWidth(), g.getHeight()));
		popupStage.getViewport().setCamera(stage.getCamera());
		
		// Must run after popupStage exists, because init adds the settings group and all popups to
		// it.
		init();

	}

	@Override
	public void init() {

		Image background = new Image(JpgResources.getInstance().background);
		background.setWidth(game.getWidth());
		stage.addActor(background);

		OneImageButton freeplay = new OneImageButton(MainScreenResources.getInstance().buttonFreeplay);
		// Centered horizontally, shifted 8 units left, bottom at y=200. Time attack and more games
		// stack directly below, each at the previous button's y minus its own height.
		freeplay.setPosition(game.getWidth()/2f-freeplay.getWidth()/2-8, 200);
		stage.addActor(freeplay);
		freeplay.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				game.gotoScreen(ScreenType.PackScreen, null, -1);
			}
			
		});
		
		OneImageButton timeattack = new OneImageButton(MainScreenResources.getInstance().buttonTimeAttack);
		timeattack.setPosition(game.getWidth()/2f-timeattack.getWidth()/2-8, freeplay.getY()-timeattack.getHeight());
		stage.addActor(timeattack);
		timeattack.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				game.gotoScreen(ScreenType.TimePackScreen, null, -1);
			}
			
		});
		
		// Reuses the daily-bonus bar image at double height as a backdrop for the connect button.
		// It is added before the button so the button draws on top of it.
		fbConnectBar = new Image(MainScreenResources.getInstance().imageDailyBonusBar);
		fbConnectBar.setHeight(fbConnectBar.getHeight()*2);
		
		stage.addActor(fbConnectBar);
		
		fbConnectButton = new FacebookConnectButton(game);
		fbConnectButton.setPosition(35, 235);
		// Centers the bar horizontally on the button and puts its bottom 10 units below the
		// button's top edge, so the bar rises above the button.
		fbConnectBar.setPosition(fbConnectButton.getX()+(fbConnectButton.getWidth()-fbConnectBar.getWidth())/2, fbConnectButton.getY()+fbConnectButton.getHeight()-10);
		stage.addActor(fbConnectButton);
		
		fbConnectButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				
				// Acts only while disconnected; when connected, a tap here just plays the click.
				if (!game.android_app.isConnected()) {
					// Clears any queued steps first, then queues four steps in order: login, own
					// profile, friends, score. runNextAction is called to begin the sequence.
					game.android_app.clearActions();
					game.android_app.addActions(Arrays.asList(new Runnable[] {
							new Runnable(){

								@Override
								public void run() {
									game.android_app.login(EventTypes.MainScreen.toString());
									
									Map<String,String> map = new HashMap<String, String>();
									map.put(EventParameters.type.toString(), EventTypes.MainScreen.toString());
									((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Connect.toString(), map);
								}
							},
							new Runnable(){

								@Override
								public void run() {
									game.android_app.getMeInformation();											
								}
							
							},
							new Runnable(){

								@Override
								public void run() {
									game.android_app.getFriendsInformation();
								}
				
							},
							new Runnable(){

								@Override
								public void run() {
									game.android_app.getScore();					
								}
				
							},
					})
					);
					game.android_app.runNextAction();
						
				} 
			}
			
		});
		
	
		moregamesButton = new OneImageButton(MainScreenResources.getInstance().buttonMoreGames);
		moregamesButton.setPosition(game.getWidth()/2f-moregamesButton.getWidth()/2-8, timeattack.getY()-moregamesButton.getHeight());
		stage.addActor(moregamesButton);
		moregamesButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				((DoodlePublic) game.android_app).showMoreGames();		
			}
			
		});
		
		OneImageButton settingButton = new OneImageButton(MainScreenResources.getInstance().buttonSetting);
		// Right-aligned 12 units from the screen edge and vertically centered on y=45. The
		// achievement and rate buttons line up leftward from it with 12-unit gaps.
		settingButton.setPosition(game.getWidth()-settingButton.getWidth()-12, 45-settingButton.getHeight()/2);
		stage.addActor(settingButton);
		
		settingButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playPopupSound();
				settingGroup.setVisible(true);
				// Re-reads both stored flags whenever the panel opens, so the music and sound
				// icons match the preferences at that moment rather than at init time.
				musicButton.setDrawable(new TextureRegionDrawable(EncryptedPreferences.getInstance().getBoolean("DisableMusic", false) ? MainScreenResources.getInstance().buttonMusicClose : MainScreenResources.getInstance().buttonMusic));
				soundButton.setDrawable(new TextureRegionDrawable(EncryptedPreferences.getInstance().getBoolean("DisableSound", false) ? MainScreenResources.getInstance().buttonSoundClose : MainScreenResources.getInstance().buttonSound));
				((DoodlePublic) game.android_app).showFeatureView();
			}
		});
		
		achievementButton = new AchievementButton(game);
		achievementButton.setPosition(settingButton.getX()-achievementButton.getWidth()-12, 45-achievementButton.getHeight()/2);
		stage.addActor(achievementButton);
		
		OneImageButton rateButton = new OneImageButton(MainScreenResources.getInstance().buttonRate);
		rateButton.setPosition(achievementButton.getX()-rateButton.getWidth()-12, 45-rateButton.getHeight()/2);
		stage.addActor(rateButton);
	
		rateButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				
				((DoodlePublic) game.android_app).rateGame();
				
				// Marks the game as rated and flushes right after the rating request, whatever the
				// user then does.
				EncryptedPreferences.getInstance().putBoolean("RateGame", true);
				EncryptedPreferences.getInstance().flush();
			}
			
		});
		
		OneImageButton storeButton = new OneImageButton(new LightEffectDrawable(MainScreenResources.getInstance().buttonStore));
		storeButton.setPosition(64, 45-rateButton.getHeight()/2);
		stage.addActor(storeButton);
	
		storeButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				game.gotoScreen(ScreenType.StoreScreen, EventTypes.Main.toString(), -1);
			}
		});
		
		dailyBonusBar = new Image(MainScreenResources.getInstance().imageDailyBonusBar);
		// Anchored 60 units from the right edge with its top at the top of the screen.
		dailyBonusBar.setPosition(game.getWidth()-60, game.getHeight()-dailyBonusBar.getHeight());
		stage.addActor(dailyBonusBar);
		
		dailyBonus = new DailyBonusButton(game);
		// Centered on the bar horizontally and hanging below it, with its top 10 units above the
		// bar's bottom.
		dailyBonus.setPosition(dailyBonusBar.getX()+(dailyBonusBar.getWidth()-dailyBonus.getWidth())/2, dailyBonusBar.getY()-dailyBonus.getHeight()+10);
		stage.addActor(dailyBonus);
		
		// Checked only when init runs; if the flag is already true, the offer button is never
		// created.
		if (!EncryptedPreferences.getInstance().getBoolean("TimeLimitPassed", false)) {
			// hide time offer after time limit
			timeofferButton = new TimeLimitedOfferButton(game);
			// Centered under the daily bonus button with a 12-unit gap.
			timeofferButton.setPosition(dailyBonus.getX()+dailyBonus.getWidth()/2-timeofferButton.getWidth()/2, dailyBonus.getY()-timeofferButton.getHeight()-12);
			stage.addActor(timeofferButton);
			
		}
		
		Image backgroundWoodLeft = new Image(SharedResources.getInstance().backgroundWoodLeft);
		backgroundWoodLeft.setHeight(160);
		backgroundWoodLeft.setWidth(35);
		// Frame pieces are placed relative to the group origin, which is the panel's bottom-left
		// corner (the 510x160 wood sits at 0,0). The left piece therefore spans x=-30 to 5.
		backgroundWoodLeft.setPosition(-backgroundWoodLeft.getWidth()+5, 0);
		settingGroup.addActor(backgroundWoodLeft);
		
		Image backgroundWoodRight = new Image(SharedResources.getInstance().backgroundWoodRight);
		backgroundWoodRight.setHeight(160);
		backgroundWoodRight.setWidth(35);
		backgroundWoodRight.setPosition(505, 0);
		settingGroup.addActor(backgroundWoodRight);
	
		Image backgroundWoodUp = new Image(SharedResources.getInstance().backgroundWoodUp);
		// Uniform scale that makes the scaled width 570; the height scales by the same factor.
		backgroundWoodUp.setScale(570f/backgroundWoodUp.getWidth());
		backgroundWoodUp.setPosition(-30, 155);
		settingGroup.addActor(backgroundWoodUp);
		
		Image backgroundWoodDown = new Image(SharedResources.getInstance().backgroundWoodDown);
		backgroundWoodDown.setScale(550f/backgroundWoodDown.getWidth());
		// The bottom piece's y is minus its scaled height plus 5, so it hangs under the panel and
		// overlaps it by 5 units.
		backgroundWoodDown.setPosition(-20, -backgroundWoodDown.getHeight()*backgroundWoodDown.getScaleY()+5);
		settingGroup.addActor(backgroundWoodDown);
		
		Image backgroundWood = new Image(MainScreenResources.getInstance().backgroundWood);
		backgroundWood.setWidth(510);
		backgroundWood.setHeight(160);
		// The panel wood is added after the frame pieces, so it draws over their inner edges.
		settingGroup.addActor(backgroundWood);
		// Centers the group on screen using the 510x160 panel size; the frame pieces that stick
		// out are not counted.
		settingGroup.setPosition((game.getWidth()-backgroundWood.getWidth())/2, (game.getHeight()-backgroundWood.getHeight())/2);
		settingGroup.setVisible(false);
		popupStage.addActor(settingGroup);
		

		Image leaf1 = new Image(SharedResources.getInstance().leaf1);
		settingGroup.addActor(leaf1);
		Image leaf2 = new Image(SharedResources.getInstance().leaf2);
		settingGroup.addActor(leaf2);
		Image leaf3 = new Image(SharedResources.getInstance().leaf3);
		settingGroup.addActor(leaf3);
		
		// backgroundWood is at 0,0 in the group, so these offsets are measured from the panel's
		// corners and top edge at y=160.
		leaf1.setPosition(backgroundWood.getX()-35, backgroundWood.getY()+160-40);
		leaf2.setPosition(backgroundWood.getX()-leaf2.getWidth()+5, backgroundWood.getY()+160/1.5f);
		leaf3.setPosition(backgroundWood.getX()+510-leaf3.getWidth()/2-10, backgroundWood.getY()+160-30);
		
		Image title = new Image(DailyBonusScreenResources.getInstance().settingTitle);
		title.setPosition((510-title.getWidth())/2, 135);
		settingGroup.addActor(title);

		OneImageButton helpButton = new OneImageButton(SharedResources.getInstance().buttonHelp);
		settingGroup.addActor(helpButton);

		// Initial music and sound icons come from the stored flags, which default to enabled.
		if (EncryptedPreferences.getInstance().getBoolean("DisableMusic", false)) {
			musicButton = new OneImageButton(MainScreenResources.getInstance().buttonMusicClose);
		} else {
			musicButton = new OneImageButton(MainScreenResources.getInstance().buttonMusic);
		}
		settingGroup.addActor(musicButton);
		
		if (EncryptedPreferences.getInstance().getBoolean("DisableSound", false)) {
			soundButton = new OneImageButton(MainScreenResources.getInstance().buttonSoundClose);
		} else {
			soundButton = new OneImageButton(MainScreenResources.getInstance().buttonSound);
		}
		settingGroup.addActor(soundButton);

		OneImageButton creditsButton = new OneImageButton(SharedResources.getInstance().buttonCredits);
		settingGroup.addActor(creditsButton);
		
		logInOutButton = new OneImageButton(DailyBonusScreenResources.getInstance().buttonFacebookLogout);
		settingGroup.addActor(logInOutButton);
		// Matches the logout drawable set just above, so updateFacebookButton swaps the image only
		// on a real state change.
		logInOutButton.setName("logout");
		logInOutButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// When connected, logs out and records the event. Otherwise it queues the same
				// four-step login sequence as the main connect button, tagged with the Option
				// event type.
				if (game.android_app.isConnected()) {
					game.android_app.logout(EventTypes.Null.toString());
					
					((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Logout.toString());
				} else {
					game.android_app.clearActions();
					game.android_app.addActions(Arrays.asList(new Runnable[] {
							new Runnable(){

								@Override
								public void run() {
									game.android_app.login(EventTypes.Option.toString());
									
									Map<String,String> map = new HashMap<String, String>();
									map.put(EventParameters.type.toString(), EventTypes.Option.toString());
									((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Connect.toString(), map);
								}
							},
							new Runnable(){

								@Override
								public void run() {
									game.android_app.getMeInformation();											
								}
							
							},
							new Runnable(){

								@Override
								public void run() {
									game.android_app.getFriendsInformation();
								}
				
							},
							new Runnable(){

								@Override
								public void run() {
									game.android_app.getScore();					
								}
				
							},
					})
					);
					game.android_app.runNextAction();
						
				} 
				
			}
			
		});
		
		musicButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				// Toggles music. Enabling starts the menu music and clears the flag; disabling
				// stops it and sets the flag. The flush after either branch persists the change.
				if (EncryptedPreferences.getInstance().getBoolean("DisableMusic", false)) {
					AudioResources.getInstance().playStartMenuMusic();
					EncryptedPreferences.getInstance().putBoolean("DisableMusic", false);
					musicButton.setDrawable(new TextureRegionDrawable(MainScreenResources.getInstance().buttonMusic));
				} else {
					AudioResources.getInstance().stopStartMenuMusic();
					EncryptedPreferences.getInstance().putBoolean("DisableMusic", true);
					musicButton.setDrawable(new TextureRegionDrawable(MainScreenResources.getInstance().buttonMusicClose));
				}
				EncryptedPreferences.getInstance().flush();
			}
			
		});
		
		soundButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				// Flips the stored sound flag and its icon, and flushes before the click sound
				// plays.
				if (EncryptedPreferences.getInstance().getBoolean("DisableSound", false)) {
					EncryptedPreferences.getInstance().putBoolean("DisableSound", false);
					soundButton.setDrawable(new TextureRegionDrawable(MainScreenResources.getInstance().buttonSound));
				} else {
					EncryptedPreferences.getInstance().putBoolean("DisableSound", true);
					soundButton.setDrawable(new TextureRegionDrawable(MainScreenResources.getInstance().buttonSoundClose));
				}
				EncryptedPreferences.getInstance().flush();
				
				AudioResources.getInstance().playButtonSound();
				
			}
			
		});	
		
		creditsButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				// Hides the settings panel before showing Credits, so popup mode remains active
				// only through the Credits popup.
				settingGroup.setVisible(false);
				credits.show();
			}
			
		});
		
		helpButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				settingGroup.setVisible(false);
				help.show();
			}
			
		});
		
		// Centers the five option buttons, with four 12-unit gaps, inside the 510-wide panel. If
		// each button were 80 wide: 400 + 48 = 448, so the first x is (510 − 448) / 2 = 31.
		float buttonLength = helpButton.getWidth()+musicButton.getWidth()+soundButton.getWidth()+creditsButton.getWidth()+logInOutButton.getWidth();
		float buttonDiff = 12;
		float firstPosition = (backgroundWood.getWidth() - (buttonLength+buttonDiff*4))/2;
		
		// The order left to right is login/logout, help, music, sound, credits. Each is centered
		// vertically in the 160-high panel.
		logInOutButton.setPosition(firstPosition, (160-logInOutButton.getHeight())/2);
		helpButton.setPosition(logInOutButton.getX()+logInOutButton.getWidth() + buttonDiff, (160-helpButton.getHeight())/2);
		musicButton.setPosition(helpButton.getX()+helpButton.getWidth() + buttonDiff, (160-musicButton.getHeight())/2);
		soundButton.setPosition(musicButton.getX()+musicButton.getWidth() + buttonDiff, (160-soundButton.getHeight())/2);
		creditsButton.setPosition(soundButton.getX()+soundButton.getWidth() + buttonDiff, (160-creditsButton.getHeight())/2);
		
		OneImageButton close = new OneImageButton(SharedResources.getInstance().buttonClose);
		// Puts the close button's center 15 units right of and 5 units above the panel's top-right
		// corner.
		close.setPosition(backgroundWood.getX()+510-close.getWidth()/2+15, backgroundWood.getY()+160-close.getHeight()/2+5);
		settingGroup.addActor(close);
		
		close.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				// Closing the panel also hides the feature view that the setting button showed.
				settingGroup.setVisible(false);				
				((DoodlePublic) game.android_app).hideFeatureView();
			}
		});

		help = new Help(game);
		// Each popup starts horizontally centered with its bottom at the top edge of the screen.
		help.setPosition((game.getWidth()-help.getWidth())/2, game.getHeight());
		popupStage.addActor(help);
		
		credits = new Credits(game);
		credits.setPosition((game.getWidth()-credits.getWidth())/2, game.getHeight());
		popupStage.addActor(credits);

		quitGame = new QuitGame(game);
		quitGame.setPosition((game.getWidth()-quitGame.getWidth())/2, game.getHeight());
		popupStage.addActor(quitGame);
		
		// Inherited flag, set before delegating to super.init.
		hasAchievementPopup = true;
		
		super.init();
		
	}
	
	@Override
	public void show() {
		
		Calendar current = Calendar.getInstance();
		// A stored value of 0 means no launch date has ever been saved, which is treated as the
		// first launch.
		long last = EncryptedPreferences.getInstance().getLong("LaunchDate", 0);
		
		// The daily bonus controls stay hidden on first launch and until the PlayedGame flag is
		// set.
		dailyBonusBar.setVisible(false);
		dailyBonus.setVisible(false);		

		if (last == 0) {
			// On first launch, last becomes the current time, so the day difference below compares
			// a moment with itself.
			last = current.getTimeInMillis();
			EncryptedPreferences.getInstance().putLong("LaunchDate", last);
			
			EncryptedPreferences.getInstance().putLong("FirstLaunchDate", last);
			EncryptedPreferences.getInstance().flush();
		}  else {
			if (EncryptedPreferences.getInstance().getBoolean("PlayedGame", false)) {
				dailyBonusBar.setVisible(true);
				dailyBonus.setVisible(true);
			}
		}
		
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(last);
		// Calendar-day difference from the last recorded launch to now. LaunchDate is rewritten
		// only when this is nonzero.
		long delta = MyUtils.daysBetween(day, current);
			
		if (delta != 0) {
			
			// Exactly one day later extends the streak. NewDailyBonus rises by one, capped at 7,
			// and ContinuousDays by one. Example: days 3→4, then DailyBonus(1+4%7) = DailyBonus5
			// is cleared; at 7 days the key wraps to DailyBonus1.
			if (delta == 1) {
				int continuousDays = EncryptedPreferences.getInstance().getInteger("ContinuousDays", 0);
				continuousDays += 1;
				int newDailyBonus = EncryptedPreferences.getInstance().getInteger("NewDailyBonus", 1);
				newDailyBonus += 1;

				EncryptedPreferences.getInstance().putInteger("NewDailyBonus", Math.min(7, newDailyBonus));
				EncryptedPreferences.getInstance().putInteger("ContinuousDays", continuousDays);
				
				// clear current status
				EncryptedPreferences.getInstance().putBoolean("DailyBonus"+(1+(continuousDays)%7), false);
				// Achievement 3 is granted once the streak reaches 6 consecutive days, and only if
				// not already held.
				if (continuousDays >= 6) {
					if (!hasAchievement(3)) {
						activeAchievement(3);
					}
				}
			} else {
				
				// clear all bonus status
				EncryptedPreferences.getInstance().putInteger("ContinuousDays", 0);
				EncryptedPreferences.getInstance().putInteger("NewDailyBonus", 1);

				for (int i = 1; i <=7; i++) {
					EncryptedPreferences.getInstance().remove("DailyBonus"+i);
				}
			
				// A gap of 7 or more days additionally grants achievement 4, once.
				if (delta >= 7) {
					if (!hasAchievement(4)) {
						activeAchievement(4);
					}
				}
			}
			
			// Removing FirstShowToday lets the daily bonus screen open again on this new day.
			EncryptedPreferences.getInstance().remove("FirstShowToday");

			EncryptedPreferences.getInstance().putLong("LaunchDate", current.getTimeInMillis());
			EncryptedPreferences.getInstance().flush();
		}

		// Refreshed after the preference updates above, so the buttons read the new streak values.
		achievementButton.updateState();
		dailyBonus.updateState();
		if (timeofferButton != null) {
			timeofferButton.show();
		}
		
		updateFacebookButton();
		
		super.show();
		// The daily bonus screen opens at most once per day, and only after a game has been
		// played. The flag is set and flushed right away, before the posted runnable runs, so
		// another show() the same day schedules nothing more.
		if (EncryptedPreferences.getInstance().getBoolean("PlayedGame", false)) {
			if (!EncryptedPreferences.getInstance().getBoolean("FirstShowToday", false)) {
				// postRunnable defers the screen change to the render thread after this show() and
				// super.show() have finished.
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						game.gotoScreen(ScreenType.DailyBonusScreen, null, -1);
						
						int continuousDays = EncryptedPreferences.getInstance().getInteger("ContinuousDays", 0);
						
						Map<String,String> map = new HashMap<String, String>();
						// The logged day is the streak plus one, e.g. ContinuousDays 2 logs day 3.
						map.put(EventParameters.day.toString(), String.valueOf(continuousDays + 1));
						((FlurryInterface)game.android_app).logEvent(EventKeys.DailyBonus_Open.toString(), map);					
					}
					
				});
				
				EncryptedPreferences.getInstance().putBoolean("FirstShowToday", true);
				EncryptedPreferences.getInstance().flush();
			}
		}
				
	}
	
	@Override
	public void hide() {
		if (timeofferButton != null) {
			// Pairs with the timeofferButton.show() call in show(); it runs only when the button
			// was created.
			timeofferButton.hide();
		}
		super.hide();
	}

	@Override
	public void dispose() {
		shapeRenderer.dispose();
		// Disposes only what this class created; the base stage is left to super.dispose.
		popupStage.dispose();
		super.dispose();
	}

	@Override
	public void setMeInformation(FacebookUser user) {
		// Facebook data and session callbacks all just resync the connect and login/logout
		// controls.
		updateFacebookButton();
		
	}

	@Override
	public void setScores() {
		updateFacebookButton();
		
	}


	@Override
	public void loggedOut(String type) {
		updateFacebookButton();
	}

	@Override
	public void loggedIn(String type) {
		
		// The connect reward is granted once, guarded by the FacebookConnectReward flag. The flag
		// and the new coin total are flushed together, then a coin animation is centered on the
		// base stage and a toast and sound confirm it.
		if (!EncryptedPreferences.getInstance().getBoolean("FacebookConnectReward", false)) {
			
			int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0);
			coins += SharedResources.facebookConnectRewardCoins;		
			EncryptedPreferences.getInstance().putBoolean("FacebookConnectReward", true);
			EncryptedPreferences.getInstance().putInteger("Coins", coins);
			EncryptedPreferences.getInstance().flush();
			
			FlingCoinHintSkip flingCoin = new FlingCoinHintSkip(0,SharedResources.facebookConnectRewardCoins);
			flingCoin.setPosition((game.getWidth()-flingCoin.getWidth())/2, (game.getHeight()-flingCoin.getHeight())/2);
			stage.addActor(flingCoin);
			
			game.android_app.showToast(SharedResources.facebookConnectRewardText);
			AudioResources.getInstance().playCoinsSound();
		}
		
		updateFacebookButton();
		
		// The FB_Connect_OK event is logged on every login, rewarded or not, with the caller's
		// type.
		Map<String,String> map = new HashMap<String, String>();
		map.put(EventParameters.type.toString(), type);
		((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Connect_OK.toString(), map);
	}
	
	private void updateFacebookButton() {
		// When connected, hides the connect button and its bar and shows logout in settings.
		// Otherwise it refreshes and shows the connect button and shows login.
		if (game.android_app.isConnected()) {
			fbConnectButton.setVisible(false);
			fbConnectBar.setVisible(false);
			if (!logInOutButton.getName().equals("logout")) {
				logInOutButton.setDrawable(new TextureRegionDrawable(DailyBonusScreenResources.getInstance().buttonFacebookLogout));
				logInOutButton.setName("logout");
			}
		} else {
			fbConnectButton.updateState();
			fbConnectButton.setVisible(true);
			fbConnectBar.setVisible(true);
			if (!logInOutButton.getName().equals("login")) {
				logInOutButton.setDrawable(new TextureRegionDrawable(DailyBonusScreenResources.getInstance().buttonFacebookLogin));
				logInOutButton.setName("login");
			}
		}
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		
		// The popup stage acts every frame, even when nothing is shown, with the step capped at
		// 1/30 s. A 0.1 s frame advances popup actions by only 0.0333 s.
		popupStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		// Popup mode: alpha blending is enabled so the 30% black rectangle dims what super.render
		// already drew, then the popups draw over it.
		if (settingGroup.isVisible() || credits.displayed
				|| help.displayed || quitGame.displayed) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        	shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.setColor(new Color(0, 0, 0, 0.3f));
			shapeRenderer.rect(0, 0, game.getWidth(), game.getHeight());
			shapeRenderer.end();
			
			popupStage.draw();
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// In popup mode every touch goes only to the popup stage, so base-screen buttons cannot be
		// pressed behind an open popup.
		return (settingGroup.isVisible() || credits.displayed
				|| help.displayed || quitGame.displayed) ? popupStage
				.touchDown(screenX, screenY, pointer, button) : super
				.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return (settingGroup.isVisible() || credits.displayed
				|| help.displayed || quitGame.displayed) ? popupStage
				.touchDragged(screenX, screenY, pointer) : super
				.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return (settingGroup.isVisible() || credits.displayed
				|| help.displayed || quitGame.displayed) ? popupStage.touchUp(
				screenX, screenY, pointer, button) : super.touchUp(screenX,
				screenY, pointer, button);
	}
	
	public boolean backPressed() {
		// Back closes every popup and the feature view and consumes the event when any popup is
		// open; otherwise it opens the quit dialog.
		if (settingGroup.isVisible() || credits.displayed
				|| help.displayed || quitGame.displayed) {
			settingGroup.setVisible(false);
				credits.hide();
				help.hide();
				quitGame.hide();
				
				((DoodlePublic) game.android_app).hideFeatureView();
				
				return true;
		} else { 
			if (!quitGame.displayed) {
				quitGame.show();
				return true;
			}
		}
		
		return false;
	}
}
