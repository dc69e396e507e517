/*
 * Common base for the game's screens. It owns a Stage on a stretch viewport the size of the game
 * that shares the game's sprite batch, and as an InputProcessor it forwards touch events to that
 * stage. Each frame it clears to black, then advances and draws the stage. A subclass such as
 * AchievementScreen builds its actors in init and then calls super.init, which adds the
 * achievement popup when hasAchievementPopup is set. activeAchievement stores an unlock, logs an
 * analytics event and queues the popup to slide in and out; the remaining Screen, key and
 * connection callbacks do nothing unless overridden.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.doodlemobile.gamecenter.DoodlePublicCallback;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.libfacebook.ConnectCallback;
import com.lanbetor.libfacebook.FacebookUser;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.blocks.AchievementPopup;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.resources.AchievementScreenResources;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BaseScreen implements Screen, InputProcessor, ConnectCallback, DoodlePublicCallback {
	private static final String TAG = BaseScreen.class.getSimpleName();
    protected FlowGame game;
	protected Stage stage;
	
	/**
	 * Null unless hasAchievementPopup was true at init; activeAchievement and
	 * clearAchievementPopupActions both need it.
	 */
	private AchievementPopup achievementPopup;
	private float achievementPopupOffsetY;
	protected boolean hasAchievementPopup;
	
	public BaseScreen(FlowGame game) {
		this.game = game;
		// create the Stage
		this.stage = new Stage(new StretchViewport(game.getWidth(), game.getHeight()), game.batch);
		stage.getCamera().update();
		// Points the shared batch at this stage's camera.
		game.batch.setProjectionMatrix(stage.getCamera().combined);
	}

	public void init() {
		prepareAchievementPopup();
	}
	
	private void prepareAchievementPopup() {
		if(hasAchievementPopup) {
			achievementPopup = new AchievementPopup(game);
			stage.addActor(achievementPopup);
			// Starts fully below the screen, 20 under the bottom edge; sliding up by height + 50
			// brings its bottom edge to y 30.
			achievementPopup.setPosition(0 , - achievementPopup.getHeight() - 20);
			achievementPopupOffsetY = achievementPopup.getHeight() + 50;
		}
	}
	
	public boolean hasAchievement(int seq) {
		return EncryptedPreferences.getInstance().getBoolean("Achievement" + seq, false);
	}
	
	public void clearAchievementPopupActions() {
		achievementPopup.clearActions();
		// Drops any queued popup animations and parks the popup back below the screen.
		achievementPopup.setPosition(0, - achievementPopup.getHeight() - 20);
	}
	
	public void activeAchievement(final int seq) {
		EncryptedPreferences.getInstance().putBoolean("Achievement" + seq, true);
		int achievementNew = EncryptedPreferences.getInstance().getInteger("NewAchievement", 0);
		achievementNew++;
		// Counts unseen unlocks, capped at the number of achievements.
		EncryptedPreferences.getInstance().putInteger("NewAchievement", Math.min(achievementNew, AchievementScreenResources.getAchievementsSize()));
		EncryptedPreferences.getInstance().flush();
		Calendar now = Calendar.getInstance();
		long launchDate = EncryptedPreferences.getInstance().getLong("FirstLaunchDate", 0);
		// A missing first launch date is set to now, so the day count below becomes
		// daysBetween(now, now) + 1.
		if(launchDate == 0) {
			launchDate = now.getTimeInMillis();
			EncryptedPreferences.getInstance().putLong("LaunchDate", launchDate);
			EncryptedPreferences.getInstance().putLong("FirstLaunchDate", launchDate);
			EncryptedPreferences.getInstance().flush();
		}
		Calendar launch = Calendar.getInstance();
		launch.setTimeInMillis(launchDate);
		// Adding one numbers days from 1 when daysBetween returns 0.
		long days = MyUtils.daysBetween(launch, now) + 1;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(EventParameters.day.toString(), String.valueOf(days));
		params.put(EventParameters.name.toString(), AchievementScreenResources.getName(seq));
		((FlurryInterface)game.android_app).logEvent(EventKeys.Achievement_Complete.toString(), params);
		
		RunnableAction runnableAction = Actions.run(new Runnable() {
			@Override
			public void run() {
				Gdx.app.log(TAG, AchievementScreenResources.getName(seq));
				Gdx.app.log(TAG, AchievementScreenResources.getText(seq));
				achievementPopup.update(seq);
			}
		});
		// Each call adds one sequence action, so the pending count sets the delay: with one
		// sequence queued the new one waits 3 s, with two it waits 6 s, and so on, while each
		// sequence itself lasts 0.3 + 2 + 0.3 = 2.6 s.
		Gdx.app.log(TAG, "achievementPopup Actions: " + achievementPopup.getActions().size);
		// The sequence snaps the popup below the screen, fills it for seq at that moment, slides
		// it up over 0.3 s, holds for 2 s and slides back down.
		achievementPopup.addAction(Actions.sequence(
				Actions.delay(achievementPopup.getActions().size * 3),
				Actions.moveTo(0, - achievementPopup.getHeight() - 20, 0),
				runnableAction, 
				Actions.moveBy(0, achievementPopupOffsetY, 0.3f), 
				Actions.delay(2.0f), 
				Actions.moveBy(0, -achievementPopupOffsetY, 0.3f)
				));
	}

	/**
	 * Passing true re-centres the camera on the viewport after a size change.
	 */
	@Override
	public void resize(int width, int height) {
		// Include projection matrix changes here when device changes
		// orientation or its resolution.
		stage.getViewport().update(width, height, true);
	}
    
	@Override
	public void dispose() {
		stage.dispose();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Touch events go to the stage so that scene2d actors receive them; the return value tells
		// whether an actor handled the event.
		return stage.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return stage.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return stage.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		// Returning false leaves mouse, scroll and key events unhandled by this screen.
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	
    /**
     * The act step is capped at 1/30 s, so after a long frame the actions advance by at most that
     * much.
     */
    @Override
	public void render(float delta) {
		// the following code clears the screen with the given RGB color (black)
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// update and draw the stage actors
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
	}

	@Override
	public void show() {
        
	}

	@Override
	public void hide() {
        
	}

	@Override
	public void pause() {
        
	}

	@Override
	public void resume() {
        
	}
	
    @Override
	public void onPurchaseSuccess(int id, boolean hasNoAds) {
        
	}

	@Override //ConnectCallback
	public void loggedOut(String type) {
	}

	@Override //ConnectCallback
	public void loggedIn(String type) {
		
	}

	@Override //ConnectCallback
	public void publishedSuccess(String type) {
	}

	@Override //ConnectCallback
	public void invitedSuccess(String type, int inviteNum) {
	}

	@Override //ConnectCallback
	public void setUserInformation(FacebookUser user) {
	}

	@Override //ConnectCallback
	public void setMeInformation(FacebookUser user) {
	}

	@Override //ConnectCallback
	public void setFriendsInformation() {
	}

	@Override
	public void setScores() {
	}
}
