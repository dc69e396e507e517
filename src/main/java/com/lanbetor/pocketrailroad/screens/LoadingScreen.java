/*
 * Shows loading progress while the shared asset manager loads. Each frame polls the loader, grows
 * an indicator bar with a train at its leading end, and hands off once to the main screen. The
 * hand-off waits for loading to finish and for six seconds to pass, but ad-free players skip the
 * wait.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.Assets;
import com.lanbetor.pocketrailroad.resources.JpgResources;
import com.lanbetor.pocketrailroad.resources.LoadingScreenResources;

public class LoadingScreen extends BaseScreen {
	private Image progressBar;
	private Image progressIndicator;
	private Image train;
	private final float progressIndicatorOffsetX = 17;
	
	/**
	 * Usable bar length is the bar background's width less the 17-pixel inset on each side, so a
	 * 300-wide bar gives 266.
	 */
	private float progressWidth;
	
	/**
	 * Set when the hand-off is posted, so later frames stop polling and never post it twice.
	 */
	private boolean loaded = false;
	private float timer = 0;
	public LoadingScreen(FlowGame game) {
		super(game);
		init();
	}

	@Override
	public void init() {
		Image background = new Image(JpgResources.getInstance().background);
		background.setWidth(game.getWidth());
		
		stage.addActor(background);
		
		progressBar = new Image(LoadingScreenResources.getInstance().loadingProgressBackground);
		progressBar.setPosition((game.getWidth()/2f) - (progressBar.getWidth()/2), 50);
		stage.addActor(progressBar);
		
		progressWidth = progressBar.getWidth() - 2*progressIndicatorOffsetX;
		progressIndicator = new Image(LoadingScreenResources.getInstance().loadingProgressIndicator);
		progressIndicator.setPosition(progressBar.getX() + progressIndicatorOffsetX - 1, 
				progressBar.getY() + (progressBar.getHeight() - progressIndicator.getHeight())/2 + 1);
		stage.addActor(progressIndicator);
		
		train = new Image(LoadingScreenResources.getInstance().train);
		stage.addActor(train);
		
		Label tips = new Label(LoadingScreenResources.getRandomTips(), game.skin, "heavy22", Color.WHITE);
		stage.addActor(tips);
		tips.setPosition((game.getWidth() - tips.getWidth())/2, 23);
		
	}

	@Override
	public void render(float delta) {
		timer += delta;
		
		if(!loaded) {
			if(Assets.getInstance().update()) {
				// Players who are not ad-free see this screen for at least 6 seconds, even if
				// assets finish sooner.
				if(timer >= 6 || game.isAdFree()) {
					loaded = true;
					
					// The switch is posted to run on the render thread after this frame rather
					// than inside this render call.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							Assets.getInstance().initResources();
							game.gotoScreen(ScreenType.MainScreen, null, -1);
						}
						
					});
				}
			}
		}
		
		// Unless ad-free, the bar shows the smaller of elapsed time over 6 s and real progress. At
		// progress 1.0 and timer 3 it fills half of progressWidth.
		if(timer < 6*Assets.getInstance().getProgress() && !game.isAdFree()){
			progressIndicator.setWidth(timer/6*progressWidth);
		}
		else{
			progressIndicator.setWidth(Assets.getInstance().getProgress()*progressWidth);
		}
		
		progressIndicator.layout();
		
		// Keeps the train's right edge on the indicator's right end, so it rides the fill.
		train.setPosition(progressIndicator.getX() + progressIndicator.getWidth() - train.getWidth(), 
				progressIndicator.getY());
		
		super.render(delta);
	}

	@Override
	public void dispose() {
		Assets.getInstance().unload(LoadingScreenResources.getInstance());
		super.dispose();
	}
}
