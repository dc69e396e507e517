/*
 * Gathers the regions that the daily bonus, rate, setting, more coins, shop and time attack
 * screens draw into public fields of one shared instance, once init is handed the daily bonus
 * atlas. It also keeps a cache of user pictures keyed by id. getInstance creates that instance on
 * its first call. init must run before either picture method, because init makes the cache and its
 * default entry "0". getFacebookUserPicture loads pictures from local files into the cache, and
 * clearFacebookUserPicture frees them again.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyBonusScreenResources extends BaseResources {
    private static final String screenAtlasFile = "res/dailybonus.atlas";
    public TextureRegion buttonFacebookConnect; //facebook_main
    public TextureRegion buttonFacebookLogout; //flogout
    public TextureRegion buttonFacebookLogin; //flogin
    public TextureRegion imageFacebookConnectBg; //connect
    public TextureRegion imageFacebookConnectText; //facebookconnect
    public TextureRegion imageFacebookWoodBgSmall; //xiaobg_wood
    public TextureRegion imageFacebookWoodBgBig; //bigbg_wood
    public TextureRegion imageFacebookInvite; //invite
    public TextureRegion imageFacebookArrow; //down
    public TextureRegion imageFacebookArrowBg; //jiantoubg
    public TextureRegion imageFacebookFriendBg; //shejiaobg
    public TextureRegion imageFacebookMeBg; //shejiaobg_me
    public TextureRegion imageFacebookCoin; //jinbi

    /**
     * Maps a user id to its picture. Entry "0" is the default region from the atlas, and every
     * other entry owns a texture built from a local file, which clearFacebookUserPicture disposes.
     */
    private Map<String, TextureRegion> usersPicture;

    public TextureRegion buttonYes; //yesbutton
    public TextureRegion buttonNo; //nobutton
    public TextureRegion buttonRateRect; //ratebutton

    public TextureRegion dailybonusBackground; //dailybonus_wordbg
    public TextureRegion dailybonus_wordbg; //dailybonus_wordbg
    public TextureRegion dailybonus_daybg1; //dailybonus_daybg1
    public TextureRegion dailybonus_daybg2; //dailybonus_daybg2
    public TextureRegion dailybonus_greenbg1; //dailybonus_greenbg1
    public TextureRegion dailybonus_greenbg2; //dailybonus_greenbg2
    public TextureRegion dailybonus_yellowbg1; //dailybonus_yellowbg1
    public TextureRegion dailybonus_yellowbg2; //dailybonus_yellowbg2
    public TextureRegion dailybonus_rewardmoney1; //dailybonus_rewardmoney1
    public TextureRegion dailybonus_rewardmoney2; //dailybonus_rewardmoney2
    public TextureRegion dailybonus_title; //dailybonus_title

    public TextureRegion settingTitle; //setting_title
    public TextureRegion moreCoinsTitle; //morecoins_title
    public TextureRegion shopTitle; //shop_title
    public TextureRegion backgroundBrown; //shop_bgbrown
    public TextureRegion imageTimer; //shop_shalou
    public TextureRegion timeattackTitle; //timeattack_title
    public TextureRegion imageFlagA; //qizia
    public TextureRegion imageFlagB; //qizib
    public TextureRegion imageFlagC; //qizic
    public TextureRegion blockCarriageA; //timeattack_traina
    public TextureRegion blockCarriageB; //timeattack_trainb
    public TextureRegion blockCarriageC; //timeattack_trainc
    public TextureRegion buttonPlayA; //timeattack_playa
    public TextureRegion buttonPlayB; //timeattack_playb

    private static DailyBonusScreenResources instance;
    /**
     * Holds seven amounts, one per entry. MainScreenResources also fills dailybonus_coins with
     * seven regions, so an index from 0 to 6 is valid for both.
     */
    public static final int[] bonus = {5, 10, 15, 20, 25, 30, 20};
    /**
     * Creates the single instance lazily on the first call. Every later call returns that same
     * object, so the fields set by init are seen by all callers.
     */
    public static DailyBonusScreenResources getInstance() {
        if (instance == null) {
            instance = new DailyBonusScreenResources();
        }
        return instance;
    }

    @Override
    public String getAtlasFile() {
        return screenAtlasFile;
    }

    @Override
    public List<String> getAtlasFileList() {
        return Arrays.asList(screenAtlasFile);
    }

    @Override
    public void init(String atlasFile, TextureAtlas atlas) {
        // Any other atlas name leaves every field untouched, so init can be called for each loaded
        // atlas and acts only on its own.
        if (atlasFile.equals(screenAtlasFile)) {
            //daily bonus screen
            buttonFacebookConnect = atlas.findRegion("facebook_main");
            buttonFacebookLogout = atlas.findRegion("flogout");
            buttonFacebookLogin = atlas.findRegion("flogin");
            imageFacebookConnectBg = atlas.findRegion("connect");
            imageFacebookConnectText = atlas.findRegion("facebookconnect");
            imageFacebookWoodBgSmall = atlas.findRegion("xiaobg_wood");
            imageFacebookWoodBgBig = atlas.findRegion("bigbg_wood");
            imageFacebookInvite = atlas.findRegion("invite");
            imageFacebookArrow = atlas.findRegion("down");
            imageFacebookArrowBg = atlas.findRegion("jiantoubg");
            imageFacebookFriendBg = atlas.findRegion("shejiaobg");
            imageFacebookMeBg = atlas.findRegion("shejiaobg_me");
            imageFacebookCoin = atlas.findRegion("jinbi");
            // The first init makes the map. Pictures cached before a later init stay in use, as
            // libGDX restores their textures with the context.
            if (usersPicture == null)
                usersPicture = new HashMap<String, TextureRegion>();
            // Put again on every matching init, so the default refers to the region of the latest
            // atlas. getFacebookUserPicture falls back to it when no picture file exists.
            usersPicture.put("0", atlas.findRegion("facebookren"));

            //rate screen
            buttonYes = atlas.findRegion("yesbutton");
            buttonNo = atlas.findRegion("nobutton");
            buttonRateRect = atlas.findRegion("ratebutton");
            // Both fields read the same region, so dailybonusBackground and dailybonus_wordbg draw
            // the same image.
            dailybonusBackground = atlas.findRegion("dailybonus_wordbg");
            dailybonus_wordbg = atlas.findRegion("dailybonus_wordbg");
            dailybonus_daybg1 = atlas.findRegion("dailybonus_daybg1");
            dailybonus_daybg2 = atlas.findRegion("dailybonus_daybg2");
            dailybonus_greenbg1 = atlas.findRegion("dailybonus_greenbg1");
            dailybonus_greenbg2 = atlas.findRegion("dailybonus_greenbg2");
            dailybonus_yellowbg1 = atlas.findRegion("dailybonus_yellowbg1");
            dailybonus_yellowbg2 = atlas.findRegion("dailybonus_yellowbg2");

            dailybonus_rewardmoney1 = atlas.findRegion("dailybonus_rewardmoney1");
            dailybonus_rewardmoney2 = atlas.findRegion("dailybonus_rewardmoney2");
            dailybonus_title = atlas.findRegion("dailybonus_title");

            //setting screen
            settingTitle = atlas.findRegion("setting_title");

            //more coins screen
            moreCoinsTitle = atlas.findRegion("morecoins_title");

            //shop screen
            shopTitle = atlas.findRegion("shop_title");
            backgroundBrown = atlas.findRegion("shop_bgbrown");
            imageTimer = atlas.findRegion("shop_shalou");

            //time attack screen
            timeattackTitle = atlas.findRegion("timeattack_title");
            imageFlagA = atlas.findRegion("qizia");
            imageFlagB = atlas.findRegion("qizib");
            imageFlagC = atlas.findRegion("qizic");
            blockCarriageA = atlas.findRegion("timeattack_traina");
            blockCarriageB = atlas.findRegion("timeattack_trainb");
            blockCarriageC = atlas.findRegion("timeattack_trainc");
            buttonPlayA = atlas.findRegion("timeattack_playa");
            buttonPlayB = atlas.findRegion("timeattack_playb");
        }
    }

    /**
     * Keeps only the default entry "0". Every other picture is freed and reloaded from its local
     * file on its next lookup.
     */
    public void clearFacebookUserPicture() {
        // The default is taken out first because its texture belongs to the atlas and is shared
        // with the regions assigned in init. Only the file-loaded textures left in the map reach
        // the dispose loop. If init has never run, the map is null and this line throws.
        TextureRegion region = usersPicture.remove("0");
        for (TextureRegion picture : usersPicture.values()) picture.getTexture().dispose();
        usersPicture.clear();
        // Putting the default back keeps lookups for unknown ids working after a clear.
        usersPicture.put("0", region);
    }

    /**
     * Returns the cached picture for the id if there is one. Otherwise it builds one from the
     * local file "<id>.jpg" and caches it, and if that file doesn't exist it returns the default
     * without caching. Because misses are not cached, a file that appears later is picked up on a
     * later call. For id "42", a first call with no "42.jpg" gives the default, and once "42.jpg"
     * exists the next call loads it and keeps it.
     */
    public TextureRegion getFacebookUserPicture(String stringID) {
        if (usersPicture.containsKey(stringID)) {
            return usersPicture.get(stringID);
        } else {
            FileHandle fileUserPicture = Gdx.files.local(stringID + ".jpg");
            if (fileUserPicture.exists()) {
                // From here on the new texture is owned by the map, and only
                // clearFacebookUserPicture frees it.
                TextureRegion region = new TextureRegion(new Texture(fileUserPicture));
                usersPicture.put(stringID, region);
                return region;
            }
        }

        //no picture file yet, fall back to the default picture
        return usersPicture.get("0");
    }
}
