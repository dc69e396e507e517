/*
 * A main-screen button that opens the daily bonus screen and carries a badge counting unclaimed
 * bonuses. A tap plays a sound, switches screens and logs an analytics event whose day is the
 * stored continuous-day count plus one. updateState reads "NewDailyBonus", the counter that
 * DailyBonusBlock lowers on each claim, and shows the badge only while that count is above zero.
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
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.util.HashMap;
import java.util.Map;

public class DailyBonusButton extends OneGroupButton {
	private FlowGame game;
	private Image indicatorImage;
	private Label indicatorLabel;

	public DailyBonusButton(FlowGame game) {
		this.game = game;

		Image button = new Image(MainScreenResources.getInstance().buttonDailyBonus);
		addActor(button);
		setWidth(button.getWidth());
		setHeight(button.getHeight());
		setOrigin(getWidth() / 2, getHeight() / 2);

		indicatorImage = new Image(MainScreenResources.getInstance().imageIndicator);
		// The badge hangs 10 px past the right edge and 10 px below the bottom.
		indicatorImage.setPosition(getWidth() - indicatorImage.getWidth() + 10, -10);
		addActor(indicatorImage);

		// The "0" is only a starting text, and the badge stays visible until updateState sets the
		// real count.
		indicatorLabel = new Label("0", game.skin, "magneto26", Color.YELLOW);
		indicatorLabel.setAlignment(Align.center);
		// The label is centred on the badge using its size at construction time.
		indicatorLabel.setPosition(indicatorImage.getX() + (indicatorImage.getWidth() - indicatorLabel.getWidth()) / 2, indicatorImage.getY()
				+ (indicatorImage.getHeight() - indicatorLabel.getHeight()) / 2);
		addActor(indicatorLabel);

		addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				DailyBonusButton.this.game.gotoScreen(ScreenType.DailyBonusScreen, null, -1);
				
				// The day sent with the event is one-based, so a stored 0 is reported as "1".
				int continuousDays = EncryptedPreferences.getInstance().getInteger("ContinuousDays", 0);
				Map<String, String> eventAttributes = new HashMap<>();
				eventAttributes.put(EventParameters.day.toString(), String.valueOf(continuousDays + 1));
				((FlurryInterface) DailyBonusButton.this.game.android_app).logEvent(EventKeys.DailyBonus_Open.toString(), eventAttributes);
			}
		});

	}

	public void updateState() {
		// With no stored value the default is 1, so a new player sees a badge showing 1.
		int dailyBonus = EncryptedPreferences.getInstance().getInteger("NewDailyBonus", 1);
		if (dailyBonus > 0) {
			indicatorImage.setVisible(true);
			indicatorLabel.setVisible(true);
			indicatorLabel.setText(String.valueOf(dailyBonus));
		} else {
			indicatorImage.setVisible(false);
			indicatorLabel.setVisible(false);
		}
	}
}
