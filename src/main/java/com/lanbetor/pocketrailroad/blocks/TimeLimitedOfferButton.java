/*
 * Shows a countdown button for a 48-hour offer measured from the stored FirstDailyBonus time. The
 * button stays hidden until updateState finds time left. It builds its children only while
 * TimeLimitPassed is false. show starts a task that calls updateState every half second and hide
 * stops it. When the offer runs out, updateState stores TimeLimitPassed, and on the next tick the
 * task cancels itself and removes the button from its parent. A click opens the offer screen and
 * sends an analytics event with the hours left.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Timer;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.TimeLimitedOfferScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TimeLimitedOfferButton extends OneGroupButton {

	private FlowGame game;
	private Label timeLabel;
	/**
	 * 172,800 seconds, which is 48 hours.
	 */
	private final long timeLimit = 60 * 60 * 48;
	private Timer.Task task;

	public TimeLimitedOfferButton(final FlowGame game) {
		// Hidden from the start; updateState makes it visible only when time remains.
		setVisible(false);
		boolean passed = EncryptedPreferences.getInstance().getBoolean("TimeLimitPassed", false);
		if (!passed) {
			this.game = game;
			
			Image imageButton = new Image(TimeLimitedOfferScreenResources.getInstance().buttonTimeLimitOffer);
			addActor(imageButton);
			setWidth(imageButton.getWidth());
			setHeight(imageButton.getHeight());
			
			setOrigin(getWidth() / 2, getHeight() / 2);
			
			timeLabel = new Label("00:00:00", game.skin, "magneto22", Color.valueOf("e00030"));
			timeLabel.setFontScaleX(0.85f);
			// Centred on the label's preferred width and moved 3 px right, near the top of the
			// button.
			timeLabel.setPosition((getWidth() - timeLabel.getPrefWidth()) / 2 + 3, 
					getHeight() - timeLabel.getHeight() / 2 - 20);
			addActor(timeLabel);
			
			task = new Timer.Task() {
				@Override
				public void run() {
					// Checked on each tick so that expiry recorded by updateState takes the button
					// off the stage.
					if (!EncryptedPreferences.getInstance().getBoolean("TimeLimitPassed", false)) {
						updateState();
					}
					else {
						cancel();
						remove();
					}
				}
			};
			
			addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playButtonSound();
					TimeLimitedOfferButton.this.game.gotoScreen(ScreenType.TimeLimitedOfferScreen, null, -1);
					
					//flurry event
					long now = Calendar.getInstance().getTimeInMillis();
					long start = EncryptedPreferences.getInstance().getLong("FirstDailyBonus", 0);
					// The hours left are the whole hours plus one: 3,599 s reports 1 and 7,200 s
					// reports 3.
					long remainSeconds =  timeLimit - MyUtils.secondsBetween(start, now);
					Map<String, String> params = new HashMap<String, String>();
					params.put(EventParameters.hourleft.toString(), String.valueOf(remainSeconds / 60 / 60 + 1));
					((FlurryInterface)TimeLimitedOfferButton.this.game.android_app).logEvent(EventKeys.LimitedOffer_Open.toString(), params);
				}
			});
		}
	}
	
	public void updateState() {
		long first =  EncryptedPreferences.getInstance().getLong("FirstDailyBonus", 0);
		// The countdown starts only once FirstDailyBonus has been stored with a nonzero value.
		if (first != 0 && !EncryptedPreferences.getInstance().getBoolean("TimeLimitPassed", false)) {
			//set time
			long hours = 0;
			long minutes = 0;
			long seconds = 0;
			long now = Calendar.getInstance().getTimeInMillis();
			long remainTimeLong = timeLimit - MyUtils.secondsBetween(first, now);
			if (remainTimeLong >= 0) {
				setVisible(true);
				// Splits the remaining seconds: 93,784 s gives 4 s, then 1,563 minutes, which is 3
				// min and 26 h, so the label shows "26:03:04". Hours are not capped at 24.
				seconds = remainTimeLong % 60;
				remainTimeLong = (remainTimeLong - seconds) / 60;
				minutes = remainTimeLong % 60;
				hours = (remainTimeLong - minutes) / 60;
				timeLabel.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
			}
			else {
				setVisible(false);
				// Stored and flushed so that later buttons skip building their children.
				EncryptedPreferences.getInstance().putBoolean("TimeLimitPassed", true);
				EncryptedPreferences.getInstance().flush();
			}
		}
		else {
			setVisible(false);
		}
	}
	
	public void show() {
		// libGDX Timer rejects a task that is already scheduled, so the task is cancelled first. A
		// delay of 0 refreshes the label at once.
		if (task.isScheduled()) {
			task.cancel();
		}
		Timer.schedule(task, 0, 0.5f);
	}
	
	public void hide() {
		task.cancel();
	}
}
