/*
 * Shows the time-attack pack list: a horizontal row of TimePackBlock entries, a coin counter, a
 * store button, a back button and a Facebook leaderboard. init builds all the actors once. show
 * calls updateState, so each block reloads its records and the leaderboard is unfolded whenever
 * the screen appears. The Facebook callbacks also keep the leaderboard unfolded. loggedIn pays a
 * one-time coin reward for connecting, saved in EncryptedPreferences, and logs every successful
 * connection.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.libfacebook.FacebookUser;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.blocks.FacebookLeaderBoard;
import com.lanbetor.pocketrailroad.blocks.TimePackBlock;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.popup.FlingCoinHintSkip;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.resources.TimePackScreenResources;

import java.util.HashMap;
import java.util.Map;

public class TimePackScreen extends BaseScreen {
	private static final String TAG = TimePackScreen.class.getSimpleName();

	private CurrentCoinsButton curCoins;
	private Group scrollGroup;
	private FacebookLeaderBoard leaderBoard;

	public TimePackScreen(FlowGame _game) {
		super(_game);
		init();
	}

	@Override
	public void init() {
		Image background = new Image(SharedResources.getInstance().background);
		background.setWidth(game.getWidth());
		background.setHeight(game.getHeight());
		stage.addActor(background);

		Image backgroundTitle = new Image(SharedResources.getInstance().backgroundTop);
		backgroundTitle.setWidth(game.getWidth());
		backgroundTitle.setPosition(0, game.getHeight() - backgroundTitle.getHeight());
		stage.addActor(backgroundTitle);

		Image backgroundLand = new Image(SharedResources.getInstance().backgroundLand);
		backgroundLand.setWidth(game.getWidth());
		backgroundLand.setPosition(0, 77 - backgroundLand.getHeight());
		stage.addActor(backgroundLand);

		Image title = new Image(DailyBonusScreenResources.getInstance().timeattackTitle);
		title.setPosition(game.getWidth() / 2 - title.getWidth() / 2 + 17, 384);
		stage.addActor(title);

		OneImageButton store = new OneImageButton(MainScreenResources.getInstance().buttonStoreRect);
		// The store button and the coin counter share the row at height 393, 150 right of and 299
		// left of the screen centre.
		store.setPosition(game.getWidth() / 2 + 150, 393);
		store.setOrigin(store.getWidth() / 2, store.getHeight() / 2);
		stage.addActor(store);
		store.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				game.gotoScreen(ScreenType.StoreScreen, EventTypes.TimeAttack.toString(), -1);
			}
		});

		curCoins = new CurrentCoinsButton(game, true);
		curCoins.setPosition(game.getWidth() / 2 - 299, 393);
		stage.addActor(curCoins);

		// All pack blocks and their link images share this group at height 56, so updateState can
		// find the blocks among its children.
		scrollGroup = new Group();
		scrollGroup.setPosition(0, 56);

		// x is the left edge of the next block. After the first block it moves back 1, so the
		// first two blocks overlap slightly; after each later block it adds a gap of 13. With
		// block width W, blocks start at 82, 82 + W - 1 and 82 + 2W + 12.
		float x = 82;
		for( int i = 0; i < TimePackScreenResources.getPacksSize(); i++){
			TimePackBlock packBlock = new TimePackBlock(game, i, null);
			packBlock.setPosition(x, 0);
			scrollGroup.addActor(packBlock);
			x += packBlock.getWidth();

			if( i == 0) x-=1;
			else x+=13;

			// Every block after the first gets a link image near its left edge. Inserting it at
			// index 0 draws it behind all the blocks.
			if( i > 0) {
				Image link = new Image(SharedResources.getInstance().imageLink);
				link.setPosition(packBlock.getX() - link.getWidth() + 40, 54);
				scrollGroup.addActorAt(0, link);
			}
		}

		stage.addActor(scrollGroup);

		// The back button is a group holding the button image with the arrow centred on it. Its
		// size and origin are taken from the image, because a scene2d Group starts with zero size.
		OneGroupButton backButton = new OneGroupButton();
		Image back = new Image(SharedResources.getInstance().buttonBack);
		backButton.addActor(back);
		backButton.setWidth(back.getWidth());
		backButton.setHeight(back.getHeight());
		backButton.setOrigin(back.getWidth()/2, back.getHeight()/2);
		Image arrow = new Image(SharedResources.getInstance().imageArrow);
		arrow.setPosition((back.getWidth()-arrow.getWidth())/2, (back.getHeight()-arrow.getHeight())/2);
		backButton.addActor(arrow);
		backButton.setPosition(1,game.getHeight() - backButton.getHeight() - 13);
		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				Gdx.app.log(TAG, "backButton");
				game.backLastScreen();
			}
		});
		stage.addActor(backButton);

		Image backgroundBar = new Image(SharedResources.getInstance().backgroundBar);
		backgroundBar.setWidth(game.getWidth());
		backgroundBar.setPosition(0, game.getHeight() - backgroundBar.getHeight());
		stage.addActor(backgroundBar);

		// Created unfolded; show and the Facebook callbacks unfold it again.
		leaderBoard = new FacebookLeaderBoard(game, true);
		stage.addActor(leaderBoard);
		leaderBoard.setFolded(false);

		super.init();
	}
	
	/**
	 * Reloads the records of every pack block, skipping the link images in the same group, and
	 * then unfolds the leaderboard.
	 */
	public void updateState(){
		for(Actor _block : scrollGroup.getChildren())
	 		if( _block instanceof TimePackBlock){
	 			((TimePackBlock)_block).reloadRecords();
	 		}
		if( leaderBoard != null)
			leaderBoard.setFolded(false);
	}
	
	@Override
	public void show() {
		// Records and coins may have changed since the last visit, so both are refreshed before
		// the base show.
		updateState();
		curCoins.updateState();
		
		super.show();
	}
	
	@Override
	public void setMeInformation(FacebookUser user) {
		if( leaderBoard != null)
			leaderBoard.setFolded(false);
	}
	
	@Override
	public void setScores() {
		if( leaderBoard != null)
			leaderBoard.setFolded(false);
	}
	
	@Override
	public void loggedIn(String type) {
		// The connect reward is paid only once. The FacebookConnectReward flag is saved in the
		// same flush as the new coin total, so later logins skip the payment but still log the
		// event.
		boolean rewardPaid = EncryptedPreferences.getInstance().getBoolean("FacebookConnectReward", false);
		if( !rewardPaid ){
			int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0);
			coins += SharedResources.facebookConnectRewardCoins;
			EncryptedPreferences.getInstance().putBoolean("FacebookConnectReward", true);
			EncryptedPreferences.getInstance().putInteger("Coins", coins);
			EncryptedPreferences.getInstance().flush();
			
			// The animation is centred on screen, and the coin counter is then refreshed to show
			// the saved total.
			FlingCoinHintSkip flingCoin = new FlingCoinHintSkip(0, SharedResources.facebookConnectRewardCoins);
			flingCoin.setPosition((game.getWidth() - flingCoin.getWidth())/2, (game.getHeight() - flingCoin.getHeight())/2);
			stage.addActor(flingCoin);
			
			curCoins.updateState();
			
			game.android_app.showToast(SharedResources.facebookConnectRewardText);
			AudioResources.getInstance().playCoinsSound();
		}
		
		// The connection event is logged on every login, with the login type as its parameter.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(EventParameters.type.toString(), type);
		((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Connect_OK.toString(), parameters);
	}
}
