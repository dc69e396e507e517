/*
 * Image that draws through the shared gray shader while disabled, then restores the batch's
 * default shader afterwards. This is the same pattern the disableable group uses.
 */
package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.lanbetor.pocketrailroad.resources.Assets;

public class DisableableImage extends Image implements Disableable{

	private boolean disabled = false;
	
	public DisableableImage(TextureRegion region) {
		super(region);
		init();
	}

	public DisableableImage(Drawable drawable) {
		super(drawable);
		init();
	}

	private void init() {

	}
	
	@Override
	public boolean isDisabled() {
		return disabled;
	}

	@Override
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (disabled && Assets.GrayImageShader != null){
			// Flushing before the switch keeps sprites queued by earlier actors on their own
			// shader.
			batch.flush();
			batch.setShader(Assets.GrayImageShader);
			// The batch has just bound this shader, so the uniform is set on the active program.
			Assets.GrayImageShader.setUniformi("earse", 2);
		}
		
		super.draw(batch, parentAlpha);
		
		if (disabled && Assets.GrayImageShader != null){
			// Passing null returns the batch to its default shader, so later actors draw
			// unaffected.
			batch.setShader(null);
		}
		
	}
}
