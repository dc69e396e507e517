/*
 * Builds a help popup: a framed board with a title, a two-page horizontally paged pane holding
 * four help pictures with captions, arrow buttons that page left and right, a decorative image and
 * a close button. show() slides the whole group down by offset, and hide() slides it back up by
 * the same amount. Each of them acts only when displayed holds the opposite state, so repeated
 * calls cannot make the position drift. Arrow visibility is recomputed from the pane's page state
 * both in show() and in scrolledToPage(), which the pane calls back on this object. show() and
 * hide() also show and hide the platform feature view on the game's Android app object.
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
import com.lanbetor.gdx.extensions.PagedScrollPane;
import com.lanbetor.gdx.extensions.PagedScrollPaneCallback;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

public class Help extends Group implements PagedScrollPaneCallback {
	private final static String TAG = Help.class.getSimpleName();
	
	private final static float delayTime1 = 0.1f;
	/**
	 * True while the popup is slid into view; it guards show() and hide() so each move happens
	 * once per change of state.
	 */
	public boolean displayed = false;
	
	private FlowGame game;
		
	private PagedScrollPane scrollPane;
	private OneImageButton leftScrollArrow;
	private OneImageButton rightScrollArrow;
	
	private final static float delayTime2 = 0.1f;
	
	/**
	 * Vertical slide distance: half of the game height plus this group's height.
	 */
	private float offset;

	public Help(FlowGame game) {
		this.game = game;
		
		Image bgInner = new Image(SharedResources.getInstance().boardInner);
		// The inner board is 580x320 and is later set 15 inside the 610x350 outer frame, which
		// leaves a 15-unit border on every side.
		bgInner.setWidth(580);
		bgInner.setHeight(320);
		addActor(bgInner);
		
		Image bgOutter = new Image(MainScreenResources.getInstance().boardOutter);
		bgOutter.setWidth(610);
		bgOutter.setHeight(350);
		addActor(bgOutter);
		
		Image title = new Image(SharedResources.getInstance().helpTitle);
		addActor(title);
		
		bgInner.setPosition(15, 15);
		// The title is centred on the 610-wide frame and sits at y 345, overlapping the frame's
		// 350 top edge by 5.
		title.setPosition((610 - title.getWidth()) / 2, 345);
		
		setWidth(bgOutter.getWidth());
		// The group height adds the title height to the frame's 350, so the title is counted in
		// the bounds that offset is computed from.
		setHeight(bgOutter.getHeight() + title.getHeight());
		
		offset = (game.getHeight() + getHeight()) / 2;
		
		Group scrollGroup = new Group();
		
		scrollPane = new PagedScrollPane(scrollGroup, this);
		scrollPane.setHeight(320);
		scrollPane.setWidth(572);
		// The 572-wide pane is centred in the group and its bottom is aligned with the bottom of
		// the inner board.
		scrollPane.setPosition((getWidth() - scrollPane.getWidth()) / 2, bgInner.getY());
		
		scrollPane.setFlingTime(0.1f);
		// Allows horizontal scrolling only, so pages change by sideways swipes.
		scrollPane.setScrollingDisabled(false, true);
		
		Image helpa = new Image(SharedResources.getInstance().helpa);
		scrollGroup.addActor(helpa);
		Image helpb = new Image(SharedResources.getInstance().helpb);
		scrollGroup.addActor(helpb);
		Image helpc = new Image(SharedResources.getInstance().helpc);
		scrollGroup.addActor(helpc);
		Image helpd = new Image(SharedResources.getInstance().helpd);
		scrollGroup.addActor(helpd);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle(game.skin.getFont("itav21"), Color.valueOf("ffffff"));
		
		Label helpaLabel = new Label(BoardScreenResources.helpTextA, labelStyle);
		// Each caption wraps to its picture's width plus padding (60, 40, 40 and 20 for the four
		// pictures); it is centred under its picture further down.
		helpaLabel.setWidth(helpa.getWidth() + 60);
		helpaLabel.setWrap(true);
		helpaLabel.setAlignment(Align.center);
		scrollGroup.addActor(helpaLabel);
		
		Label helpbLabel = new Label(BoardScreenResources.helpTextB, labelStyle);
		helpbLabel.setWidth(helpb.getWidth() + 40);
		helpbLabel.setWrap(true);
		helpbLabel.setAlignment(Align.center);
		scrollGroup.addActor(helpbLabel);
		
		Label helpcLabel = new Label(BoardScreenResources.helpTextC, labelStyle);
		helpcLabel.setWidth(helpc.getWidth() + 40);
		helpcLabel.setWrap(true);
		helpcLabel.setAlignment(Align.center);
		scrollGroup.addActor(helpcLabel);
		
		Label helpdLabel = new Label(BoardScreenResources.helpTextD, labelStyle);
		helpdLabel.setWidth(helpd.getWidth() + 20);
		helpdLabel.setWrap(true);
		helpdLabel.setAlignment(Align.center);
		scrollGroup.addActor(helpdLabel);
		
		// Each page holds two pictures with three equal gaps, gap = (572 - wa - wb) / 3. helpa
		// sits at gap and helpb at 2*gap + wa. For example, widths 200 and 220 give a gap of
		// 50.67, so helpa is at 50.67 and helpb at 321.33, ending 50.67 before the page edge.
		helpa.setPosition((scrollPane.getWidth() - helpa.getWidth() - helpb.getWidth()) / 3, 120);
		helpb.setPosition(helpa.getX() * 2 + helpa.getWidth(), 120);
		helpc.setPosition(scrollPane.getWidth() + (scrollPane.getWidth() - helpc.getWidth() - helpd.getWidth()) / 3, 120);
		// Subtracting the pane width from helpc's x recovers page two's gap, so helpd is placed on
		// page two the same way helpb is on page one.
		helpd.setPosition(scrollPane.getWidth() + (helpc.getX() - scrollPane.getWidth()) * 2 + helpc.getWidth(), 120);
		
		// Captions are centred horizontally on their picture and vertically on y 100, using the
		// wrapped label's preferred height.
		helpaLabel.setPosition(helpa.getX() + (helpa.getWidth() - helpaLabel.getWidth()) / 2, 100 - helpaLabel.getPrefHeight() / 2);
		helpbLabel.setPosition(helpb.getX() + (helpb.getWidth() - helpbLabel.getWidth()) / 2, 100 - helpbLabel.getPrefHeight() / 2);
		helpcLabel.setPosition(helpc.getX() + (helpc.getWidth() - helpcLabel.getWidth()) / 2, 100 - helpcLabel.getPrefHeight() / 2);
		helpdLabel.setPosition(helpd.getX() + (helpd.getWidth() - helpdLabel.getWidth()) / 2, 100 - helpdLabel.getPrefHeight() / 2);
		
		
		// The content is two pane widths wide, which gives the pane two pages.
		scrollGroup.setWidth(scrollPane.getWidth() * 2);
		addActor(scrollPane);
		scrollPane.layout();
		
		leftScrollArrow = new OneImageButton(SharedResources.getInstance().imageScrollArrow);
		// Arrows shrink to two thirds of their texture size and are centred vertically on the
		// inner board, 5 units in from its sides.
		leftScrollArrow.setWidth(leftScrollArrow.getWidth() * 2 / 3);
		leftScrollArrow.setHeight(leftScrollArrow.getHeight() * 2 / 3);
		leftScrollArrow.setPosition(bgInner.getX() + 5, bgInner.getY() + (bgInner.getHeight() - leftScrollArrow.getHeight()) / 2);
		addActor(leftScrollArrow);
		
		rightScrollArrow = new OneImageButton(SharedResources.getInstance().imageScrollArrow);
		rightScrollArrow.setWidth(rightScrollArrow.getWidth() * 2 / 3);
		rightScrollArrow.setHeight(rightScrollArrow.getHeight() * 2 / 3);
		rightScrollArrow.setPosition(bgInner.getX() - 5 + bgInner.getWidth() - rightScrollArrow.getWidth(), bgInner.getY() + (bgInner.getHeight() - rightScrollArrow.getHeight()) / 2);
		// The right arrow reuses the same image and is turned 180 degrees about its centre, so it
		// points the other way.
		rightScrollArrow.setOrigin(rightScrollArrow.getWidth() / 2, rightScrollArrow.getHeight() / 2);
		rightScrollArrow.setRotation(180);
		addActor(rightScrollArrow);
		
		leftScrollArrow.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				// At either end, a tap only plays the click sound because the page check skips the
				// scroll.
				if (scrollPane.hasPrePage()) {
					scrollPane.scrollToPrePage();
				}
			}
		});
		
		rightScrollArrow.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				if (scrollPane.hasNextPage()) {
					scrollPane.scrollToNextPage();
				}
			}
		});
		
		Image bird = new Image(BoardScreenResources.getInstance().finishedProtagonistPrefect);
		addActor(bird);
		bird.setScale(0.75f);
		// The image is scaled to 0.75, shifted left by a third of its scaled width and placed so
		// two thirds of its scaled height lie below y 350, hanging over the frame's top-left
		// corner.
		bird.setPosition(- bird.getWidth() * bird.getScaleX() / 3, 350 - bird.getHeight() * bird.getScaleY() * 2 / 3);
		
		OneImageButton close = new OneImageButton(SharedResources.getInstance().buttonClose);
        // The close button is centred on the inner board's top-right corner at (15+580, 15+320).
        close.setPosition(bgInner.getX() + 580 - close.getWidth() / 2, bgInner.getY() + 320 - close.getHeight() / 2);
        addActor(close);
        close.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				Gdx.app.log(TAG, "closeButton");
				hide();
			}
		});
	}
	
	public void show() {
		if (!displayed) {
			// Moves down over delayTime2 seconds; hide() reverses this with the same distance.
			addAction(Actions.moveBy(0, -offset, delayTime2, Interpolation.linear));
			displayed = true;
			
			((DoodlePublic)game.android_app).showFeatureView();
			// Each arrow is shown only when the pane has a page in its direction.
			if (scrollPane.hasPrePage()) {
				leftScrollArrow.setVisible(true);
			} else {
				leftScrollArrow.setVisible(false);
			}
			if (scrollPane.hasNextPage()) {
				rightScrollArrow.setVisible(true);
			} else {
				rightScrollArrow.setVisible(false);
			}
		}
	}
	
	public void hide() {
		if (displayed) {
			addAction(Actions.moveBy(0, offset, delayTime2, Interpolation.linear));
			displayed = false;
			
			((DoodlePublic)game.android_app).hideFeatureView();
		}
	}

	@Override
	public void scrollToPage(int page, Runnable runnable) {
		
	}

	@Override
	public void scrolledToPage(int page) {
		// Runs after the pane lands on a page and refreshes the arrows the same way show() does.
		if (scrollPane.hasPrePage()) {
			leftScrollArrow.setVisible(true);
		} else {
			leftScrollArrow.setVisible(false);
		}
		if (scrollPane.hasNextPage()) {
			rightScrollArrow.setVisible(true);
		} else {
			rightScrollArrow.setVisible(false);
		}
	}
}
