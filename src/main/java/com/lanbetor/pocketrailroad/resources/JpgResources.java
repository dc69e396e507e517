/*
 * Holds the two large background regions of the jpg atlas in one lazily created shared instance.
 * init fills them only when passed this atlas's file name, and both atlas getters report that name
 * as the single atlas.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Arrays;
import java.util.List;

public class JpgResources extends BaseResources {
    private static final String screenAtlasFile = "res/jpg.atlas";
    public TextureRegion background;//main_bg
    public TextureRegion backgroundGrass;//bg_grass


    private static JpgResources instance;
    public static JpgResources getInstance() {
        if (instance == null) {
            instance = new JpgResources();
        }
        return instance;
    }

    @Override
    public List<String> getAtlasFileList() {
        return Arrays.asList(screenAtlasFile);
    }

    @Override
    public String getAtlasFile() {
        return screenAtlasFile;
    }

    @Override
    public void init(String atlasFile, TextureAtlas atlas) {
        // Other atlas names are ignored, which leaves both fields as they were.
        if (atlasFile.equals(screenAtlasFile)) {
            background = atlas.findRegion("main_bg");
            backgroundGrass = atlas.findRegion("bg_grass");
        }
    }
}
