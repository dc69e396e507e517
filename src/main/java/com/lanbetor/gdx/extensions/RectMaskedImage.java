/*
 * Image that can clip its drawing to a rectangle using the scissor stack. setMask stores the
 * rectangle and turns clipping on. Draw converts the rectangle to screen coordinates with the
 * camera and the batch transform, then draws only inside that area. Without a mask it draws as a
 * plain Image.
 */
package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class RectMaskedImage extends Image {

	/**
	 * Scratch rectangle shared by every instance. Each masked draw overwrites it and uses it only
	 * until popScissors.
	 */
	private static final Rectangle scissor = new Rectangle();
	private Rectangle clipRectangle;

	private Camera camera;


	private boolean masked = false;
	public RectMaskedImage(Camera camera){
		init(camera);
	}

	public RectMaskedImage(Drawable drawable, Camera camera){
		super(drawable);
		init(camera);
	}
	
	public RectMaskedImage(TextureRegion region, Camera camera) {
		this(new TextureRegionDrawable(region), camera);
	}

	private void init(Camera camera){
		this.camera = camera;
	}

	public void setMask(float x, float y, float width, float height){
		// A width or height of 1 or less turns masking off instead of clipping. For example,
		// setMask(0, 0, 1, 50) leaves the whole image visible.
		if (width <= 1 || height <= 1){
			masked = false;
			clipRectangle = null;			
		}else{
			masked = true;
			// The rectangle is in the batch's coordinate space, not relative to the image's
			// position.
			clipRectangle = new Rectangle(x,y,width,height);
		}
	}

	public Rectangle getClipRectangle() {
		return clipRectangle;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public void setMasked(boolean masked) {
		this.masked = masked;
		// Disabling also drops the rectangle, so enabling masking again needs a fresh setMask
		// call.
		if (!masked){
			clipRectangle = null;			
		}
	}
	
	public boolean isMasked() {
		return masked;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (masked){
			// Flush so sprites queued before this image are not clipped.
			batch.flush();
			ScissorStack.calculateScissors(camera, batch.getTransformMatrix(), clipRectangle, scissor);
			// pushScissors returns false for a zero-size area. Nothing of the image shows then.
			if (ScissorStack.pushScissors(scissor)){
				super.draw(batch, parentAlpha);
				// Flush while the scissor is still active so this image's queued sprites are
				// clipped before the area is removed.
				batch.flush();
				ScissorStack.popScissors();
			}
		}else{
			super.draw(batch, parentAlpha);
		}
	}
}
