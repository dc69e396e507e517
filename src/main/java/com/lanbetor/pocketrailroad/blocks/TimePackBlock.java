/*
 * Builds one carriage card for a timed pack: a flag showing the stored star count, a play button
 * and a label with the pack's time limit. packID chooses the textures: 0 uses the A set, 1 uses
 * carriage and flag B with play button A, and any other ID uses the C carriage and flag with play
 * button B. Positions come per pack from TimePackScreenResources. Play records the current pack
 * and opens BoardScreen with the time limit, and reloadRecords re-reads the star count from the
 * same key the constructor used.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.gdx.extensions.PagedScrollPaneCallback;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.TimePackScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

public class TimePackBlock extends Group {

	private int packID;
	/**
	 * Passed to gotoScreen as its third argument and shown in the limit label.
	 */
	private int timeLimit;
	private Label starLabel;
	
	public TimePackBlock(final FlowGame game, int packID, PagedScrollPaneCallback callback) {
		this.packID = packID;
		timeLimit = TimePackScreenResources.getLimit(packID);
		TextureRegion trCarriage;
		TextureRegion trPlay;
		TextureRegion trFlag;
		
		if (packID == 0) {
			trCarriage = DailyBonusScreenResources.getInstance().blockCarriageA;
			trPlay = DailyBonusScreenResources.getInstance().buttonPlayA;
			trFlag = DailyBonusScreenResources.getInstance().imageFlagA;
		}
		else if (packID == 1) {
			trCarriage = DailyBonusScreenResources.getInstance().blockCarriageB;
			trPlay = DailyBonusScreenResources.getInstance().buttonPlayA;
			trFlag = DailyBonusScreenResources.getInstance().imageFlagB;
		}
		else {
			trCarriage = DailyBonusScreenResources.getInstance().blockCarriageC;
			trPlay = DailyBonusScreenResources.getInstance().buttonPlayB;
			trFlag = DailyBonusScreenResources.getInstance().imageFlagC;
		}
		
		Image flag = new Image(trFlag);
		flag.setPosition(TimePackScreenResources.getPackFlagPosX(packID), 
				TimePackScreenResources.getPackFlagPosY(packID));
		addActor(flag);
		
		Image carriage = new Image(trCarriage);
		addActor(carriage);
		
		// The block takes the carriage image's size; the flag is added first, so it is drawn
		// behind the carriage.
		setWidth(carriage.getWidth());
		setHeight(carriage.getHeight());
		
		// The star count is kept as a string under "TimePack" followed by the pack ID, and
		// defaults to "0".
		starLabel = new Label(EncryptedPreferences.getInstance().getString("TimePack" + this.packID, "0"), game.skin, "magneto22",
				Color.valueOf("fffdf2"));
		starLabel.setAlignment(Align.center);
		// The star label is placed relative to the flag, so moving the flag moves it too.
		starLabel.setPosition(flag.getX() + TimePackScreenResources.getPackFlagStarPosX(packID),
				flag.getY() + TimePackScreenResources.getPackFlagStarPosY(packID));
		addActor(starLabel);
		
		OneImageButton play = new OneImageButton(trPlay);
		play.setPosition(TimePackScreenResources.getPackButtonPosX(packID), 
				TimePackScreenResources.getPackButtonPosY(packID));
		addActor(play);
		
		play.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playPackSound();
				// The current pack is set before the screen switch, and the time limit travels as
				// gotoScreen's third argument.
				game.setCurPackID(TimePackBlock.this.packID);
				game.gotoScreen(ScreenType.BoardScreen, null, TimePackBlock.this.timeLimit);
			}
		});
		
		Label limit = new Label("", game.skin, "heavy25", Color.valueOf("fffdf2"));
		// Integer division drops leftover seconds: 120 shows "2 minute", 90 shows "1 minute" and
		// 45 shows "45 second".
		if (timeLimit >= 60) {
			limit.setText(timeLimit / 60 + " minute");
		}
		else {
			limit.setText(timeLimit + " second");
		}
		limit.setPosition(TimePackScreenResources.getPackLimitPosX(packID), 
				TimePackScreenResources.getPackLimitPosY(packID));
		addActor(limit);
	}
	
	public void reloadRecords() {
		// Re-reads the key the constructor used, so the flag matches the latest stored record.
		starLabel.setText(EncryptedPreferences.getInstance().getString("TimePack" + packID, "0"));
	}

}
