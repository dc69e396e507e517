/*
 * Declares the contract for atlas-backed resource holders: setup from a loaded TextureAtlas, and
 * the atlas file names to load.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.List;

public abstract class BaseResources {
    
    public abstract void init(String atlasFile, TextureAtlas atlas);
    public abstract String getAtlasFile();
    public abstract List<String> getAtlasFileList();
    
    
}
