/*
 * A slide-in wooden popup that lets the player spend saved coins on skip packs, with one clickable
 * block for each pack that StoreScreenResources reports. The constructor lays out the frame, the
 * title, the coin display and the blocks, and wires their listeners. After that, show and hide
 * move the whole group vertically by offset, and displayed stops a repeated move in the same
 * direction. A block click reads the coin and skip balances from EncryptedPreferences, writes the
 * new totals, refreshes both the board and this popup, and logs analytics events through the app
 * object. When the player has too few coins, the click opens the coin store screen instead.
 */
package com.lanbetor.pocketrailroad.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.blocks.BuySkipBlock;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.resources.StoreScreenResources;
import com.lanbetor.pocketrailroad.screens.BoardScreen;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BuySkip extends Group {

    private final static float delayTime1 = 0.1f;
    /**
     * Duration in seconds of the show and hide slide.
     */
    private final static float delayTime2 = 0.1f;

    /**
     * Set when show queues the downward slide and cleared when hide queues the upward one. It
     * flips as soon as the action is added, not when the animation ends, so a quick second call is
     * ignored instead of doubling the move.
     */
    public boolean displayed = false;

    private FlowGame game;
    private BoardScreen board;
    /**
     * Vertical distance that show and hide move the group. It is half of the game height plus this
     * popup's height, and is set in the constructor.
     */
    private float offset;
    /**
     * Coin balance display near the top-left corner, refreshed by updateState.
     */
    private CurrentCoinsButton curCoins;

    public BuySkip(final FlowGame game, final BoardScreen board) {

        this.game = game;
        this.board = board;

        // The frame is a bottom strip scaled to 630 px wide, two 35x280 side strips and a top
        // strip scaled to 650 px wide. Each piece overlaps its neighbour by a few pixels around
        // the 590x280 inner panel.
        Image backgroundWoodDown = new Image(SharedResources.getInstance().backgroundWoodDown);
        backgroundWoodDown.setScale(630/backgroundWoodDown.getWidth());
        backgroundWoodDown.setPosition(-20, 0);
        addActor(backgroundWoodDown);
        Image backgroundWoodLeft = new Image(SharedResources.getInstance().backgroundWoodLeft);
        backgroundWoodLeft.setHeight(280);
        backgroundWoodLeft.setWidth(35);
        backgroundWoodLeft.setPosition(-backgroundWoodLeft.getWidth()+5,
                backgroundWoodDown.getHeight()*backgroundWoodDown.getScaleY()-5);
        addActor(backgroundWoodLeft);
        Image backgroundWoodRight = new Image(SharedResources.getInstance().backgroundWoodRight);
        backgroundWoodRight.setHeight(280);
        backgroundWoodRight.setWidth(35);
        backgroundWoodRight.setPosition(585, backgroundWoodDown.getHeight()*backgroundWoodDown.getScaleY()-5);
        addActor(backgroundWoodRight);
        Image backgroundWoodUp = new Image(SharedResources.getInstance().backgroundWoodUp);
        backgroundWoodUp.setScale(650/backgroundWoodUp.getWidth());
        backgroundWoodUp.setPosition(-30, backgroundWoodDown.getHeight()*backgroundWoodDown.getScaleY() + 280-10);
        addActor(backgroundWoodUp);

        // Bottom edge of the inner panel: the scaled bottom strip's height less a 5 px overlap.
        // All later content is positioned from here.
        float offsetY = backgroundWoodDown.getHeight()*backgroundWoodDown.getScaleY()-5;

        Image backgroundWood = new Image(MainScreenResources.getInstance().backgroundWood);
        backgroundWood.setWidth(590);
        backgroundWood.setHeight(280);
        backgroundWood.setPosition(0, offsetY);
        addActor(backgroundWood);

        this.setWidth(590);

        // The group height reaches the top edge of the top strip, so the frame must be placed
        // before offset is computed. For example, a game height of 1280 and a popup height of 400
        // give an offset of 840.
        this.setHeight(backgroundWoodUp.getY() + backgroundWoodUp.getHeight());
        offset = (game.getHeight()+this.getHeight())/2;

        Image leaf1 = new Image(SharedResources.getInstance().leaf1);
        addActor(leaf1);
        Image leaf2 = new Image(SharedResources.getInstance().leaf2);
        addActor(leaf2);
        Image leaf3 = new Image(SharedResources.getInstance().leaf3);
        addActor(leaf3);
        leaf1.setPosition(backgroundWood.getX()-35, backgroundWood.getY()+280-40);
        leaf2.setPosition(backgroundWood.getX()-leaf2.getWidth()+5, backgroundWood.getY()+280-93.33333f);
        leaf3.setPosition(backgroundWood.getX()+590-leaf3.getWidth()/2-10, backgroundWood.getY()+280-30);

        curCoins = new CurrentCoinsButton(game, true);
        // Placed so its top lines up with the popup's top, sticking out 65 px left of the panel.
        curCoins.setPosition(-65, this.getHeight() - curCoins.getHeight());
        addActor(curCoins);

        Image title = new Image(BoardScreenResources.getInstance().buySkipTitle);
        // The title is centered over the 590 px panel unless that would overlap the coin button.
        // In that case it starts 2 px right of the button's right edge.
        title.setPosition(Math.max((590-title.getWidth())/2,curCoins.getX()+curCoins.getWidth()+2), offsetY+280-30);
        addActor(title);

        Image text = new Image(BoardScreenResources.getInstance().imageMoreHintText);
        text.setPosition(60, offsetY+210);
        addActor(text);

        // Blocks are laid left to right from x = 20 with 20 px gaps, so each block's x is the
        // previous x plus the previous block's width plus 20.
        float curX = 20;

        for (int i = 0; i < StoreScreenResources.getHintsSize(); i++) {
            final BuySkipBlock block = new BuySkipBlock(game, i);
            block.setPosition(curX, 20 + offsetY);
            addActor(block);
            curX += block.getWidth() + 20;
            // Copy of the loop counter, needed because the anonymous listener can only capture an
            // effectively final local.
            final int index = i;
            block.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The balance is read at click time, so it reflects the current stored value.
                    // A price exactly equal to the balance is accepted and leaves 0 coins.
                    int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0);
                    int skipPriceCoins = StoreScreenResources.getSkipCoin(index);
                    if (coins >= skipPriceCoins) {

                        int skipAmount = StoreScreenResources.getSkipAmount(index);

                        AudioResources.getInstance().playPurchasedSound();
                        // Type 2 selects the skip icon. The floating label shows the skip amount,
                        // is centered horizontally over the clicked block, then rises and removes
                        // itself.
                        FlingCoinHintSkip flingCoin = new FlingCoinHintSkip(2, skipAmount);
                        flingCoin.setPosition(block.getX() + (block.getWidth() - flingCoin.getWidth()) / 2, block.getY());

                        BuySkip.this.addActor(flingCoin);

                        // Both new totals are written and then saved by a single flush.
                        int skipNum = EncryptedPreferences.getInstance().getInteger("Skips", 0);
                        coins -= skipPriceCoins;
                        skipNum += skipAmount;

                        EncryptedPreferences.getInstance().putInteger("Coins", coins);
                        EncryptedPreferences.getInstance().putInteger("Skips", skipNum);
                        EncryptedPreferences.getInstance().flush();

                        // Achievement 19 is activated only if the board does not already have it.
                        if (!board.hasAchievement(19)) {
                            board.activeAchievement(19);
                        }

                        // Refreshes the board and then this popup's coin button so both show the
                        // new balance.
                        board.updateState();

                        BuySkip.this.updateState();

                        // The analytics day number counts from the first recorded launch. Adding
                        // one to daysBetween makes a purchase on the launch day itself day 1, and
                        // a purchase the next day day 2.
                        Calendar now = Calendar.getInstance();
                        long launchDate = EncryptedPreferences.getInstance().getLong("FirstLaunchDate", 0);
                        // Zero means no first launch has been stored yet. The current time is then
                        // stored and used, which gives day 1.
                        if(launchDate == 0) {
                            launchDate = now.getTimeInMillis();
                            EncryptedPreferences.getInstance().putLong("LaunchDate", launchDate);
                            EncryptedPreferences.getInstance().putLong("FirstLaunchDate", launchDate);
                            EncryptedPreferences.getInstance().flush();
                        }
                        Calendar launchCal = Calendar.getInstance();
                        launchCal.setTimeInMillis(launchDate);
                        long day = MyUtils.daysBetween(launchCal, now) + 1;
                        int pack = EncryptedPreferences.getInstance().getInteger("PackPlayedCount", 0);
                        int level = EncryptedPreferences.getInstance().getInteger("LevelPlayedCount", 0);

                        Map<String, String> confirmParams = new HashMap<String, String>();
                        confirmParams.put(EventParameters.day.toString(), String.valueOf(day));
                        confirmParams.put(EventParameters.pack.toString(), String.valueOf(pack));
                        confirmParams.put(EventParameters.level.toString(), String.valueOf(level));
                        confirmParams.put(EventParameters.coins.toString(), String.valueOf(skipPriceCoins));
                        // The type tag is the Skip name followed by a letter for the pack: index 0
                        // gives A, index 1 gives B, and so on. The same tag goes to the coin store
                        // when coins are short.
                        confirmParams.put(EventParameters.type.toString(), EventTypes.Skip.toString()+(char)('A'+index));

                        // First_Coins_Consume is sent only while its stored flag is false, and the
                        // flag is set and flushed straight after. Coins_Consume below is sent on
                        // every purchase with the same parameters.
                        if (!EncryptedPreferences.getInstance().getBoolean("First_Coins_Consume", false)) {
                            ((FlurryInterface)BuySkip.this.game.android_app).logEvent(EventKeys.First_Coins_Consume.toString(), confirmParams);
                            EncryptedPreferences.getInstance().putBoolean("First_Coins_Consume", true);
                            EncryptedPreferences.getInstance().flush();
                        }

                        ((FlurryInterface)BuySkip.this.game.android_app).logEvent(EventKeys.Coins_Consume.toString(), confirmParams);
                    } else {
                        AudioResources.getInstance().playButtonSound();
                        // Too few coins: nothing is deducted, and the coin store screen opens with
                        // this pack's type tag and -1.
                        game.gotoScreen(ScreenType.MoreCoinsScreen, EventTypes.Skip.toString()+(char)('A'+index), -1);
                    }

                }
            });
        }

        OneImageButton closeButton = new OneImageButton(SharedResources.getInstance().buttonClose);
        // The close button is centered on the panel's top-right corner, then shifted 15 px right
        // and 5 px up.
        closeButton.setPosition(backgroundWood.getX()+590-closeButton.getWidth()/2+15,
                backgroundWood.getY()+280-closeButton.getHeight()/2+5);
        addActor(closeButton);
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                AudioResources.getInstance().playButtonSound();
                hide();
            }
        });
    }

    /**
     * Refreshes the coin display before sliding down by offset, so the balance shown is current.
     * Does nothing if the popup is already displayed.
     */
    public void show() {
        if (!displayed) {
            updateState();
            this.addAction(Actions.moveBy(0, -offset, delayTime2, Interpolation.linear));
            displayed = true;
        }
    }

    /**
     * Slides the group back up by the same offset, undoing show. Ignored when the popup is not
     * displayed.
     */
    public void hide() {
        if(displayed) {
            this.addAction(Actions.moveBy(0, offset, delayTime2, Interpolation.linear));
            displayed = false;
        }
    }

    /**
     * Only the coin button is refreshed; the purchase blocks stay as built.
     */
    public void updateState() {
        curCoins.updateState();
    }
}
