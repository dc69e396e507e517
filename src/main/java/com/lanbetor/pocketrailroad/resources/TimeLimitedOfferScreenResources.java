package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Arrays;
import java.util.List;

/**
 * Singleton holding the texture regions of the single time-offer atlas. All region fields stay
 * null until init is called with that atlas's name.
 */
public class TimeLimitedOfferScreenResources extends BaseResources {

    public static final int coinCost = 200;
    public static final int hintReward = 50;

    /**
     * Define the screen atlas path name for 1 TextureAtlas file.
     */
    private static final String screenAtlasFile = "res/timeoffer.atlas";

    public TextureRegion word;
    public TextureRegion timeleft;
    public TextureRegion title;
    public TextureRegion main;
    public TextureRegion buttonPurchaseNow;
    public TextureRegion buttonTimeLimitOffer;

    /**
     * The singleton instance of ScreenResources.
     */
    private static TimeLimitedOfferScreenResources instance;

    /**
     * Get the singleton instance of ScreenResources, create it if not exist.
     * @return the singleton instance of ScreenResources
     */
    public static TimeLimitedOfferScreenResources getInstance() {
        // Created on the first call. Creating it does not load anything; regions are filled only
        // by init.
        if(instance == null) {
            instance = new TimeLimitedOfferScreenResources();
        }
        return instance;
    }

    /**
     * Get 1 TextureAtlas file path name, which used for this Screen to load textures.
     * @return the atlas file path name
     */
    @Override
    public String getAtlasFile() {
        return screenAtlasFile;
    }

    @Override
    public List<String> getAtlasFileList() {
        // A one-element list naming the same file as getAtlasFile, so both lookups agree.
        return Arrays.asList(screenAtlasFile);
    }

    /**
     * Look up the texture regions of this Screen, if the atlas file name matches.
     * @param atlasFile the name of the TextureAtlas file, which should match the screenAtlasFile.
     * @param atlas the TextureAtlas object, which has loaded the Textures to be used in this Screen.
     */
    @Override
    public void init(String atlasFile, TextureAtlas atlas) {
        // Calls for any other atlas are ignored, so init can be run for every loaded atlas. With
        // libGDX, findRegion returns null for a missing name, so a renamed region leaves its field
        // null.
        if (atlasFile.equals(screenAtlasFile)) {
            word = atlas.findRegion("limited time offer_text");

            timeleft = atlas.findRegion("timeleft");

            title = atlas.findRegion("limited_time_offer_title");
            main = atlas.findRegion("limited time offer_d");
            buttonPurchaseNow = atlas.findRegion("purchasenow");

            buttonTimeLimitOffer = atlas.findRegion("timelimitedoffer");

        }

    }

}
