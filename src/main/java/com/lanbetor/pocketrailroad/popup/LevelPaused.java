/*
 * Builds the in-level pause menu: a 530x160 wooden panel framed by wood strips and hung from two
 * ropes, with back, help, music, sound, reload and close buttons. show() spaces the five main
 * buttons evenly, pauses the board music and stops surrounding sound unless the platform restricts
 * sound. It then slides the group down by offset and shows the feature view. hide() undoes each of
 * these steps and slides the group back up by the same distance, and the displayed flag keeps
 * either call from running twice in a row. The music and sound buttons flip persisted flags in
 * EncryptedPreferences, swap their icons and start or stop the matching audio; timeMode picks
 * which board track restarts.
 */
package com.lanbetor.pocketrailroad.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.doodlemobile.gamecenter.DoodlePublic;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.screens.BoardScreen;

public class LevelPaused extends Group {
	private final static String TAG = LevelPaused.class.getSimpleName();
	/**
	 * delayTime1 is the wait before help opens after hiding, and it equals delayTime2, the slide
	 * duration.
	 */
	private final static float delayTime1 = 0.1f;
	private final static float delayTime2 = 0.1f;
	
	public boolean displayed = false;
	
	private FlowGame game;
	private BoardScreen board;
	
	private OneImageButton helpButton;
	private OneImageButton backButton;
	private OneImageButton musicButton;
	private OneImageButton soundButton;
	private OneImageButton reloadButton;
	
	/**
	 * Running sum of the five button widths, filled in by the constructor and used by show() to
	 * space the buttons.
	 */
	private float widthButtons = 0;
	private float offset;
	/**
	 * Y of the inner wood panel: the bottom strip's scaled height minus 5, so the panel overlaps
	 * that strip by 5.
	 */
	private float woodOffsetY;
	
	/**
	 * Chooses which board track restarts when music is re-enabled.
	 */
	private boolean timeMode;
	
	public LevelPaused(FlowGame game, BoardScreen board, boolean timeMode) {
		this.game = game;
		this.board = board;
		this.timeMode = timeMode;
		
		setWidth(530);
		setHeight(160);
		
		Image ropeLeft = new Image(SharedResources.getInstance().rope);
		ropeLeft.setHeight(game.getHeight() - 80);
		// The ropes sit 185.5 on either side of the panel centre, start at y 160 and stretch
		// upward for game height minus 80.
		ropeLeft.setPosition(getWidth() / 2 - 185.5f - ropeLeft.getWidth() / 2, getHeight());
		addActor(ropeLeft);
		
		Image ropeRight = new Image(SharedResources.getInstance().rope);
		ropeRight.setHeight(game.getHeight() - 80);
		ropeRight.setPosition(getWidth() / 2 + 185.5f - ropeRight.getWidth() / 2, getHeight());
		addActor(ropeRight);
		
		Image backgroundWoodDown = new Image(SharedResources.getInstance().backgroundWoodDown);
		// A uniform scale makes the strip 570 wide; at x -20 it overhangs the 530-wide panel by 20
		// on each side.
		backgroundWoodDown.setScale(570 / backgroundWoodDown.getWidth());
		backgroundWoodDown.setPosition(-20, 0);
		addActor(backgroundWoodDown);
		
		Image backgroundWoodLeft = new Image(SharedResources.getInstance().backgroundWoodLeft);
		backgroundWoodLeft.setHeight(160);
		backgroundWoodLeft.setWidth(35);
		// The 35-wide side strips sit at x -30 and x 525, each overlapping a panel edge by 5, and
		// start at the top of the bottom strip minus 5.
		backgroundWoodLeft.setPosition(-backgroundWoodLeft.getWidth() + 5, backgroundWoodDown.getHeight() * backgroundWoodDown.getScaleY() - 5);
		addActor(backgroundWoodLeft);
		
		Image backgroundWoodRight = new Image(SharedResources.getInstance().backgroundWoodRight);
		backgroundWoodRight.setHeight(160);
		backgroundWoodRight.setWidth(35);
		backgroundWoodRight.setPosition(525, backgroundWoodDown.getHeight() * backgroundWoodDown.getScaleY() - 5);
		addActor(backgroundWoodRight);
		
		Image backgroundWoodUp = new Image(SharedResources.getInstance().backgroundWoodUp);
		// The top strip is scaled to 590 wide and overhangs by 30 on each side at x -30; it sits
		// 10 below the panel top plus the bottom strip height.
		backgroundWoodUp.setScale(590 / backgroundWoodUp.getWidth());
		backgroundWoodUp.setPosition(-30, getHeight() + backgroundWoodDown.getHeight() * backgroundWoodDown.getScaleY() - 10);
		addActor(backgroundWoodUp);
		
		// Slide distance: half of the game height, panel height and both scaled strip heights,
		// less 10.
		offset = (game.getHeight() + getHeight() + backgroundWoodDown.getHeight() * backgroundWoodDown.getScaleY() + backgroundWoodUp.getHeight() * backgroundWoodUp.getScaleY()) / 2 - 10;
		woodOffsetY = backgroundWoodDown.getHeight() * backgroundWoodDown.getScaleY() - 5;
		
		Image backgroundWood = new Image(MainScreenResources.getInstance().backgroundWood);
		backgroundWood.setWidth(530);
		backgroundWood.setHeight(160);
		backgroundWood.setPosition(0, woodOffsetY);
		addActor(backgroundWood);
		
		Image leaf1 = new Image(SharedResources.getInstance().leaf1);
		addActor(leaf1);
		
		Image leaf2 = new Image(SharedResources.getInstance().leaf2);
		addActor(leaf2);
		
		Image leaf3 = new Image(SharedResources.getInstance().leaf3);
		addActor(leaf3);
		
		leaf1.setPosition(backgroundWood.getX() - 35, backgroundWood.getY() + getHeight() - 40);
		// The leaves decorate the panel's corners and left edge; 320f / 3 places leaf2 about 106.7
		// above the panel's bottom.
		leaf2.setPosition(backgroundWood.getX() - leaf2.getWidth() + 5, backgroundWood.getY() + 320f / 3);
		leaf3.setPosition(backgroundWood.getX() + getWidth() - leaf3.getWidth() / 2 - 10, backgroundWood.getY() + getHeight() - 30);
		
		Image title = new Image(BoardScreenResources.getInstance().pausedWoodTitle);
		title.setPosition((getWidth() - title.getWidth()) / 2, 130 + backgroundWoodDown.getHeight() * backgroundWoodDown.getScaleY());
		addActor(title);
		
		helpButton = new OneImageButton(SharedResources.getInstance().buttonHelp);
		helpButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				
				hide();
				
				// Help opens only after delayTime1, so it appears once this panel has slid out.
				Timer.schedule(new Timer.Task() {
					
					@Override
					public void run() {
						LevelPaused.this.board.showHelp();
					}
				}, delayTime1);
			}
		});
		addActor(helpButton);
		widthButtons += helpButton.getWidth();
		
		backButton = new OneImageButton(BoardScreenResources.getInstance().pausedButtonBack);
		backButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				Gdx.app.log(TAG, "backButton");
				hide();
				
				// hide() runs first, resuming music and surrounding sound, before the game returns
				// to the previous screen.
				LevelPaused.this.game.backLastScreen();
			}
		});
		addActor(backButton);
		widthButtons += backButton.getWidth();
		
		reloadButton = new OneImageButton(BoardScreenResources.getInstance().pausedButtonReload);
		reloadButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				Gdx.app.log(TAG, "reloadButton");
				hide();
				LevelPaused.this.board.reload();
			}
		});
		addActor(reloadButton);
		widthButtons += reloadButton.getWidth();
		
		// The initial icons follow the stored flags, which count as enabled when a flag is absent.
		if (EncryptedPreferences.getInstance().getBoolean("DisableMusic", false)) {
			musicButton = new OneImageButton(MainScreenResources.getInstance().buttonMusicClose);
		} else {
			musicButton = new OneImageButton(MainScreenResources.getInstance().buttonMusic);
		}
		addActor(musicButton);
		widthButtons += musicButton.getWidth();
		
		if (EncryptedPreferences.getInstance().getBoolean("DisableSound", false)) {
			soundButton = new OneImageButton(MainScreenResources.getInstance().buttonSoundClose);
		} else {
			soundButton = new OneImageButton(MainScreenResources.getInstance().buttonSound);
		}
		addActor(soundButton);
		widthButtons += soundButton.getWidth();
		
		musicButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				// A set DisableMusic flag means music is off. Then the track for the current mode
				// restarts, the flag clears and the normal icon shows; otherwise the music stops,
				// the flag is set and the closed icon shows.
				if (EncryptedPreferences.getInstance().getBoolean("DisableMusic", false)) {
					if (LevelPaused.this.timeMode) {
						AudioResources.getInstance().playBoardMusicTimeAttck();
					} else {
						AudioResources.getInstance().playBoardMusicFreePlay();
					}
					EncryptedPreferences.getInstance().putBoolean("DisableMusic", false);
					musicButton.setDrawable(new TextureRegionDrawable(MainScreenResources.getInstance().buttonMusic));
				} else {
					AudioResources.getInstance().stopBoardMusic();
					EncryptedPreferences.getInstance().putBoolean("DisableMusic", true);
					musicButton.setDrawable(new TextureRegionDrawable(MainScreenResources.getInstance().buttonMusicClose));
				}
				
				// Writes the changed flag to storage in both branches.
				EncryptedPreferences.getInstance().flush();
			}
		});
		
		soundButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The same toggle for DisableSound, flushed at once. The icon always changes, but
				// surrounding sound starts or stops only when the platform does not restrict
				// sound.
				if (EncryptedPreferences.getInstance().getBoolean("DisableSound", false)) {
					EncryptedPreferences.getInstance().putBoolean("DisableSound", false);
					EncryptedPreferences.getInstance().flush();
					soundButton.setDrawable(new TextureRegionDrawable(MainScreenResources.getInstance().buttonSound));
					if (!((DoodlePublic)LevelPaused.this.game.android_app).isRestrictSound()) {
						AudioResources.getInstance().playSurroundingSound();
					}
				} else {
					EncryptedPreferences.getInstance().putBoolean("DisableSound", true);
					EncryptedPreferences.getInstance().flush();
					soundButton.setDrawable(new TextureRegionDrawable(MainScreenResources.getInstance().buttonSoundClose));
					if (!((DoodlePublic)LevelPaused.this.game.android_app).isRestrictSound()) {
						AudioResources.getInstance().stopSurroundingSound();
					}
				}
				AudioResources.getInstance().playButtonSound();
			}
		});

        OneImageButton close = new OneImageButton(SharedResources.getInstance().buttonClose);
        // The close button is centred on the panel's right edge, at y 120 plus the bottom strip's
        // scaled height.
        close.setPosition(getWidth() - close.getWidth() / 2, 120 + backgroundWoodDown.getHeight() * backgroundWoodDown.getScaleY());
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
			// Six equal gaps around five buttons: for example, widths summing to 400 give (530 -
			// 400) / 6 ≈ 21.67 beside and between the buttons.
			float distance = (getWidth() - widthButtons) / 6;
			
			// Left to right the order is back, help, music, sound, reload, each centred vertically
			// on the wood panel.
			backButton.setPosition(distance, (getHeight() - backButton.getHeight()) / 2 + woodOffsetY);
			helpButton.setPosition(backButton.getX() + backButton.getWidth() + distance, (getHeight() - helpButton.getHeight()) / 2 + woodOffsetY);
			musicButton.setPosition(helpButton.getX() + helpButton.getWidth() + distance, (getHeight() - musicButton.getHeight()) / 2 + woodOffsetY);
			soundButton.setPosition(musicButton.getX() + musicButton.getWidth() + distance, (getHeight() - soundButton.getHeight()) / 2 + woodOffsetY);
			reloadButton.setPosition(soundButton.getX() + soundButton.getWidth() + distance, (getHeight() - reloadButton.getHeight()) / 2 + woodOffsetY);
			
			// Pauses rather than stops the board music, so hide() can resume it.
			AudioResources.getInstance().pauseBoardMusic();
			if (!((DoodlePublic)game.android_app).isRestrictSound()) {
				AudioResources.getInstance().stopSurroundingSound();
			}

			// Moves down over delayTime2 seconds; hide() moves up by the same offset.
			addAction(Actions.moveBy(0, -offset, delayTime2, Interpolation.linear));
			displayed = true;
			
			((DoodlePublic)game.android_app).showFeatureView();
		}
	}
	
	public void hide() {
		if (displayed) {
			// Resumes the music and restarts surrounding sound unless sound is restricted,
			// mirroring show().
			AudioResources.getInstance().resumeBoardMusic();
			if (!((DoodlePublic)game.android_app).isRestrictSound()) {
				AudioResources.getInstance().playSurroundingSound();
			}
			
			addAction(Actions.moveBy(0, offset, delayTime2, Interpolation.linear));
			displayed = false;
			
			((DoodlePublic)game.android_app).hideFeatureView();
		}
	}
}
