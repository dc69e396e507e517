/*
 * Makes an Image act as a button. The nested ChangeOnClick listener converts a completed click
 * into a pooled ChangeEvent fired from the actor, and OneGroupButton reuses it. draw applies the
 * press look only while that listener reports a press. A pressed draw saves the scale and colour,
 * changes them, draws, and puts them back, so the actor's own state never changes between frames.
 */
package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;

/**
 * Image used as a button. A click fires a ChangeEvent. While pressed, the image is drawn darker
 * and slightly smaller about its origin; the origin is left where the caller put it.
 */
public class OneImageButton extends Image {

	private static final Color CLICK_COLOR = new Color(0.7f, 0.7f, 0.7f, 1);
	private static final float CLICK_SCALE = 0.9f;

	private final Color savedColor = new Color();
	private final ClickListener clickListener = new ChangeOnClick();

	/**
	 * Fires a ChangeEvent from the clicked actor. It is a ClickListener, not a ChangeListener:
	 * callers remove every ChangeListener, and a scroll pane's cancelTouchFocus ends the press
	 * without a click.
	 */
	static class ChangeOnClick extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// Taken from the pool and returned after fire, which runs all listeners first, so a
			// click allocates no event.
			ChangeEvent changeEvent = Pools.obtain(ChangeEvent.class);
			// getListenerActor is the actor this listener is attached to, so the event starts at
			// the button even when a child was hit.
			event.getListenerActor().fire(changeEvent);
			Pools.free(changeEvent);
		}
	}

	public OneImageButton(TextureRegion region) {
		super(region);
		addListener(clickListener);
	}

	public OneImageButton(Drawable drawable) {
		super(drawable);
		addListener(clickListener);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!clickListener.isPressed()) {
			super.draw(batch, parentAlpha);
			return;
		}
		// The press effect exists only while drawing, so a scale or colour set by the caller or
		// by an action is never overwritten.
		float scaleX = getScaleX(), scaleY = getScaleY();
		// Copied into a reused field, so a pressed frame allocates nothing.
		savedColor.set(getColor());
		setScale(scaleX * CLICK_SCALE, scaleY * CLICK_SCALE);
		// Per-channel multiply: a white image draws at 0.7 grey.
		getColor().mul(CLICK_COLOR);
		super.draw(batch, parentAlpha);
		// Scale and colour are restored right after drawing, so actions and later frames see the
		// caller's values.
		setScale(scaleX, scaleY);
		getColor().set(savedColor);
	}
}
