/*
 * A scene2d group that draws one achievement card with a background, icon, name, description, coin
 * reward and a claim button, and lets the player claim the reward. The constructor builds and
 * positions every child once. updateState then picks one of three looks from two preference flags:
 * locked (grayed, description shown), unlocked but unclaimed (claim button, coins and reward
 * shown, description hidden) and claimed (colored description). Pressing claim asks the owning
 * screen to scroll to this block's page. The Runnable passed with that request saves the claim,
 * lowers the NewAchievement counter, flushes and asks the screen to refresh.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lanbetor.gdx.extensions.DisableableImage;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.popup.FlingCoinHintSkip;
import com.lanbetor.pocketrailroad.resources.AchievementScreenResources;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.screens.AchievementScreen;

public class AchievementBlock extends Group{
	private FlowGame game;
	private int index = 0;
	private int seq = 0;
	private AchievementScreen screen = null;
	
	private DisableableImage background = null;
	private DisableableImage icon = null;
	private Label.LabelStyle nameGray = null;
	private Label.LabelStyle nameColor = null;
	private Label.LabelStyle textGray = null;
	private Label.LabelStyle textColor = null;
	private Label name = null;
	private Label text = null;
	private Image coins = null;
	private Label reward = null;
	private OneImageButton claim = null;
	
	public AchievementBlock(FlowGame game, AchievementScreen screen, int index){
		this.game = game;
		this.index = index;
		// index is zero-based and selects the icon and colors; seq is one-based and selects name,
		// text, reward and preference keys, so index 0 reads "Achievement1" and
		// "AchievementCoin1".
		this.seq = index + 1;
		this.screen = screen;
		
		//background
		background = new DisableableImage(BoardScreenResources.getInstance().achievementBackground);
		addActor(background);
		
		// The group takes the background's size, and every centering formula below divides this
		// width or height, so the background must be created first.
		this.setWidth(background.getWidth());
		this.setHeight(background.getHeight());
		
		//icon
		icon = new DisableableImage(BoardScreenResources.getInstance().achievementIcons.get(index));
		// Centered horizontally, but raised so the upper half of the icon plus 10 units sticks out
		// above the card's top edge.
		icon.setPosition((this.getWidth() - icon.getWidth()) / 2, this.getHeight() - icon.getHeight() / 2 + 10);
		addActor(icon);
		
		//name
		nameGray = new Label.LabelStyle(game.skin.getFont("heavy25"), Color.valueOf("2b2323"));
		nameColor = new Label.LabelStyle(game.skin.getFont("heavy25"), AchievementScreenResources.getNameColor(index));
		//text
		if(AchievementScreenResources.getText(seq).length() < 30){
			textGray = new Label.LabelStyle(game.skin.getFont("heavy25"), Color.valueOf("695353"));
			textColor = new Label.LabelStyle(game.skin.getFont("heavy25"), AchievementScreenResources.getTextColor(index));
		}else{
			textGray = new Label.LabelStyle(game.skin.getFont("heavy22"), Color.valueOf("695353"));
			textColor = new Label.LabelStyle(game.skin.getFont("heavy22"), AchievementScreenResources.getTextColor(index));
		}
		
		name = new Label(AchievementScreenResources.getName(seq), nameGray);
		name.setWidth(140);
		name.setWrap(true);
		name.setAlignment(Align.center);
		name.setPosition((this.getWidth() - name.getWidth()) / 2 - 1, 138);
		addActor(name);
		
		text = new Label(AchievementScreenResources.getText(seq), textGray);
		text.setWidth(138);
		text.setWrap(true);
		text.setAlignment(Align.center);
		// getPrefHeight already reflects the wrapping set above, so multi-line text stays centered
		// on y = 110.
		text.setPosition((this.getWidth() - text.getWidth()) / 2 - 1, 110 - text.getPrefHeight() / 2);
		addActor(text);
		
		
		//coins
		coins = new Image(MainScreenResources.getInstance().achievementCoins);
		addActor(coins);
		//reward
		reward = new Label(String.valueOf(AchievementScreenResources.getReward(seq)), game.skin, "magneto36", Color.valueOf("a25600"));
		// Draws the magneto36 font at about 33 units high.
		reward.setFontScale(33f/36f);
		addActor(reward);
		
		// Coins and reward are centered as one unit: coin width + 7 gap + reward width. reward is
		// placed relative to coins, so coins must be positioned first.
		coins.setPosition((this.getWidth() - coins.getWidth() - reward.getWidth() - 7) / 2, 75);
		reward.setPosition(coins.getX() + coins.getWidth() + 7 , coins.getY() + (coins.getHeight() - reward.getHeight()) / 2);
		
		//claim
		claim = new OneImageButton(MainScreenResources.getInstance().achievementClaim);
		claim.setPosition((this.getWidth() - claim.getWidth()) / 2, 15);
		addActor(claim);
		claim.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// All claim effects run inside the Runnable handed to scrollToPage, so nothing is
				// saved or shown if the screen never runs it.
				AchievementBlock.this.screen.scrollToPage(index, new Runnable(){
					@Override
					public void run() {
						// Making the whole block untouchable stops a second press from claiming
						// the same reward twice.
						setTouchable(Touchable.disabled);
						
						claim.setVisible(false);
						coins.setVisible(false);
						reward.setVisible(false);
						text.setVisible(true);
						
						text.setStyle(textColor);
						
						AudioResources.getInstance().playCoinsSound();
						
						//save
						EncryptedPreferences.getInstance().putBoolean("AchievementCoin" + seq, true);
						
						//coins fling
						FlingCoinHintSkip flingCoin = new FlingCoinHintSkip(0, AchievementScreenResources.getReward(seq));
						// The coin fling starts at the claim button, centered on it horizontally;
						// the button is hidden by now but keeps its position.
						flingCoin.setPosition(claim.getX() + (claim.getWidth() - flingCoin.getWidth()) / 2, claim.getY());
						addActor(flingCoin);
						
						screen.addCoin(seq);
						
						//save
						int newAchievement = EncryptedPreferences.getInstance().getInteger("NewAchievement", 0);
						// The counter is clamped so it never goes below zero: a stored 0 becomes
						// -1 and is saved as 0.
						newAchievement--;
						EncryptedPreferences.getInstance().putInteger("NewAchievement", Math.max(0, newAchievement));
						
						// One flush persists both the claim flag and the counter.
						EncryptedPreferences.getInstance().flush();
						
						// The screen refresh runs after the flush, so it can read the updated
						// preference values.
						screen.updateState();
					}
				});
			}
		});
	}
	
	/**
	 * Reapplies the card's look from the stored flags. The block only appears correct after this
	 * has been called, because the constructor always starts with the gray styles and every child
	 * visible.
	 */
	public void updateState(){
		if(!EncryptedPreferences.getInstance().getBoolean("Achievement" + seq, false)){
			//disable
			background.setDisabled(true);
			icon.setDisabled(true);
			claim.setVisible(false);
			coins.setVisible(false);
			reward.setVisible(false);
			text.setVisible(true);
			
			text.setStyle(textGray);
			name.setStyle(nameGray);
		}else{
			//enable
			background.setDisabled(false);
			icon.setDisabled(false);
			
			name.setStyle(nameColor);
			// Once the achievement is earned, the AchievementCoin flag decides between offering
			// the claim and showing the finished card.
			if(!EncryptedPreferences.getInstance().getBoolean("AchievementCoin" + seq, false)){
				//claim
				claim.setVisible(true);
				coins.setVisible(true);
				reward.setVisible(true);
				text.setVisible(false);
			}else{
				//complete
				claim.setVisible(false);
				coins.setVisible(false);
				reward.setVisible(false);
				text.setVisible(true);
				
				text.setStyle(textColor);
			}
		}
	}
}
