/*
 * Builds a wooden confirmation panel asking whether to quit, and slides it vertically into and out
 * of view. The constructor stacks border strips, a centre board, leaves, a centred label and two
 * buttons into this group, then derives the slide distance from the finished height. show() and
 * hide() move the group by that same distance in opposite directions, use displayed to keep the
 * moves paired, and show or hide the host app's feature view. The No button calls hide(), while
 * Yes asks the application to exit.
 */
package com.lanbetor.pocketrailroad.popup;

import com.badlogic.gdx.Gdx;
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
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

public class QuitGame extends Group {
	private FlowGame game;
	private float offset;
	/**
	 * True between a show() and the next hide(); both methods check it, so a repeated call does
	 * not move the group a second time.
	 */
	public boolean displayed = false;

	public QuitGame(final FlowGame game) {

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
		// Scaling rather than setting the width stretches the strip uniformly to 530 px wide, so
		// its thickness keeps the texture's proportions.
		img.setScale(530/img.getWidth());
		addActor(img);
		img = new Image(SharedResources.getInstance().backgroundWoodDown);
		img.setScale(510/img.getWidth());
		addActor(img);
		
		// Scaled height of the bottom strip. The side strips, board and buttons are placed
		// relative to it, so the board sits on top of that strip.
		float backOffset = img.getHeight()*img.getScaleY();

		// Indices 0 to 3 are the four strips in the order added above, so that addActor order must
		// not change. The left strip is shifted left by its width minus 5 px so it overlaps the
		// board edge.
		getChildren().get(0).setPosition(-getChildren().get(0).getWidth()+5, backOffset);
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

		// Computed after the height is set. With a game height of 800 and a popup height of 250,
		// offset is 525, so a group whose bottom starts at 800 would end at 275, centred
		// vertically.
		offset = (game.getHeight() + getHeight()) / 2;

		Label label = new Label("Are you sure\nyou want to quit?", game.skin, "heavy33", Color.valueOf("d94200"));
		label.setAlignment(Align.center);
		addActor(label);
		label.setPosition((getWidth() - label.getWidth())/2,(getHeight() - label.getHeight())/2+10);

		//buttons
		OneImageButton button = new OneImageButton(DailyBonusScreenResources.getInstance().buttonNo);
		// Placed 40 px below the board's bottom, so the buttons straddle the lower strip.
		button.setPosition(69, backOffset-40);
		addActor(button);
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				hide();
			}
		});	
		button = new OneImageButton(DailyBonusScreenResources.getInstance().buttonYes);
		button.setPosition(263, backOffset-40);
		addActor(button);
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				Gdx.app.exit();
			}
		});	
	}

	private static final float delayTime1 = 0.1f;
	private static final float delayTime2 = 0.1f;

	public void show() {
		if (!displayed) {
			// A relative move over 0.1 s. hide() applies the opposite move, so alternating calls
			// return the group to where it started.
			addAction(Actions.moveBy(0, -offset, delayTime1, Interpolation.linear));
			displayed = true;
			((DoodlePublic)game.android_app).showFeatureView();
		}
	}

	public void hide() {
		if (displayed) {
			addAction(Actions.moveBy(0, offset, delayTime1, Interpolation.linear));
			displayed = false;
			((DoodlePublic)game.android_app).hideFeatureView();
		}
	}
}
