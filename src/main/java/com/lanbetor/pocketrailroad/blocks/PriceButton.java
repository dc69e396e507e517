/*
 * Draws a price tag button: a background image, optionally stretched by scaleX and scaleY, with
 * the cost shown as a number near its right edge. The button takes the background's size and turns
 * around its centre.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;

public class PriceButton extends OneGroupButton {
	private FlowGame game;
	
	public PriceButton(FlowGame flowGame, int cost) {
		// Convenience form that keeps the background at its natural size.
		this(flowGame, cost, 1.0f, 1.0f);
	}
	
	public PriceButton(FlowGame flowGame, int cost, float scaleX, float scaleY) {
		game = flowGame;
		
		Image background = new Image(MainScreenResources.getInstance().priceBackground);
		background.setWidth(background.getWidth() * scaleX);
		background.setHeight(background.getHeight() * scaleY);
		setWidth(background.getWidth());
		setHeight(background.getHeight());
		setOrigin(background.getWidth() / 2, background.getHeight() / 2);
		addActor(background);
		
        Label label = new Label(String.valueOf(cost), game.skin, "magneto36", Color.valueOf("fff16e"));
        label.setFontScale(0.9166667f);
        // Keeps a right margin of 10 units scaled by scaleX and centres the number vertically,
        // then raises it by 1.
        label.setPosition(getWidth() - label.getWidth() - 10 * scaleX, 
        				  (background.getHeight() - label.getHeight()) / 2 + 1);
        addActor(label);	
	}
}
