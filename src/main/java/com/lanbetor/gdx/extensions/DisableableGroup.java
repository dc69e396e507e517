/*
 * While disabled, draws the group and all its children through the shared gray shader, then
 * returns the batch to its default shader. When enabled, or if that shader isn't loaded, it draws
 * normally.
 */
package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lanbetor.pocketrailroad.resources.Assets;

public class DisableableGroup extends Group implements Disableable{

	private boolean disabled = false;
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
			// Flushing first keeps sprites queued by earlier actors from being drawn with the gray
			// shader.
			batch.flush();
			batch.setShader(Assets.GrayImageShader);
			Assets.GrayImageShader.setUniformi("earse", 2);
		}
		
		super.draw(batch, parentAlpha);
		
		if (disabled && Assets.GrayImageShader != null){
			batch.setShader(null);
		}
		
	}
}
