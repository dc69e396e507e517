/*
 * Draws the skip button with the number of skips the player holds, read from encrypted preferences
 * under "Skips". A plus badge sits on the top-left corner and is shown only when that count is
 * zero or less. The constructor calls updateState once, so the label is correct from the start,
 * and later calls refresh it after the stored count changes.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;

public class SkipButton extends OneGroupButton {
	private Label skipLabel;
	private Image skipPlus;
	
	public SkipButton(FlowGame game) {
		Image skipImage = new Image(MainScreenResources.getInstance().buttonSkip);
		addActor(skipImage);
		setWidth(skipImage.getWidth());
		setHeight(skipImage.getHeight());
		setOrigin(getWidth() / 2, getHeight() / 2);

		skipLabel = new Label("0", game.skin, "heavy25", Color.CYAN);
		addActor(skipLabel);
		skipLabel.setAlignment(Align.center);
		skipLabel.setPosition((getWidth() - skipLabel.getWidth()) / 2, 7);
		
		skipPlus = new Image(MainScreenResources.getInstance().imagePlus);
		// Hangs the badge a third of its width past the left edge and two thirds of its height
		// above the top.
		skipPlus.setPosition(-skipPlus.getWidth() / 3, getHeight() - skipPlus.getHeight() * 2 / 3);
		addActor(skipPlus);
		
		updateState();
	}
	
	public void updateState() {
		// A missing "Skips" key counts as 0, which shows the plus badge.
		int skipCount = EncryptedPreferences.getInstance().getInteger("Skips", 0);
		if (skipCount > 0) {
			skipPlus.setVisible(false);
		} else {
			skipPlus.setVisible(true);
		}
		skipLabel.setText(String.valueOf(skipCount));
	}
}
