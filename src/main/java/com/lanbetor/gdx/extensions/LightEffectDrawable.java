package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lanbetor.pocketrailroad.resources.Assets;

/**
 * Light effect drawable that flashes once, then waits a random pause before flashing again.
 *
 */
public class LightEffectDrawable extends TextureRegionDrawable {

	/**
	 * Shader phase value. It rises by 0.02 per draw and, once it passes 1, restarts at a negative
	 * value, which gives the pause between flashes.
	 */
	private float time = -1;
	
	public LightEffectDrawable() {
		init();
	}
	
	public LightEffectDrawable(TextureRegion region) {
		super(region);
		init();
	}

	public LightEffectDrawable(TextureRegionDrawable drawable) {
		super(drawable);
		init();
	}

	private void init() {

	}
	
	
	@Override
	public void draw(Batch batch, float x, float y, float width,
			float height) {
		// Advances once per draw call rather than by elapsed time, so flash speed follows the
		// frame rate. Going from -1 to above 1 takes about 100 draws.
		time+= 0.02f;
		if (time > 1){
			// MathUtils.random(2) returns 0, 1 or 2, so the phase restarts at -2, -3 or -4. From
			// -3 it needs about 200 draws to pass 1 again.
			time = -2 - (MathUtils.random(2)); 
		}
		
		if (Assets.FlashEffectShader != null){
			batch.flush();
			batch.setShader(Assets.FlashEffectShader);
			Assets.FlashEffectShader.setUniformf("b", time);
		}
		
		super.draw(batch, x, y, width, height);
		
		if (Assets.FlashEffectShader != null){
			batch.setShader(null);
		}
	}

}
