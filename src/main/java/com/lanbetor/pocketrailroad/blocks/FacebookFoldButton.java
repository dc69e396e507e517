/*
 * A fold toggle for the Facebook panel: an arrow centred on a background, flipped vertically when
 * up is true.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;

public class FacebookFoldButton extends OneGroupButton{
	public FacebookFoldButton(boolean up) {
		Image bg = new Image(DailyBonusScreenResources.getInstance().imageFacebookArrowBg);
		addActor(bg);
		setWidth(bg.getWidth());
		setHeight(bg.getHeight());
		setOrigin(getWidth() / 2, getHeight() / 2);
		
		Image arrow = new Image(DailyBonusScreenResources.getInstance().imageFacebookArrow);
		addActor(arrow);
		// An origin at mid-height makes the -1 y-scale flip the arrow in place instead of
		// mirroring it below its position.
		arrow.setOriginY(arrow.getHeight() / 2);
		if (up)
			arrow.setScaleY(-1);
		
		arrow.setPosition((getWidth() - arrow.getWidth()) / 2, (getHeight() - arrow.getHeight()) / 2);
	}
}
