/*
 * A popup panel appears at the end of a level on the board screen, in either a timed mode or a
 * normal mode chosen when it is built. The constructor lays out the background, the back, reload
 * and Facebook buttons and the mode-specific labels. In normal mode it also adds the next and
 * email buttons. Three result groups start empty and are filled the first time showPerfect,
 * showGood or showNotGood needs them. Each show method sets visibility and numbers, then calls
 * show, which arranges the bottom buttons and slides the panel down by offset. hide slides it back
 * up, and the displayed flag keeps the slide from being applied twice.
 */
package com.lanbetor.pocketrailroad.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Align;
import com.doodlemobile.gamecenter.DoodlePublic;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.facebook.widget.FacebookDialog;
import com.lanbetor.gdx.extensions.LightEffectDrawable;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.libfacebook.SendEmail;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.screens.BoardScreen;
import com.lanbetor.pocketrailroad.screens.ScreenType;
import com.sromku.simple.fb.entities.Feed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LevelFinished extends Group{
	/**
	 * The tag is used only for log lines written by the back, reload and next listeners.
	 */
	private final String TAG = LevelFinished.class.getSimpleName();
	/**
	 * This is true from show until hide. Both methods return early based on it, so the slide
	 * offsets never stack, and isShowTimesup reads it.
	 */
	public boolean displayed = false;
	/**
	 * This is the horizontal center in the popup's own coordinates. Titles, rewards, the clock and
	 * the bottom button row are all centered on it.
	 */
	private final static float bg_centerX = 279;
	private final static float bg_offsetX = -10;
	
	/**
	 * The side buttons are scaled so that their width becomes this size. For example, a
	 * 100-pixel-wide button gets a scale of 80/100 = 0.8.
	 */
	private final static float SideButtonSize = 80;
	/**
	 * nextButton exists only in normal mode. continueButton stays null until the first showNotGood
	 * call builds it, so code reaching it must expect null before then.
	 */
	private OneImageButton nextButton = null,continueButton = null;
	private OneImageButton reloadButton,backButton,shareEmail,shareFacebook;
	/**
	 * This is the horizontal gap between neighbouring buttons in the bottom row that show lays
	 * out.
	 */
	private final float buttonDistance = 30;
	private final float buttonYcenter = 47;

	/**
	 * solvedLabel is created only in timed mode, while costLabel and coverageLabel are created
	 * only in normal mode. bestLabel is created in both modes.
	 */
	private Label bestLabel,solvedLabel,costLabel,coverageLabel;
	/**
	 * Each group holds the title, protagonist and reward art for one result. A group is filled
	 * only on the first show call that uses it.
	 */
	private Group perfectGroup,goodGroup,notgoodGroup;
	/**
	 * These fields are assigned only in the normal-mode branch of the constructor.
	 */
	private Image bestText,bestTextMoves,coverageText;
	
	private FlowGame game;
	private BoardScreen board;
	/**
	 * This is the vertical distance the panel slides. show moves it by -offset and hide moves it
	 * by +offset.
	 */
	private float offset;
	private boolean timeMode;
	/**
	 * The count stored by showTimesup. The timed-mode Facebook share reads it to build its subject
	 * text.
	 */
	private int solved;
	
	/**
	 * delayTime1 is how long the slide lasts. delayTime2 is the wait, after hiding, before the
	 * hint purchase is shown.
	 */
	private final static float delayTime1 = 0.1f;
	private final static float delayTime2 = 0.1f;
	public LevelFinished(FlowGame game,BoardScreen board,boolean timelimitedMode){ 
		this.game = game;
		this.board= board;
		this.timeMode = timelimitedMode;
		//Background
		Image background = new Image(BoardScreenResources.getInstance().popupBackground);
		background.setPosition(bg_offsetX, 0);
		addActor(background);
		setWidth(background.getWidth());
		setHeight(background.getHeight());
		// offset is half of the screen height plus the popup height. For a 480-high screen and a
		// 320-high popup this gives 400, the distance needed to bring the panel in from its
		// starting place.
		offset = ( game.getHeight() + background.getHeight() ) / 2;		
		//Buttons
		backButton = new OneImageButton(BoardScreenResources.getInstance().popupButtonBack);
		backButton.setScale(SideButtonSize/backButton.getWidth());
		backButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				Gdx.app.log(TAG, "backButton");
				// The panel is hidden first so its slide-out and feature-view hiding happen before
				// control leaves the board.
				hide(); 
				game.backLastScreen();
			}
		});
		addActor(backButton);
		
		reloadButton = new OneImageButton(BoardScreenResources.getInstance().popupButtonReload);
		reloadButton.setScale(SideButtonSize/reloadButton.getWidth());
		reloadButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				Gdx.app.log(TAG, "reloadButton");
				// Hiding before the reload lets the board restart with the popup moving out of
				// view.
				hide();
				board.reload();
			}
		});
		addActor(reloadButton);
		// The next-level button is created only in normal mode. show decides whether it is visible
		// and where it goes.
		if(!timelimitedMode){
			nextButton = new OneImageButton(BoardScreenResources.getInstance().popupButtonNext);
			nextButton.setScale(SideButtonSize/nextButton.getWidth());
			nextButton.addListener(new ChangeListener() {
				
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playButtonSound();
					Gdx.app.log(TAG, "nextButton");
					hide();
					board.gotoNextLevel();
				}
			});
			addActor(nextButton);
		}
		// Email sharing exists only in normal mode. It runs after the board has written a
		// screenshot.
		if(!timelimitedMode){
			shareEmail = new OneImageButton(MainScreenResources.getInstance().buttonEmailShare);
			shareEmail.setPosition(400, 95);
			addActor(shareEmail);
			shareEmail.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playButtonSound();
					// takeScreenShot is given a callback. Inside it, the screenshot is read from
					// external storage at the shared file path.
					board.takeScreenShot(new Runnable() {
						@Override
						public void run() {
							FileHandle sd = Gdx.files.external(BoardScreenResources.screenshotFile);
							// The subject and body use the pack name and a 1-based level number,
							// so level ID 0 reads as level 1.
							String subject = String.format(BoardScreenResources.shareEmailSubject,PackScreenResources.getPack(game.getCurPackID()).getName(),game.getCurLevelID()+1);
							String text = String.format(BoardScreenResources.shareEmailText,
							PackScreenResources.getPack(game.getCurPackID()).getName(),
							game.getCurLevelID()+1);
							Map<String, String> params = new HashMap<String, String>();
							params.put(EventParameters.type.toString(), EventTypes.FreeShare.toString());
							((FlurryInterface)game.android_app).logEvent(EventKeys.Email_Share.toString(), params);
							// A non-empty screenshot is attached to the email. Otherwise there is
							// no attachment and the text from board.getCharAnswer() is appended to
							// the body.
							if(sd.length()!=0) ((SendEmail)game.android_app).sendEmail(null, subject, text, sd.file());
							else ((SendEmail)game.android_app).sendEmail(null, subject, text.concat(board.getCharAnswer()), null);
						}});
				}
			});
		}
		// The Facebook button is built in both modes. Its position is set later by the mode
		// branch, and each show method sets its visibility.
		shareFacebook = new OneImageButton(MainScreenResources.getInstance().buttonFacebookShare);
		addActor(shareFacebook);
		shareFacebook.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				// In normal mode the share posts the screenshot as a photo. In timed mode it posts
				// a feed entry with the score.
				if(!timeMode)
					board.takeScreenShot(new Runnable() {
						
						@Override
						public void run() {
							FileHandle sd = Gdx.files.external(BoardScreenResources.screenshotFile);
							// An empty or missing screenshot (FileHandle.length gives 0) stops the
							// share with a toast, so no photo is published.
							if(sd.length() == 0){
								game.android_app.showToast("Fail to take screenshot, not enough space on SD card?");
								return;
							}
							String subject = String.format(BoardScreenResources.shareFacebookSubject,PackScreenResources.getPack(game.getCurPackID()).getName(),game.getCurLevelID()+1);
							
							// When the app is already connected, the photo is published at once.
							// Otherwise a queue of actions is set up.
							if(game.android_app.isConnected()){
								game.android_app.publishPhoto(subject, sd.readBytes(), true,EventTypes.FreeShare.toString());
							}else{
								// Any earlier queue is cleared first. The new queue runs, in
								// order: log in and log FB_Connect, publish, fetch own info, fetch
								// friends, fetch score. runNextAction starts it, and how later
								// entries advance is up to android_app.
								game.android_app.clearActions();
								game.android_app.addActions(Arrays.asList(new Runnable(){
									@Override
									public void run() {
										game.android_app.login(EventTypes.FreeShare.toString());
										Map<String, String> params = new HashMap<String, String>();
										params.put(EventParameters.type.toString(), EventTypes.FreeShare.toString());
										((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Connect.toString(), params);
									}				
								},new Runnable(){
									@Override
									public void run() {
										game.android_app.publishPhoto(subject, sd.readBytes(), true,EventTypes.FreeShare.toString());
									}				
								},new Runnable(){
									@Override
									public void run() {
										game.android_app.getMeInformation();
									}
								},new Runnable(){
									@Override
									public void run() {
										game.android_app.getFriendsInformation();
									}
								},new Runnable(){
									@Override
									public void run() {
										game.android_app.getScore();
									}
								}
								));
								game.android_app.runNextAction();
							}
							// FB_Share is logged as soon as the publish or the queue has been
							// started. It does not wait for the post to complete.
							Map<String, String> params = new HashMap<String, String>();
							params.put(EventParameters.type.toString(), EventTypes.FreeShare.toString());
							((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Share.toString(), params);
									
						}});
				else{
					// The subject is pluralised from the counts. solved 1 gives "1 puzzle" and 3
					// gives "3 puzzles". The pack ID plus one is used as minutes, so pack 0 gives
					// "1 minute" and pack 2 gives "3 minutes".
					String subject = String.format(BoardScreenResources.scoreShareFacebookSubject,
							solved > 1 ? solved+" puzzles" : solved+" puzzle",
							game.getCurPackID() > 0 ?
							(game.getCurPackID()+1)+" minutes" :
							(game.getCurPackID()+1)+" minute" );
					// The feed carries the subject, a fixed description, the icon, the store link
					// and a named action that points to the same link.
					Feed feed = new Feed.Builder()
		                .setName(subject)
		                .setDescription(BoardScreenResources.scoreShareFacebookText)
		                .setPicture(BoardScreenResources.iconLink)
		                .setLink(BoardScreenResources.googlePlayLink)
		                .addAction(BoardScreenResources.gameName,BoardScreenResources.googlePlayLink)
		               .build();
					
					// The connected and queued paths match the photo share, but they publish the
					// feed and tag events with TimeShare.
					if(game.android_app.isConnected()){
						game.android_app.publishFeed(feed, true,EventTypes.TimeShare.toString());
					}else{
						game.android_app.clearActions();
						game.android_app.addActions(Arrays.asList(new Runnable(){
							@Override
							public void run() {
								game.android_app.login(EventTypes.TimeShare.toString());
								Map<String, String> params = new HashMap<String, String>();
								params.put(EventParameters.type.toString(), EventTypes.TimeShare.toString());
								((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Connect.toString(), params);
							}				
							},new Runnable(){
								@Override
								public void run() {
									game.android_app.publishFeed(feed, true,EventTypes.TimeShare.toString());
								}				
							},new Runnable(){
								@Override
								public void run() {
									game.android_app.getMeInformation();
								}
							},new Runnable(){
								@Override
								public void run() {
									game.android_app.getFriendsInformation();
								}
							},new Runnable(){
								@Override
								public void run() {
									game.android_app.getScore();
								}
							}
						));
						game.android_app.runNextAction();
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put(EventParameters.type.toString(), EventTypes.TimeShare.toString());
					((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Share.toString(), params);
				}
			}
		});
		
		// Timed mode shows the "times up" title, the protagonist, the best and solved counts, a
		// clock and a store button.
		if(timelimitedMode){
			//Finished title
			Image title_timesup = new Image(BoardScreenResources.getInstance().finishedTextTimesup);
			title_timesup.setPosition(bg_centerX-title_timesup.getWidth()/2,254);
			addActor(title_timesup);
			
			//Protagonist
			Image protagonist_perfect = new Image(BoardScreenResources.getInstance().finishedProtagonistPrefect);
			protagonist_perfect.setPosition(-30, 35);
			addActor(protagonist_perfect);
			
			//best       
			Image bestText = new Image(BoardScreenResources.getInstance().solvedbestText);
			bestText.setPosition(179,105);
			addActor(bestText);
			
			// bestLabel sits 130 pixels to the right of its text image. solvedLabel is placed 35
			// pixels above bestLabel, so the two counts line up in one column.
			bestLabel = new Label("0",game.skin, "heavy28", Color.valueOf("00b549"));
			bestLabel.setAlignment(Align.center);
			bestLabel.setPosition(bestText.getX()+130,bestText.getY()-7);
			addActor(bestLabel);
			
			solvedLabel = new Label("0",game.skin, "heavy28", Color.valueOf("ff5033"));
			solvedLabel.setAlignment(Align.center);
			solvedLabel.setPosition(bestLabel.getX(),bestLabel.getY()+35);
			addActor(solvedLabel);		
			//Clock
			Image clock = new Image(BoardScreenResources.getInstance().popupClock);
			clock.setPosition(bg_centerX-clock.getWidth()/2,185);
			addActor(clock);

			// Shop Button
			OneImageButton store = new OneImageButton( new LightEffectDrawable(
					MainScreenResources.getInstance().buttonStoreRect));
			// The store button is placed at x 489, with its top 10 pixels above the popup's top
			// edge.
			store.setPosition(489, getHeight()
					- store.getHeight() + 10);
			// The origin is set to the button's center, so scale or rotation effects turn around
			// its middle.
			store.setOrigin(store.getWidth() / 2, store.getHeight() / 2);
			addActor(store);
			store.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				// The store is opened with TimeUp as the source and -1 as the last argument. The
				// feature view is hidden because the popup stays in place.
				game.gotoScreen(ScreenType.StoreScreen,
						EventTypes.TimeUp.toString(), -1);
				((DoodlePublic)game.android_app).hideFeatureView();
				}
			});
			// The Facebook button sits lower in timed mode, where there is no email button at
			// 400,95.
			shareFacebook.setPosition(400, 105);
		}else{
			shareFacebook.setPosition(400, 160);
			//cost
			bestText = new Image(BoardScreenResources.getInstance().costbestText);
			bestText.setPosition(164,105);
			addActor(bestText);
			
			// The "moves" image follows the best-cost image at a 125-pixel offset. bestLabel sits
			// between them at +95.
			bestTextMoves = new Image(BoardScreenResources.getInstance().movesText);
			bestTextMoves.setPosition(bestText.getX()+125,bestText.getY());
			addActor(bestTextMoves);
			
			bestLabel = new Label("0",game.skin, "heavy28", Color.valueOf("00b549"));
			bestLabel.setAlignment(Align.center);
			bestLabel.setPosition(bestText.getX()+95,bestText.getY()-7);
			addActor(bestLabel);
			
			costLabel = new Label("0",game.skin, "heavy28", Color.valueOf("ff5033"));
			costLabel.setAlignment(Align.center);
			costLabel.setPosition(bestLabel.getX(),bestLabel.getY()+35);
			addActor(costLabel);
					
		
			//coverage
			coverageText = new Image(BoardScreenResources.getInstance().coverageText);
			coverageText.setPosition(bg_centerX-coverageText.getWidth()/2,145);
			addActor(coverageText);
			
			coverageLabel = new Label("0",game.skin, "heavy40", Color.valueOf("1f6380"));
			coverageLabel.setAlignment(Align.center);
			// The coverage percentage is centered using its width at creation time. It is placed
			// below coverageText, separated by its own height plus 10 pixels.
			coverageLabel.setPosition(bg_centerX-coverageLabel.getWidth()/2,coverageText.getY()-coverageLabel.getHeight()-10);
			addActor(coverageLabel);
		}

		//perfectGroup		
		perfectGroup=new Group();
		addActor(perfectGroup);
				
		//goodGroup
		goodGroup=new Group();
		addActor(goodGroup);

		//notgoodGroup
		notgoodGroup=new Group();
		addActor(notgoodGroup);
	}
	
	/**
	 * The time-up screen shows Facebook sharing only if the share dialog feature is available. It
	 * stores solved for the feed subject and shows without a continue button.
	 */
	public void showTimesup(int solved,int best){
		if(game.android_app.hasFacebookFeatures(FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			shareFacebook.setVisible(true);
		}else{
			shareFacebook.setVisible(false);
		}
		this.solved = solved;
		bestLabel.setText(String.valueOf(best));
		solvedLabel.setText(String.valueOf(solved));
		show(false);
		AudioResources.getInstance().playTimeupSound();
	}
	
	/**
	 * The answer comes only from notgoodGroup's visibility. Groups start visible, so the result is
	 * meaningful only after a show method has set it.
	 */
	public boolean isShowNotGood(){
		return notgoodGroup.isVisible();
	}
	
	/**
	 * This is true only while a timed-mode popup is on screen.
	 */
	public boolean isShowTimesup(){
		return timeMode && displayed;
	}
	
	/**
	 * On a perfect result the cost equals the best, so both labels show best. Facebook photo
	 * sharing depends on the PHOTOS feature.
	 */
	public void showPerfect(int best){
		perfectGroup.setVisible(true);
		goodGroup.setVisible(false);
		notgoodGroup.setVisible(false);
		costLabel.setVisible(true);
		bestText.setVisible(true);
		bestTextMoves.setVisible(true);
		bestLabel.setVisible(true);
		coverageText.setVisible(false);
		coverageLabel.setVisible(false);
		shareEmail.setVisible(true);
		if(game.android_app.hasFacebookFeatures(FacebookDialog.ShareDialogFeature.PHOTOS)) {
			shareFacebook.setVisible(true);
		}else{
			shareFacebook.setVisible(false);
		}
		costLabel.setText(String.valueOf(best));
		bestLabel.setText(String.valueOf(best));
		// The art is built on the first perfect result only. Later calls find the group non-empty
		// and reuse it.
		if (perfectGroup.getChildren().size == 0) {
			
			//Finished title
			Image title_perfect = new Image(BoardScreenResources.getInstance().finishedTextPerfect);
			title_perfect.setPosition(bg_centerX-title_perfect.getWidth()/2,254);
			perfectGroup.addActor(title_perfect);
			 
			//Protagonist
			Image protagonist_perfect = new Image(BoardScreenResources.getInstance().finishedProtagonistPrefect);
			protagonist_perfect.setPosition(-30, 35);
			perfectGroup.addActor(protagonist_perfect);
			
			//Reward
			Image reward_perfect = new Image(BoardScreenResources.getInstance().finishedRewardPrefect);
			reward_perfect.setPosition(bg_centerX-reward_perfect.getWidth()/2,182);
			perfectGroup.addActor(reward_perfect);
			
		}
		show(false);
		AudioResources.getInstance().playWinPerfectSound();
	}
	
	/**
	 * showGood shows the player's cost next to the best cost, with the same share rules as a
	 * perfect result.
	 */
	public void showGood(int cost,int best){
		perfectGroup.setVisible(false);
		goodGroup.setVisible(true);
		notgoodGroup.setVisible(false);
		costLabel.setVisible(true);
		bestText.setVisible(true);
		bestTextMoves.setVisible(true);
		bestLabel.setVisible(true);
		coverageText.setVisible(false);
		coverageLabel.setVisible(false);
		shareEmail.setVisible(true);
		if(game.android_app.hasFacebookFeatures(FacebookDialog.ShareDialogFeature.PHOTOS)) {
			shareFacebook.setVisible(true);
		}else{
			shareFacebook.setVisible(false);
		}
		costLabel.setText(String.valueOf(cost));
		bestLabel.setText(String.valueOf(best));
		// The good art is built once, like the perfect group. Its title image is named "good_text"
		// so it can be looked up by name.
		if (goodGroup.getChildren().size == 0) {	
			
			//goodGroup			
			//Finished title
			Image title_good = new Image(BoardScreenResources.getInstance().finishedTextGood);
			title_good.setName("good_text");
			title_good.setPosition(bg_centerX-title_good.getWidth()/2,254);
			goodGroup.addActor(title_good);
			
			//Protagonist
			Image protagonist_good = new Image(BoardScreenResources.getInstance().finishedProtagonistGood);
			protagonist_good.setPosition(-30, 35);
			goodGroup.addActor(protagonist_good);
			
			//Reward
			Image reward_good = new Image(BoardScreenResources.getInstance().finishedRewardGood);
			reward_good.setPosition(bg_centerX-reward_good.getWidth()/2,182);
			goodGroup.addActor(reward_good);
		}
		show(false);
		AudioResources.getInstance().playWinGoodSound();
	}
	/**
	 * Cost, best and sharing are hidden and only coverage is shown, formatted as a percentage: 75
	 * becomes "75%".
	 */
	public void showNotGood(int coverage){
		perfectGroup.setVisible(false);
		goodGroup.setVisible(false);
		notgoodGroup.setVisible(true);
		costLabel.setVisible(false);
		bestText.setVisible(false);
		bestTextMoves.setVisible(false);
		bestLabel.setVisible(false);
		coverageText.setVisible(true);
		coverageLabel.setVisible(true);	
		shareEmail.setVisible(false);
		shareFacebook.setVisible(false);
		coverageLabel.setText(String.format("%d%%", coverage));
		// The first call builds the not-good art, the hint, help and store buttons, and the
		// continue button.
		if (notgoodGroup.getChildren().size == 0) {
			
			//Reward
			Image reward_notgood = new Image(BoardScreenResources.getInstance().finishedRewardNotGood);
			reward_notgood.setPosition(bg_centerX-reward_notgood.getWidth()/2,182);
			notgoodGroup.addActor(reward_notgood);
			
			//Finished title
			Image title_notgood = new Image(BoardScreenResources.getInstance().finishedTextNotGood);
			title_notgood.setPosition(bg_centerX-title_notgood.getWidth()/2,254);
			notgoodGroup.addActor(title_notgood);			
			
			//Protagonist
			Image protagonist_notgood = new Image(BoardScreenResources.getInstance().finishedProtagonistNotGood);
			protagonist_notgood.setPosition(-7, 20);
			notgoodGroup.addActor(protagonist_notgood);
			
			//Hint button
			OneImageButton hint = new OneImageButton(MainScreenResources.getInstance().finishedNotGoodHint);
			hint.setPosition( 400, 90);
			notgoodGroup.addActor(hint);
			hint.addListener(new ChangeListener() {
				
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playButtonSound();
					hide();
					// The panel is hidden first. The hint purchase opens after delayTime2, which
					// equals the slide duration.
					Timer.schedule(new Timer.Task(){
						@Override
						public void run() {
							board.showBuyHint();
						}}, delayTime2);
					
				}
			});
			
			//help
			OneImageButton emailhelp = new OneImageButton(MainScreenResources.getInstance().buttonEmailAskHelp);
			emailhelp.setPosition(400, hint.getY()+hint.getHeight()+3);
			notgoodGroup.addActor(emailhelp);
			emailhelp.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playButtonSound();
					board.takeScreenShot(new Runnable() {
						@Override
						public void run() {
							FileHandle sd = Gdx.files.external(BoardScreenResources.screenshotFile);
							String subject = BoardScreenResources.askHelpEmailSubject;
							String text = String.format(BoardScreenResources.askHelpEmailText,
									PackScreenResources.getPack(game.getCurPackID()).getName(),
									game.getCurLevelID()+1);
							// The same screenshot-or-answer fallback as the email share is used,
							// but the help subject is fixed and the event is logged as FreeHelp.
							if(sd.length()!=0) ((SendEmail)game.android_app).sendEmail(null, subject, text, sd.file());
							else ((SendEmail)game.android_app).sendEmail(null, subject, text.concat(board.getCharAnswer()), null);
							Map<String, String> params = new HashMap<String, String>();
							params.put(EventParameters.type.toString(), EventTypes.FreeHelp.toString());
							((FlurryInterface)game.android_app).logEvent(EventKeys.Email_Share.toString(), params);
					}});
					
					
				}
			});
			
			// The Facebook help button is added only if the share dialog feature exists on this
			// first build. Because the build runs once, later calls do not check again.
			if(game.android_app.hasFacebookFeatures(FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
				//help
				OneImageButton facebookhelp = new OneImageButton(MainScreenResources.getInstance().buttonFacebookAskHelp);
				facebookhelp.setPosition(400, emailhelp.getY()+emailhelp.getHeight()+3);
				notgoodGroup.addActor(facebookhelp);
				facebookhelp.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						AudioResources.getInstance().playButtonSound();
						// The help post reuses the connect-or-queue flow of the other shares,
						// tagged as FreeHelp.
						String subject = String.format(BoardScreenResources.askHelpFacebookSubject,PackScreenResources.getPack(game.getCurPackID()).getName(),game.getCurLevelID()+1);
						String text = BoardScreenResources.askHelpFacebookText;
						Feed feed = new Feed.Builder()
						               .setName(subject)
						               .setDescription(text)
						               .setPicture(BoardScreenResources.iconLink)
						               .setLink(BoardScreenResources.googlePlayLink)
						               .addAction(BoardScreenResources.gameName,BoardScreenResources.googlePlayLink)
						              .build();
						if(game.android_app.isConnected()){
							game.android_app.publishFeed(feed, true,EventTypes.FreeHelp.toString());
						}else{
							game.android_app.clearActions();
							game.android_app.addActions(Arrays.asList(new Runnable(){
								@Override
								public void run() {
									game.android_app.login(EventTypes.FreeHelp.toString());
									Map<String, String> params = new HashMap<String, String>();
									params.put(EventParameters.type.toString(), EventTypes.FreeHelp.toString());
									((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Connect.toString(), params);
								}				
								},new Runnable(){
									@Override
									public void run() {
										game.android_app.publishFeed(feed, true,EventTypes.FreeHelp.toString());
									}				
								},new Runnable(){
									@Override
									public void run() {
										game.android_app.getMeInformation();
									}
								},new Runnable(){
									@Override
									public void run() {
										game.android_app.getFriendsInformation();
									}
								},new Runnable(){
									@Override
									public void run() {
										game.android_app.getScore();
									}
								}
							));
							game.android_app.runNextAction();
						}
						Map<String, String> params = new HashMap<String, String>();
						params.put(EventParameters.type.toString(), EventTypes.FreeHelp.toString());
						((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Share.toString(), params);
					}
				});
			}
			
			// Continue button
			continueButton = new OneImageButton(BoardScreenResources.getInstance().pausedButtonContinue);
			addActor(continueButton);
			continueButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playButtonSound();
					hide();
				}
			});
			
			// Shop Button
			OneImageButton store = new OneImageButton( new LightEffectDrawable(
					MainScreenResources.getInstance().buttonStoreRect));
			// This store button mirrors the timed-mode one. It sits in notgoodGroup and opens the
			// store with NotGood as the source.
			store.setPosition(489, getHeight()
					- store.getHeight() + 10);
			store.setOrigin(store.getWidth() / 2, store.getHeight() / 2);
			notgoodGroup.addActor(store);
			store.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				game.gotoScreen(ScreenType.StoreScreen,
						EventTypes.NotGood.toString(), -1);
				((DoodlePublic)game.android_app).hideFeatureView();
				}
			});
			

		}	
		// show is called with withContinue true, although show takes the not-good branch from the
		// group's visibility regardless of this flag.
		show(true);
		AudioResources.getInstance().playNotGoodSound();
	}
	
	/**
	 * show does nothing while already displayed. Otherwise it lays out the bottom row for the mode
	 * and result, then slides in.
	 */
	public void show(boolean withContinue){	
		if(displayed) 
			return;
		if(!timeMode){
			// The next button starts hidden and becomes visible only in the one branch that allows
			// moving on.
			nextButton.setVisible(false);
			// There are three buttons, with reload centered. For a reload width w, reload's x is
			// 279 - w/2. Back ends 30 pixels to its left, and continue starts at 279 + w/2 + 30.
			if(isShowNotGood()){
				backButton.setPosition(
						bg_centerX - reloadButton.getWidth() / 2 - buttonDistance - backButton.getWidth(), 7);
				reloadButton.setPosition(bg_centerX - reloadButton.getWidth() / 2, 7);		
				continueButton.setVisible(true);
				continueButton.setPosition(bg_centerX + reloadButton.getWidth()/2 + buttonDistance, 7);
			}else{		
				if(continueButton!=null)
					continueButton.setVisible(false);
				// The scan finds the first unstarred level: max is the index of the first '0' in
				// the pack's star string, or the last index if there is none. For "1120", max is
				// 3.
				if(board.hasNextLevel()){	
					char[]stars = game.getCurPackStar();
					int max = stars.length-1;
					for(int i=0;i<stars.length;i++){
						if(stars[i]=='0'){
							max = i;
							break;
						}
					}
					// Only levels before max get a third button. For the string above, level 2
					// shows next or continue and level 3 does not.
					if(game.getCurLevelID() < max){	
						backButton.setPosition(
								bg_centerX - reloadButton.getWidth() / 2 - buttonDistance - backButton.getWidth(), 7);
						reloadButton.setPosition(bg_centerX - reloadButton.getWidth() / 2, 7);
						if(withContinue){
							continueButton.setVisible(true);
							continueButton.setPosition(bg_centerX + reloadButton.getWidth() / 2 + buttonDistance, 7);
						}else{
							nextButton.setVisible(true);
							nextButton.setPosition(bg_centerX + reloadButton.getWidth() / 2 + buttonDistance, 7);
						}
					}
					else{
						if(withContinue){
							backButton.setPosition(
									bg_centerX - reloadButton.getWidth() / 2 - buttonDistance - backButton.getWidth(), 7);
							reloadButton.setPosition(bg_centerX - reloadButton.getWidth()/2 , 7);
							continueButton.setVisible(true);
							continueButton.setPosition(bg_centerX + reloadButton.getWidth()/2 + buttonDistance, 7);
						}else{
							// In the two-button row, back ends 15 pixels left of center and reload
							// starts 15 pixels right of it.
							backButton.setPosition(bg_centerX - buttonDistance / 2 - backButton.getWidth(), 7);
							reloadButton.setPosition(bg_centerX + buttonDistance / 2, 7);
						}
					}
				}
				else{
					backButton.setPosition(bg_centerX - buttonDistance / 2 - backButton.getWidth(), 7);
					reloadButton.setPosition(bg_centerX + buttonDistance / 2, 7);
				}		
			}
		}else{
			// Timed mode always uses the centered two-button row of back and reload.
			backButton.setPosition(bg_centerX - buttonDistance / 2 - backButton.getWidth(), 7);
			reloadButton.setPosition(bg_centerX + buttonDistance / 2, 7);
		}
		
		// The panel slides down by offset over delayTime1 and is marked displayed, and the feature
		// view is shown alongside it.
		addAction(Actions.moveBy(0, -offset, delayTime1, Interpolation.linear));
		displayed = true;
		((DoodlePublic) game.android_app).showFeatureView();
	}

	/**
	 * hide reverses show: it moves the panel up by offset, clears displayed and hides the feature
	 * view. Calls made while already hidden do nothing.
	 */
	public void hide(){
		if(!displayed) return;
		addAction(Actions.moveBy(0, offset, delayTime1, Interpolation.linear));
		displayed = false;
		((DoodlePublic) game.android_app).hideFeatureView();
	}
}
