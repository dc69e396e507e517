/*
 * A daily bonus tile that uses the first pair of backgrounds, green for open or locked days and
 * yellow for completed ones. Its size comes from the background image, and its parts are centred
 * horizontally at fixed heights.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.screens.DailyBonusScreen;

public class DailyBonusBlock1 extends DailyBonusBlock {
	public DailyBonusBlock1(FlowGame game, int n, DailyBonusScreen screen) {
		super(game, n, screen);

		// The background is added first so it draws under every other child; the group's size is
		// taken from it, and all positions below depend on that size.
		background = new Image(DailyBonusScreenResources.getInstance().dailybonus_greenbg1);
		addActor(background);
		setWidth(background.getWidth());
		setHeight(background.getHeight());
		setOrigin(getWidth() / 2, getHeight() / 2);

		addActor(dailybonus_coins);
		addActor(labelDay);
		addActor(labelReward);
		addActor(purchased);

		// The purchased mark sits centred, 10 px below the middle; the coins sit 30 px from the
		// bottom, the day label 35 px below the top and the reward label 1 px from the bottom.
		purchased.setPosition((getWidth() - purchased.getWidth()) / 2, (getHeight() - purchased.getHeight()) / 2 - 10);

		dailybonus_coins.setPosition((getWidth() - dailybonus_coins.getWidth()) / 2, 30);

		labelDay.setPosition((getWidth() - labelDay.getWidth()) / 2, getHeight() - 35);

		labelReward.setPosition((getWidth() - labelReward.getWidth()) / 2, 1);
	}

	@Override
	public void setBackground(boolean completed) {
		// true selects the yellow image and false the green one; a new drawable is made on each
		// call.
		if (completed)
			background.setDrawable(new TextureRegionDrawable(DailyBonusScreenResources.getInstance().dailybonus_yellowbg1));
		else
			background.setDrawable(new TextureRegionDrawable(DailyBonusScreenResources.getInstance().dailybonus_greenbg1));
	}
}
