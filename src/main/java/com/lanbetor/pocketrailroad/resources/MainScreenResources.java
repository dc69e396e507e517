/*
 * Collects the regions and nine-patches of the main atlas into public fields of one lazily created
 * shared instance, for the share view, shop cards, achievements and main menu. init assigns them
 * only when given this atlas's name and rebuilds the three region lists from scratch each time.
 * The atlas getters report that single name. Screens read the fields directly, and the fields stay
 * null until init has run.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainScreenResources extends BaseResources {
    private static final String screenAtlasFile = "res/main.atlas";
    public NinePatch backgroundWood; //allUI_wood_bg
    public NinePatch boardOutter; //mutiao

    public TextureRegion buttonFacebookShare; //facebookshare
    public TextureRegion buttonFacebookAskHelp; //facebookaskforhelp
    public TextureRegion buttonEmailAskHelp; //emailaskforhelp
    public TextureRegion buttonEmailShare; //mailshare
    public TextureRegion finishedNotGoodHint; //getahint
    public NinePatch attentionRect; //jiaochengkuang

    public NinePatch cardBackground; //shop_propsback_bg
    public NinePatch woodBackground; //shop_wood
    public TextureRegion cardInfiniteHints; //shop_infinitehints
    public TextureRegion cardPacksVIP; //shop_packsvip
    public TextureRegion cardTimeBonus; //shop_timebonus
    public TextureRegion cardTracksMachine; //shop_trainmachine
    public TextureRegion priceBackground; //shop_number
    public TextureRegion achievementClaim; //achievement_rewards_claim
    public TextureRegion achievementCoins; //achievement_coins
    public TextureRegion imagePlus; //plus
    public TextureRegion imageThumb; //thumb
    public TextureRegion imageHot; //HOT
    public TextureRegion imageClock; //main_clock
    public TextureRegion buttonHint; //main_hint_bg
    public TextureRegion buttonSkip; //main_skip
    /**
     * Seven regions in order: indexes 0 to 5 are dailybonus_coins1 to dailybonus_coins6, and index
     * 6 is 20hint. This matches the seven amounts in DailyBonusScreenResources.bonus.
     */
    public ArrayList<TextureRegion> dailybonus_coins = new ArrayList<TextureRegion>();
    /**
     * Six icons, as many as the price and coin pairs in MoreCoinsScreenResources.
     */
    public ArrayList<TextureRegion> iconMoreCoins = new ArrayList<TextureRegion>();


    public TextureRegion buttonStoreRect; //shop_button
    public TextureRegion buttonFreeplay; //freeplay
    public TextureRegion buttonTimeAttack; //timeattack
    public TextureRegion buttonMoreGames; //moregames
    public TextureRegion buttonMoreCoins; //morecoin
    public TextureRegion buttonStore; //shop
    public TextureRegion buttonRate; //rate
    public TextureRegion buttonSetting; //setting
    public TextureRegion buttonAchievement; //chengjiu
    public TextureRegion buttonDailyBonus; //dailybonus
    public TextureRegion imageDailyBonusBar; //tiao
    public TextureRegion imageIndicator; //chengjiu_point
    public TextureRegion buttonMusic; //setting_music
    public TextureRegion buttonMusicClose; //setting_music_close
    public TextureRegion buttonSound; //setting_sound
    public TextureRegion buttonSoundClose; //setting_sound_close
    public TextureRegion backgroundCoin; //youhavecoins
    public TextureRegion imagePackStar; //star
    /**
     * Six pack blocks, addressed by the position in which init adds them.
     */
    public ArrayList<TextureRegion> blockMorePacks = new ArrayList<TextureRegion>();

    private static MainScreenResources instance;
    /**
     * Creates the instance on the first call only. The three lists above are built with it and
     * live as long as it does.
     */
    public static MainScreenResources getInstance() {
        if (instance == null) {
            instance = new MainScreenResources();
        }
        return instance;
    }

    @Override
    public void init(String atlasFile, TextureAtlas atlas) {
        // Only this class's atlas is read. A name missing from it comes back null from findRegion
        // and leaves that field null, rather than failing here.
        if (atlasFile.equals(screenAtlasFile)) {
            // createPatch builds a new NinePatch on every matching init and replaces the previous
            // object. References kept from an earlier init still point at the older patches.
            backgroundWood = atlas.createPatch("allUI_wood_bg");
            boardOutter = atlas.createPatch("mutiao");
            attentionRect = atlas.createPatch("jiaochengkuang");

            //shareView
            cardBackground = atlas.createPatch("shop_propsback_bg");
            woodBackground = atlas.createPatch("shop_wood");
            buttonFacebookShare = atlas.findRegion("facebookshare");
            buttonFacebookAskHelp = atlas.findRegion("facebookaskforhelp");
            buttonEmailAskHelp = atlas.findRegion("emailaskforhelp");
            buttonEmailShare = atlas.findRegion("mailshare");
            finishedNotGoodHint = atlas.findRegion("getahint");
            cardInfiniteHints = atlas.findRegion("shop_infinitehints");
            cardPacksVIP = atlas.findRegion("shop_packsvip");
            cardTimeBonus = atlas.findRegion("shop_timebonus");
            cardTracksMachine = atlas.findRegion("shop_trainmachine");
            achievementClaim = atlas.findRegion("achievement_rewards_claim");
            achievementCoins = atlas.findRegion("achievement_coins");
            imagePlus = atlas.findRegion("plus");
            priceBackground = atlas.findRegion("shop_number");
            imageThumb = atlas.findRegion("thumb");
            imageHot = atlas.findRegion("HOT");
            imageClock = atlas.findRegion("main_clock");
            buttonHint = atlas.findRegion("main_hint_bg");
            buttonSkip = atlas.findRegion("main_skip");

            // Clearing first makes init repeatable. Without it, a second call for the same atlas
            // would append seven more regions, so the list would grow to fourteen with the older
            // entries still at indexes 0 to 6.
            dailybonus_coins.clear();
            dailybonus_coins.add(atlas.findRegion("dailybonus_coins1"));
            dailybonus_coins.add(atlas.findRegion("dailybonus_coins2"));
            dailybonus_coins.add(atlas.findRegion("dailybonus_coins3"));
            dailybonus_coins.add(atlas.findRegion("dailybonus_coins4"));
            dailybonus_coins.add(atlas.findRegion("dailybonus_coins5"));
            dailybonus_coins.add(atlas.findRegion("dailybonus_coins6"));
            dailybonus_coins.add(atlas.findRegion("20hint"));

            // The same reset as above; without it, each init would add another six icons.
            iconMoreCoins.clear();
            iconMoreCoins.add(atlas.findRegion("morecoins1"));
            iconMoreCoins.add(atlas.findRegion("morecoins2"));
            iconMoreCoins.add(atlas.findRegion("morecoins3"));
            iconMoreCoins.add(atlas.findRegion("morecoins4"));
            iconMoreCoins.add(atlas.findRegion("morecoins5"));
            iconMoreCoins.add(atlas.findRegion("morecoins6"));

            //mainUI
            buttonStoreRect = atlas.findRegion("shop_button");
            buttonFreeplay = atlas.findRegion("freeplay");
            buttonTimeAttack = atlas.findRegion("timeattack");
            buttonMoreGames = atlas.findRegion("moregames");
            buttonMoreCoins = atlas.findRegion("morecoin");
            buttonStore = atlas.findRegion("shop");
            buttonRate = atlas.findRegion("rate");
            buttonSetting = atlas.findRegion("setting");
            buttonAchievement = atlas.findRegion("chengjiu");
            buttonDailyBonus = atlas.findRegion("dailybonus");
            imageDailyBonusBar = atlas.findRegion("tiao");
            imageIndicator = atlas.findRegion("chengjiu_point");
            buttonMusic = atlas.findRegion("setting_music");
            buttonMusicClose = atlas.findRegion("setting_music_close");
            buttonSound = atlas.findRegion("setting_sound");
            buttonSoundClose = atlas.findRegion("setting_sound_close");
            backgroundCoin = atlas.findRegion("youhavecoins");
            imagePackStar = atlas.findRegion("star");

            // Cleared for the same reason, so after each init the list holds exactly six entries,
            // at indexes 0 to 5 in the order they are added.
            blockMorePacks.clear();
            blockMorePacks.add(atlas.findRegion("getmorelevelsOK_all"));
            blockMorePacks.add(atlas.findRegion("getmorelevelsOK_green"));
            blockMorePacks.add(atlas.findRegion("getmorelevelsOK_blue"));
            blockMorePacks.add(atlas.findRegion("getmorelevelsOK_purple"));
            blockMorePacks.add(atlas.findRegion("getmorelevelsOK_green"));
            blockMorePacks.add(atlas.findRegion("getmorelevelsOK_darkblue"));
        }
    }

    /**
     * Both getters name the one atlas this class reads, the same string that init compares
     * against.
     */
    @Override
    public String getAtlasFile() {
        return screenAtlasFile;
    }

    @Override
    public List<String> getAtlasFileList() {
        return Arrays.asList(screenAtlasFile);
    }
}
