/*
 * Builds a wooden panel inviting the player to rate the game, and slides it vertically into and
 * out of view. The layout matches the quit popup, except that the board sits 8 px higher and a
 * close button and a single rate button replace the two answer buttons. show() and hide() move the
 * group by one shared distance in opposite directions, guarded by displayed, and toggle the host
 * app's feature view. Both show() and the rate button store the RateGame preference as true and
 * flush it, so the flag records that the panel was displayed or that the rate action was taken.
 */
package com.lanbetor.pocketrailroad.popup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.doodlemobile.gamecenter.DoodlePublic;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

public class RateGame extends Group {
	private FlowGame game;
	private float offset;
	public boolean displayed = false;

	public RateGame(final FlowGame game) {

		this.game = game;
		//backgrounds
		Image img;
		img = new Image(SharedResources.getInstance().backgroundWoodLeft);
		img.setHeight(150);
		img.setWidth(35);
		addActor(img);
		img = new Image(SharedResources.getInstance().backgroundWoodRight);
		img.setHeight(150);
		img.setWidth(35);
		addActor(img);
		img = new Image(SharedResources.getInstance().backgroundWoodUp);
		img.setScale(530/img.getWidth());
		addActor(img);
		img = new Image(SharedResources.getInstance().backgroundWoodDown);
		img.setScale(510/img.getWidth());
		addActor(img);
		
		// The extra 8 px raises the side strips and board above the bottom strip and leaves more
		// room for the rate button below the board.
		float backOffset = img.getHeight()*img.getScaleY() + 8;

		// Indices 0 to 3 are the four strips in the order they were added. The left strip has no
		// scale set, so multiplying by scaleX leaves its width unchanged.
		getChildren().get(0).setPosition(-getChildren().get(0).getWidth()*getChildren().get(0).getScaleX()+5, backOffset);
		getChildren().get(1).setPosition(465, backOffset);
		getChildren().get(2).setPosition(-30, backOffset + 150 - 5);
		getChildren().get(3).setPosition(-20, 5);
		
		img = new Image(MainScreenResources.getInstance().backgroundWood);
		img.setWidth(470);
		img.setHeight(150);
		img.setPosition(0, backOffset);
		addActor(img);
		
		//leaves
		Image leaf1 = new Image(SharedResources.getInstance().leaf1);
		addActor(leaf1);
		Image leaf2 = new Image(SharedResources.getInstance().leaf2);
		addActor(leaf2);
		Image leaf3 = new Image(SharedResources.getInstance().leaf3);
		addActor(leaf3);
	
		leaf1.setPosition(img.getX() - 35, img.getY()+150-40);
		leaf2.setPosition(img.getX()-leaf2.getWidth()+5, img.getY() + 100);
		leaf3.setPosition(img.getX() + 470 - leaf3.getWidth()/2-10, img.getY() + 150-30);
		
		setWidth(470);
		// top edge of the upper wood strip
		setHeight(getChildren().get(2).getY() + getChildren().get(2).getHeight());

		// Computed only after the height is known. Moving down by it takes a group whose bottom
		// starts at the game's top edge to a vertically centred position; a game height of 800 and
		// a popup height of 250 give 525, ending at 275.
		offset = (game.getHeight() + getHeight()) / 2;

		Label label = new Label("Like our game?\nRate us 5 stars in google play!", game.skin, "heavy33", Color.valueOf("d94200"));
		label.setAlignment(Align.center);
		addActor(label);
		label.setPosition((getWidth() - label.getWidth())/2,(getHeight() - label.getHeight())/2+10);

		OneImageButton button = new OneImageButton(SharedResources.getInstance().buttonClose);
		// Centres the close button 15 px right of the board's right edge and 5 px above its top,
		// so it overlaps that corner.
		button.setPosition(img.getX() + 470 - button.getWidth()/2 + 15, img.getY() + 150 - button.getHeight()/2+5);
		addActor(button);
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				hide();
			}
		});
		//buttons
		button = new OneImageButton(DailyBonusScreenResources.getInstance().buttonRateRect);
		// Horizontally centred and hung 50 px below the board, overlapping the bottom strip.
		button.setPosition((getWidth() - button.getWidth())/2, backOffset-50);
		addActor(button);
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				((DoodlePublic)game.android_app).rateGame();
				EncryptedPreferences.getInstance().putBoolean("RateGame", true);
				EncryptedPreferences.getInstance().flush();
			}
		});	
	}

	private static final float delayTime1 = 0.1f;
	private static final float delayTime2 = 0.1f;

	public void show() {
		if (!displayed) {
			addAction(Actions.moveBy(0, -offset, delayTime1, Interpolation.linear));
			displayed = true;
			// Written and flushed only when not already true, which avoids a storage write on
			// every show.
			if (!EncryptedPreferences.getInstance().getBoolean("RateGame", false)) {
				EncryptedPreferences.getInstance().putBoolean("RateGame", true);
				EncryptedPreferences.getInstance().flush();
			}
			((DoodlePublic)game.android_app).showFeatureView();
		}
	}

	public void hide() {
		if (displayed) {
			// Reverses the 0.1 s move made by show(). The guard keeps one upward move for each
			// downward one, so the group does not drift.
			addAction(Actions.moveBy(0, offset, delayTime1, Interpolation.linear));
			displayed = false;
			((DoodlePublic)game.android_app).hideFeatureView();
		}
	}
}
