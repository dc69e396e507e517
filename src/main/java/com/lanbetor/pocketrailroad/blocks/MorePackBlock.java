/*
 * A card in the more-packs screen for either one level pack or, when the index is -1, the VIP
 * bundle of packs. The constructor picks a background by index, adds the pack name, description
 * and a row of special-tile icons, then a hidden purchased stamp and the price button. Pressing
 * the price button first asks the screen to scroll to this card's page. The callback then either
 * spends coins, records the unlock in encrypted preferences, refreshes this card and the screen,
 * and logs analytics events, or opens the coins screen tagged with the wanted item. updateState
 * decides whether the price button or the stamp is shown.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackInfo;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.resources.StoreScreenResources;
import com.lanbetor.pocketrailroad.screens.MorePacksScreen;
import com.lanbetor.pocketrailroad.screens.ScreenType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MorePackBlock extends Group {
    private FlowGame game;
    private MorePacksScreen screen;
    private int pkindex;
    private OneGroupButton priceButton;
    private int price;
    private Image purchased;

    public MorePackBlock(FlowGame flowGame, int index, int bgindex, MorePacksScreen morePacksScreen) {
        this.game = flowGame;
        this.screen = morePacksScreen;
        this.pkindex = index;

        // The background index is 0 for the VIP card, otherwise (pkindex - 5) / 3 + 1. For
        // example, packs 5 to 7 use entry 1 and pack 8 uses entry 2.
        Image smallBlock = new Image(MainScreenResources.getInstance().blockMorePacks.get(pkindex < 0 ? 0 : (pkindex - 5) / 3 + 1));
        addActor(smallBlock);
        // The background is raised by 40 to leave room for the price button at the bottom, and the
        // group height includes that gap.
        smallBlock.setY(40);
        setHeight(smallBlock.getHeight() + smallBlock.getY());
        if (pkindex == -1) {
            // Scanning from the end reuses index to hold the position of the last PacksVIP store
            // card, whose price this card charges.
            for (int i = StoreScreenResources.storeCards.length - 1; i >= 0; i--) {
                if (StoreScreenResources.storeCards[i] == StoreCardType.PacksVIP) {
                    index = i;
                    break;
                }
            }
            price = StoreScreenResources.storeCardsPrice[index];
            priceButton = new PriceButton(game, price);
            setWidth(priceButton.getWidth());
            // Width comes from the price button. The VIP background is centred, then shifted 4
            // pixels left.
            smallBlock.setX((getWidth() - smallBlock.getWidth()) / 2f - 4f);
        } else {
            PackInfo pack = PackScreenResources.getPack(pkindex);
            price = pack.getPrice();
            priceButton = new PriceButton(game, price);
            setWidth(priceButton.getWidth());
            smallBlock.setX((getWidth() - smallBlock.getWidth()) / 2f);
            // Replacing the first space with a newline splits a two-word name over two centred
            // lines.
            Label label = new Label(pack.getName().replaceFirst(" ", "\n"), game.skin, "itav27", Color.valueOf("ffffff"));
            label.setAlignment(Align.center);
            label.setPosition((getWidth() - label.getWidth()) / 2f, 170f);
            addActor(label);
            label = new Label(pack.getText(), game.skin, "heavy25", Color.valueOf("4d4d4d"));
            label.setPosition((getWidth() - label.getWidth()) / 2f, 125f);
            addActor(label);

            // w first sums the widths of the icons for the pack's special tile types.
            float w = 0;
            ArrayList<Image> specialTypeImages = new ArrayList<>();
            if (pack.isBend()) {
                Image bend = new Image(PackScreenResources.getInstance().blockSpecialBendSmall);
                w += bend.getWidth();
                specialTypeImages.add(bend);
                addActor(bend);
            }
            if (pack.isObstacle()) {
                Image obstacle = new Image(PackScreenResources.getInstance().blockSpecialObstacleSmall);
                w += obstacle.getWidth();
                specialTypeImages.add(obstacle);
                addActor(obstacle);
            }
            if (pack.isBranch()) {
                Image branch = new Image(PackScreenResources.getInstance().blockSpecialBranchSmall);
                w += branch.getWidth();
                specialTypeImages.add(branch);
                addActor(branch);
            }
            if (pack.isBridge()) {
                Image bridge = new Image(PackScreenResources.getInstance().blockSpecialBridgeSmall);
                w += bridge.getWidth();
                specialTypeImages.add(bridge);
                addActor(bridge);
            }

            // w is then reused as the starting x that centres the icons with 4-pixel gaps. For
            // example, a width of 200 with two 40-wide icons gives (200 - 80 - 4) / 2 = 58,
            // placing the icons at 58 and 102.
            w = (getWidth() - w - (specialTypeImages.size() - 1) * 4f) / 2f;
            for (Image image : specialTypeImages) {
                image.setPosition(w, 83f);
                w += image.getWidth() + 4f;
            }
        }

        // Added hidden; updateState decides when it shows.
        purchased = new Image(SharedResources.getInstance().imagePurchased);
        addActor(purchased);
        purchased.setPosition((getWidth() - purchased.getWidth()) / 2f, 130f);
        purchased.setVisible(false);

        addActor(priceButton);
        priceButton.setPosition((getWidth() - priceButton.getWidth()) / 2f, 0f);

        priceButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // All purchase logic runs as the runnable handed to scrollToPage with page
                // bgindex, not directly on the click.
                MorePackBlock.this.screen.scrollToPage(bgindex, new Runnable() {
                    @Override
                    public void run() {
                        int coin = EncryptedPreferences.getInstance().getInteger("Coins", 0);

                        // Having exactly the price is enough to buy.
                        if (coin >= price) {
                            AudioResources.getInstance().playPurchasedSound();

                            coin -= price;
                            EncryptedPreferences.getInstance().putInteger("Coins", coin);

                            if (pkindex == -1) {
                                EncryptedPreferences.getInstance().putBoolean(StoreCardType.PacksVIP.toString(), true);
                            } else {
                                // Packs are unlocked by appending ",index" to a comma-separated
                                // string, starting from PackScreenResources.unlockedPacks when the
                                // key is missing.
                                String unlocked = EncryptedPreferences.getInstance().getString("UnlockedPack", PackScreenResources.unlockedPacks);
                                EncryptedPreferences.getInstance().putString("UnlockedPack", unlocked.concat("," + pkindex));
                            }
                            // One flush persists the coin deduction and the unlock together.
                            EncryptedPreferences.getInstance().flush();

                            // Passing true is what shows the stamp on a regular pack, since
                            // updateState does not read the unlocked list for one.
                            updateState(true);
                            MorePackBlock.this.screen.updateState();

                            Calendar today = Calendar.getInstance();
                            long launchDate = EncryptedPreferences.getInstance().getLong("FirstLaunchDate", 0);
                            // A missing first-launch date is treated as today and stored under
                            // both launch keys, so the day reported is daysBetween of today and
                            // today, plus one.
                            if (launchDate == 0) {
                                launchDate = today.getTimeInMillis();
                                EncryptedPreferences.getInstance().putLong("LaunchDate", launchDate);
                                EncryptedPreferences.getInstance().putLong("FirstLaunchDate", launchDate);
                                EncryptedPreferences.getInstance().flush();
                            }
                            Calendar firstLaunch = Calendar.getInstance();
                            firstLaunch.setTimeInMillis(launchDate);
                            // Adding one makes the day count 1-based.
                            long day = MyUtils.daysBetween(firstLaunch, today) + 1;

                            int packPlayedCount = EncryptedPreferences.getInstance().getInteger("PackPlayedCount", 0);
                            int levelPlayedCount = EncryptedPreferences.getInstance().getInteger("LevelPlayedCount", 0);

                            Map<String, String> param = new HashMap<>();
                            param.put(EventParameters.day.toString(), String.valueOf(day));
                            param.put(EventParameters.pack.toString(), String.valueOf(packPlayedCount));
                            param.put(EventParameters.level.toString(), String.valueOf(levelPlayedCount));
                            param.put(EventParameters.coins.toString(), String.valueOf(price));
                            if (pkindex == -1) {
                                param.put(EventParameters.type.toString(), StoreCardType.PacksVIP.toString() + "More");
                            } else {
                                param.put(EventParameters.type.toString(), PackScreenResources.getPack(pkindex).getId());
                            }

                            // The first-consume event is sent only once, guarded by a stored flag;
                            // Coins_Consume is logged on every purchase.
                            boolean firstConsumeLogged = EncryptedPreferences.getInstance().getBoolean("First_Coins_Consume", false);
                            if (!firstConsumeLogged) {
                                ((FlurryInterface) game.android_app).logEvent(EventKeys.First_Coins_Consume.toString(), param);
                                EncryptedPreferences.getInstance().putBoolean("First_Coins_Consume", true);
                                EncryptedPreferences.getInstance().flush();
                            }
                            ((FlurryInterface) game.android_app).logEvent(EventKeys.Coins_Consume.toString(), param);
                        } else {
                            // With too few coins nothing is deducted. The coins screen opens with
                            // the VIP tag or the pack id, identifying what the player tried to
                            // buy.
                            AudioResources.getInstance().playButtonSound();
                            if (pkindex == -1) {
                                game.gotoScreen(ScreenType.MoreCoinsScreen, StoreCardType.PacksVIP.toString() + "More", -1);
                            } else {
                                game.gotoScreen(ScreenType.MoreCoinsScreen, PackScreenResources.getPack(pkindex).getId(), -1);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * An unbought VIP card hides the stamp and shows its price button unless every pack is already
     * unlocked. A regular pack with purchased false, while VIP is not owned, leaves visibility
     * unchanged.
     */
    public void updateState(boolean purchased) {
        if (pkindex == -1 && !EncryptedPreferences.getInstance().getBoolean(StoreCardType.PacksVIP.toString(), false)) {
            // Only the number of parsed entries is used, to compare against the total pack count.
            int[] unlocked = MyUtils.StringtoInt(EncryptedPreferences.getInstance().getString("UnlockedPack", PackScreenResources.unlockedPacks));
            this.purchased.setVisible(false);
            if (unlocked.length == PackScreenResources.getPacksSize()) {
                priceButton.setVisible(false);
            } else {
                priceButton.setVisible(true);
            }
        } else if (purchased || EncryptedPreferences.getInstance().getBoolean(StoreCardType.PacksVIP.toString(), false)) {
            priceButton.setVisible(false);
            this.purchased.setVisible(true);
        }
    }
}
