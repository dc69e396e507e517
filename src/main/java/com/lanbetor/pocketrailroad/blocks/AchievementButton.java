/*
 * A main-menu button that opens the achievement screen and carries a badge with the number of
 * unclaimed new achievements. Tapping plays a sound, switches to the achievement screen and logs
 * an analytics event through the Android app object. The badge is only synchronised with the
 * stored NewAchievement counter when updateState is called.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

public class AchievementButton extends OneGroupButton{
	private FlowGame game;
	private Image indicatorImage = null;
	private Label indicatorLabel = null;
	
	public AchievementButton(FlowGame game){
		this.game = game;
		
		Image background = new Image(MainScreenResources.getInstance().buttonAchievement);
		this.addActor(background);
		this.setWidth(background.getWidth());
		this.setHeight(background.getHeight());
		// The origin is set to the center, so any scaling of the button happens around its middle.
		this.setOrigin(this.getWidth() / 2, this.getHeight() / 2);
		
		indicatorImage = new Image(MainScreenResources.getInstance().imageIndicator);
		// The badge overhangs the button's right edge by 10 units and its bottom edge by 10 units.
		indicatorImage.setPosition(this.getWidth() - indicatorImage.getWidth() + 10, -10);
		this.addActor(indicatorImage);
		
		indicatorLabel = new Label("0", game.skin, "magneto26", Color.YELLOW);
		indicatorLabel.setAlignment(Align.center);
		// Centered on the badge using the size the label has while showing "0". Later counts are
		// centered inside those bounds by Align.center, not by moving the label.
		indicatorLabel.setPosition(indicatorImage.getX() + (indicatorImage.getWidth() - indicatorLabel.getWidth()) / 2, 
				indicatorImage.getY() + (indicatorImage.getHeight() - indicatorLabel.getHeight()) / 2);
		this.addActor(indicatorLabel);
		
		this.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				AchievementButton.this.game.gotoScreen(ScreenType.AchievementScreen, null, -1);
				((FlurryInterface)AchievementButton.this.game.android_app).logEvent(EventKeys.Achievement_Open.toString());
			}
		});
	}
	
	/**
	 * Until this runs, the badge is visible and shows "0".
	 */
	public void updateState(){
		int newAchievement = EncryptedPreferences.getInstance().getInteger("NewAchievement", 0);
		// Zero or a negative count hides both the badge image and its number.
		if(newAchievement > 0){
			indicatorImage.setVisible(true);
			indicatorLabel.setVisible(true);
			indicatorLabel.setText(String.valueOf(newAchievement));
		}else{
			indicatorImage.setVisible(false);
			indicatorLabel.setVisible(false);
		}
	}
}
