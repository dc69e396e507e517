/*
 * A Facebook connect button made of a background and a button image, with a coin-reward badge
 * built only while "FacebookConnectReward" is unset. updateState hides the badge once that flag
 * turns true, and nothing shows it again. The group's height reaches from the bottom to the top of
 * the button, so it covers the badge area under the button.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

public class FacebookConnectButton extends OneGroupButton {
	private FlowGame game;
	/**
	 * Stays null when the reward was already granted at construction; updateState checks for null
	 * before using it.
	 */
	private Group coinReward = null;

	public FacebookConnectButton(FlowGame game) {
		this.game = game;

		Image bg = new Image(DailyBonusScreenResources.getInstance().imageFacebookConnectBg);
		addActor(bg);

		Image button = new Image(DailyBonusScreenResources.getInstance().buttonFacebookConnect);
		addActor(button);

		if (!EncryptedPreferences.getInstance().getBoolean("FacebookConnectReward", false)) {
			coinReward = new Group();
			addActor(coinReward);

			Image coin = new Image(DailyBonusScreenResources.getInstance().imageFacebookCoin);
			coinReward.addActor(coin);
			coin.setWidth(coin.getWidth() * 0.9f);
			coin.setHeight(coin.getHeight() * 0.9f);

			Label rewardLabel = new Label("+" + SharedResources.facebookConnectRewardCoins, game.skin, "itav21", Color.valueOf("fcff73"));
			coinReward.addActor(rewardLabel);
			rewardLabel.setFontScale(0.9f);
			// The label sits just right of the coin, vertically centred on it and raised 3 px.
			rewardLabel.setPosition(coin.getWidth(), (coin.getHeight() - rewardLabel.getHeight()) / 2 + 3);

			// The badge width spans the coin and the label, so it can be centred over the
			// background 2 px above the bottom.
			coinReward.setWidth(rewardLabel.getX() + rewardLabel.getPrefWidth());
			coinReward.setPosition((bg.getWidth() - coinReward.getWidth()) / 2, 2);
		}
		setWidth(bg.getWidth());

		button.setPosition((getWidth() - button.getWidth()) / 2, 40);

		// The height comes from the button's top, which is 40 px up plus its own height; the
		// background's height is not used.
		setHeight(button.getY() + button.getHeight());

		setOrigin(getWidth() / 2, getHeight() / 2);
	}

	public void updateState() {
		if (coinReward != null && EncryptedPreferences.getInstance().getBoolean("FacebookConnectReward", false)) {
			coinReward.setVisible(false);
		}
	}
}
