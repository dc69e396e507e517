/*
 * Loads the loading-screen regions from a single atlas into a lazily created shared instance, and
 * supplies a random tip line for that screen.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Arrays;
import java.util.List;

public class LoadingScreenResources extends BaseResources {
    private static final String screenAtlasFile = "res/loading.atlas";
    public TextureRegion loadingProgressBackground;//loading_bg
    public NinePatch loadingProgressIndicator;//loading_fg

    public TextureRegion train;//train
    private static LoadingScreenResources instance;
    public static LoadingScreenResources getInstance() {
        if (instance == null) {
            instance = new LoadingScreenResources();
        }
        return instance;
    }

    @Override
    public void init(String atlasFile, TextureAtlas atlas) {
        if (atlasFile.equals(screenAtlasFile)) {
            loadingProgressBackground = atlas.findRegion("loading_bg");
            // Built as a nine-patch rather than a plain region, so it can be drawn at any size
            // while its borders keep their size.
            loadingProgressIndicator = atlas.createPatch("loading_fg");

            train = atlas.findRegion("train");
        }
    }

    @Override
    public String getAtlasFile() {
        return screenAtlasFile;
    }

    @Override
    public List<String> getAtlasFileList() {
        return Arrays.asList(screenAtlasFile);
    }

    private static final String[] tips = new String[] {
            "Play the game everyday to earn free coins!",
            "Complete achievements to earn free coins!",
            "Claim achievements reward in main menu!",
            "Powerful boosters are on sale in the shop!",
            "Connect to Facebook to compete with your friends!",
    };

    /**
     * Math.random lies in [0, 1), so the product lies in [0, 5) and truncates to 0..4. With 0.93,
     * 0.93 * 5 = 4.65 gives index 4, the last tip. The min keeps the index inside the array if the
     * product ever reaches the length.
     */
    public static String getRandomTips() {
        int index = (int) (Math.random() * tips.length);
        index = Math.min(index, tips.length - 1);
        return tips[index];
    }
}
