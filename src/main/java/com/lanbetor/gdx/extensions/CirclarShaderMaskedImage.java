/*
 * Draws an image through a shared circular-mask shader when masking is on. It passes the shader a
 * centre and two radii computed from the actor's current position, size and scale. Otherwise, or
 * if the shader isn't loaded, it draws as a plain Image.
 */
package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanbetor.pocketrailroad.resources.Assets;

public class CirclarShaderMaskedImage extends Image {
	private float rInner,rOuter;
	private float[] pars;
	private boolean masked = false;
	public CirclarShaderMaskedImage(){
		
	}
	public CirclarShaderMaskedImage(TextureRegion region) {
		super(region);
	}
	/**
	 * Turns masking on and allocates the four-float buffer that draw fills. Draw relies on this
	 * buffer whenever masked is true, so call this before enabling masking.
	 */
	public void setShader(float rInner, float rOuter){
		masked = true;
		this.rInner = rInner;
		this.rOuter = rOuter;
		pars = new float[4];
	}
	
	public boolean isMasked() {
		return masked;
	}
	public void setMasked(boolean masked) {
		this.masked = masked;
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (masked && Assets.CirclarShader != null){
			// Flushing first keeps sprites queued before this image on their own shader.
			batch.flush();
			batch.setShader(Assets.CirclarShader);
			float width = getWidth()*getScaleX();
			float height = getHeight()*getScaleY();
			pars[0] = getX() + width/2;
			pars[1] = getY() + height/2;
			// Both radii scale with the drawn width, not the height. For example, x 10, y 20,
			// width 100, scale 1, rInner 0.3 and rOuter 0.5 give centre (60, 70) and radii 30 and
			// 50.
			pars[2] = rInner * width;
			pars[3] = rOuter * width;
			Assets.CirclarShader.setUniform4fv("restriction", pars, 0, 4);
		}			
		super.draw(batch, parentAlpha);
		
		if (masked && Assets.CirclarShader != null){
			batch.setShader(null);
		}			
	}
}
