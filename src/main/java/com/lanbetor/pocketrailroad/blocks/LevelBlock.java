/*
 * A level tile showing the 1-based level number, whose look and clickability depend on the
 * player's result for that level. The constructor builds the tile background, a star and a check
 * mark above the tile, and the number label. It also prepares a click listener without attaching
 * it. updateState attaches the listener for passed levels and the current level, and detaches it
 * for locked ones. The listener plays a sound, stores the level id on the game, and opens the
 * board screen with this tile's level string.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

public class LevelBlock extends OneGroupButton {

    /**
     * index and levelID both hold the constructor's index. index is compared with progress in
     * updateState, while levelID is handed to the game on click.
     */
    private int index;
    private String levelString;
    private FlowGame game;

    private int levelID;

    private Image passIndicator;
    private Image passPerfect;
    private Image passGood;
    private Label levelLabel;

    private ChangeListener changeListener;

    public LevelBlock(FlowGame flowGame, int index, String level) {
        this.levelID = index;
        this.levelString = level;
        this.index = index;
        this.game = flowGame;

        passIndicator = new Image(SharedResources.getInstance().blockNotPass);
        addActor(passIndicator);
        setWidth(passIndicator.getWidth());
        setHeight(passIndicator.getHeight());
        setOrigin(passIndicator.getWidth() / 2f, passIndicator.getHeight() / 2f);

        passPerfect = new Image(SharedResources.getInstance().imageStar);
        passPerfect.setVisible(false);
        // Both badges are centred horizontally and placed with their bottom at the tile's top
        // edge.
        passPerfect.setPosition((passIndicator.getWidth()-passPerfect.getWidth())/2f, passIndicator.getHeight());
        addActor(passPerfect);

        passGood = new Image(SharedResources.getInstance().imageDuihao);
        passGood.setVisible(false);
        passGood.setPosition((passIndicator.getWidth()-passGood.getWidth())/2f, passIndicator.getHeight());
        addActor(passGood);

        // The label shows index + 1, so index 0 reads "1".
        levelLabel = new Label(String.valueOf(index + 1), game.skin, "magneto26", Color.YELLOW);
        levelLabel.setPosition((passIndicator.getWidth() - levelLabel.getWidth()) / 2, (passIndicator.getHeight() - levelLabel.getHeight()) / 2);
        levelLabel.setAlignment(Align.center);
        // From index 99 the number has three digits ("100"), so the font is narrowed to 80% width.
        if (index >= 99) {
            levelLabel.setFontScaleX(0.8f);
        }
        addActor(levelLabel);

        // Not attached here, so a new tile ignores clicks until updateState enables it.
        changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                AudioResources.getInstance().playButtonSound();
                game.setCurLevelID(levelID);
                game.gotoScreen(ScreenType.BoardScreen, LevelBlock.this.levelString, -1);
            }
        };
    }

    /**
     * pass above 1 shows the perfect background and star, and pass 1 shows the check mark.
     * Otherwise the tile is playable only when progress equals index. For example, with progress 4
     * and pass 0, tile 4 stays yellow and clickable while tile 5 turns gray and loses its
     * listener.
     */
    public void updateState(int pass, int progress) {
        if (pass > 0) {
            if (pass > 1) {
                passIndicator.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().blockPass2));
                passPerfect.setVisible(true);
                passGood.setVisible(false);
            } else {
                passIndicator.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().blockPass1));
                passPerfect.setVisible(false);
                passGood.setVisible(true);
            }
            // The style is replaced only when the colour differs, so repeated refreshes don't
            // build a new LabelStyle each time.
            if (!levelLabel.getStyle().fontColor.equals(Color.YELLOW)) {
                levelLabel.setStyle(new Label.LabelStyle(game.skin.getFont("magneto26"), Color.YELLOW));
            }
            resetClickColor();
            resetClickScale();
            // The identity check (true) looks for this exact listener instance, so repeated
            // updateState calls never add it twice.
            if (!getListeners().contains(changeListener, true)) {
                addListener(changeListener);
            }
        } else if (progress == index) {
            passIndicator.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().blockNotPass));
            passPerfect.setVisible(false);
            passGood.setVisible(false);
            if (!levelLabel.getStyle().fontColor.equals(Color.YELLOW)) {
                levelLabel.setStyle(new Label.LabelStyle(game.skin.getFont("magneto26"), Color.YELLOW));
            }
            resetClickColor();
            resetClickScale();
            if (!getListeners().contains(changeListener, true)) {
                addListener(changeListener);
            }
        } else {
            passIndicator.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().blockNotPass));
            passPerfect.setVisible(false);
            passGood.setVisible(false);
            if (!levelLabel.getStyle().fontColor.equals(Color.GRAY)) {
                levelLabel.setStyle(new Label.LabelStyle(game.skin.getFont("magneto26"), Color.GRAY));
            }
            // Locked tiles get a white click colour and a click scale of 1, in place of the
            // defaults restored in the other two branches.
            setClickColor(Color.WHITE);
            setClickScale(1);
            if (getListeners().contains(changeListener, true)) {
                removeListener(changeListener);
            }
        }
    }
}
