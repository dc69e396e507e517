/*
 * Builds a daily-bonus screen on a scene2d stage: a framed wooden panel, a set of reward blocks, a
 * coin counter and a close button that returns to the previous screen. The constructor lays
 * everything out once through init. Each show then reads the stored streak count "ContinuousDays"
 * from EncryptedPreferences, passes it to every reward block on the stage, and refreshes the coin
 * counter. Each block is also given its index and a reference to this screen.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.blocks.DailyBonusBlock;
import com.lanbetor.pocketrailroad.blocks.DailyBonusBlock1;
import com.lanbetor.pocketrailroad.blocks.DailyBonusBlock2;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

public class DailyBonusScreen extends BaseScreen {

    private static final String TAG = DailyBonusScreen.class.getSimpleName();
    /**
     * Assigned in init, which the constructor runs, so updateState and show can rely on it being
     * set.
     */
    private CurrentCoinsButton curCoins;

    public DailyBonusScreen(FlowGame game) {
        super(game);
        init();
    }

    @Override
    public void init() {

        Image background = new Image(SharedResources.getInstance().background);
        background.setWidth(game.getWidth());
        background.setHeight(game.getHeight());
        stage.addActor(background);

        Image backgroundLand = new Image(SharedResources.getInstance().backgroundLand);
        backgroundLand.setWidth(game.getWidth());
        stage.addActor(backgroundLand);

        Image backgroundWoodLeft = new Image(SharedResources.getInstance().backgroundWoodLeft);
        backgroundWoodLeft.setHeight(436f);
        stage.addActor(backgroundWoodLeft);

        Image backgroundWoodRight = new Image(SharedResources.getInstance().backgroundWoodRight);
        backgroundWoodRight.setHeight(436f);
        stage.addActor(backgroundWoodRight);

        // woodOffsetX is the width of the wider side piece, and woodWidth is the span between the
        // two side pieces plus 10. For example, a width of 800 and side pieces 40 wide give 800 -
        // 80 + 10 = 730.
        float woodOffsetX = Math.max(backgroundWoodLeft.getWidth(), backgroundWoodRight.getWidth());
        float woodWidth = game.getWidth() - 2 * woodOffsetX + 10;

        Image backgroundWoodUp = new Image(SharedResources.getInstance().backgroundWoodUp);
        backgroundWoodUp.setWidth(woodWidth + 60);
        stage.addActor(backgroundWoodUp);

        Image backgroundWoodDown = new Image(SharedResources.getInstance().backgroundWoodDown);
        backgroundWoodDown.setWidth(woodWidth + 60);
        stage.addActor(backgroundWoodDown);

        // The left piece's right edge and the right piece's left edge both land on woodOffsetX
        // from their side of the screen, even when the two pieces differ in width.
        backgroundWoodLeft.setPosition(woodOffsetX - backgroundWoodLeft.getWidth(), 28f);
        backgroundWoodRight.setPosition(game.getWidth() - woodOffsetX, 28f);
        backgroundWoodUp.setPosition(woodOffsetX - 30, 408f);
        // Subtracting the strip's height puts its top edge at y = 66.
        backgroundWoodDown.setPosition(woodOffsetX - 30, 66f - backgroundWoodDown.getHeight());

        Image leaf1 = new Image(SharedResources.getInstance().leaf1);
        stage.addActor(leaf1);

        Image leaf2 = new Image(SharedResources.getInstance().leaf2);
        stage.addActor(leaf2);

        Image leaf3 = new Image(SharedResources.getInstance().leaf3);
        stage.addActor(leaf3);

        Image leaf4 = new Image(SharedResources.getInstance().leaf4);
        stage.addActor(leaf4);

        // The leaves were added before this panel, so it is drawn over them. They are positioned
        // only at the end, because leaf4 needs the close button's Y.
        Image backgroundWood = new Image(MainScreenResources.getInstance().backgroundWood);
        backgroundWood.setWidth(woodWidth);
        backgroundWood.setHeight(352f);
        backgroundWood.setPosition(woodOffsetX - 5f, 61f);
        stage.addActor(backgroundWood);

        Image word_bg = new Image(DailyBonusScreenResources.getInstance().dailybonus_wordbg);
        word_bg.setPosition((game.getWidth() - word_bg.getWidth()) / 2, 75f);
        stage.addActor(word_bg);

        // What remains of woodWidth after 580 is split into six equal gaps. With woodWidth 730
        // that gives 25.
        float offsetX = (woodWidth - 580f) / 6;

        // Indices 0-4 form the top row at y = 230. Index 5 goes at the left of the word-background
        // row, and every higher index is right-aligned on that row at the same spot.
        for (int i = 0; i < DailyBonusScreenResources.bonus.length; i++) {
            if (i < 5) {
                DailyBonusBlock1 block = new DailyBonusBlock1(game, i, this);
                // Each block is placed after one gap plus i steps of its own width and a gap. For
                // i = 2, width 100 and offsetX 25, x = panel x + 25 + 125 * 2 = panel x + 275.
                block.setPosition(backgroundWood.getX() + offsetX + (block.getWidth() + offsetX) * i, 230f);
                stage.addActor(block);
            } else {
                DailyBonusBlock2 block = new DailyBonusBlock2(game, i, this);
                if (i == 5) {
                    block.setPosition(backgroundWood.getX() + offsetX, word_bg.getY());
                } else {
                    block.setPosition(backgroundWood.getX() + woodWidth - offsetX - block.getWidth(), word_bg.getY());
                }
                stage.addActor(block);
            }
        }

        curCoins = new CurrentCoinsButton(game, true);
        curCoins.setPosition(3, game.getHeight() - 3 - curCoins.getHeight());
        stage.addActor(curCoins);

        Image dailybonus_title = new Image(DailyBonusScreenResources.getInstance().dailybonus_title);
        // The title is centred, unless centring would overlap the coin counter; in that case it
        // sits 5 to the right of the counter.
        dailybonus_title.setPosition(Math.max((game.getWidth() - dailybonus_title.getWidth()) / 2, curCoins.getX() + curCoins.getWidth() + 5), 392f);
        stage.addActor(dailybonus_title);

        OneImageButton close = new OneImageButton(SharedResources.getInstance().buttonClose);
        // Centres the button on the panel's top-right corner, nudged 15 right and 5 up.
        close.setPosition(backgroundWood.getX() + woodWidth - close.getWidth() / 2 + 15f, backgroundWood.getY() + 352f - close.getHeight() / 2 + 5f);
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                AudioResources.getInstance().playButtonSound();

                Gdx.app.log(TAG, "closeButton");
                game.backLastScreen();
            }
        });
        stage.addActor(close);

        leaf1.setPosition(backgroundWood.getX() - 35f, backgroundWood.getY() + 352f - 40f);
        leaf2.setPosition(backgroundWood.getX() - leaf2.getWidth() + 5f, backgroundWood.getY() + 352f / 1.5f);
        leaf3.setPosition(backgroundWood.getX() + woodWidth - leaf3.getWidth() - 10f , backgroundWood.getY() + 352f - 30);
        leaf4.setPosition(backgroundWood.getX() + woodWidth - 10f, close.getY() - leaf4.getHeight() + 10f);

        super.init();
    }

    public void updateState() {
        curCoins.updateState();
    }

    @Override
    public void show() {

        // Falls back to 0 when no value is stored.
        int continuousDays = EncryptedPreferences.getInstance().getInteger("ContinuousDays", 0);

        // Only direct children of the root are scanned, which reaches the blocks because they were
        // added straight to the stage.
        for (Actor actor : stage.getRoot().getChildren()) {
            if (actor instanceof DailyBonusBlock) {
                ((DailyBonusBlock)actor).updateState(continuousDays);
            }
        }

        // Runs after the blocks are updated, so the coin counter is refreshed last.
        updateState();

        super.show();
    }
}
