/*
 * Makes a whole group act as one button. The shared ChangeOnClick listener turns a click into a
 * ChangeEvent, and draw applies the press look only during the frame it draws. While pressed, draw
 * multiplies the group's scale and walks the tree, tinting every non-group descendant and
 * recording its colour. It then draws, restores the colours and then the scale, so nothing carries
 * over into the next frame. The tinted and savedColors lists are scratch state shared by draw and
 * tint, and they are empty between draws.
 */
package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Group used as a button. A click fires a ChangeEvent, which bubbles to the parents. While
 * pressed, the children are tinted with the click colour and the group is scaled about its origin
 * by the click scale. Color.WHITE and a scale of 1 turn the effect off.
 */
public class OneGroupButton extends Group {

	private static final Color DEFAULT_CLICK_COLOR = new Color(0.7f, 0.7f, 0.7f, 1);
	private static final float DEFAULT_CLICK_SCALE = 0.9f;

	private final Color clickColor = new Color(DEFAULT_CLICK_COLOR);
	/**
	 * Factors that multiply the current scale during a pressed draw; a group at scale 1 draws at
	 * 0.9.
	 */
	private float clickScaleX = DEFAULT_CLICK_SCALE, clickScaleY = DEFAULT_CLICK_SCALE;

	/**
	 * Parallel to savedColors: actor i's original r, g, b and a sit at indices 4i to 4i + 3.
	 */
	private final Array<Actor> tinted = new Array<Actor>();
	private final FloatArray savedColors = new FloatArray();
	/**
	 * Reuses OneImageButton's listener so both buttons fire ChangeEvents the same way; its
	 * isPressed decides whether draw applies the effect.
	 */
	private final ClickListener clickListener = new OneImageButton.ChangeOnClick();

	public OneGroupButton() {
		addListener(clickListener);
	}

	public void setClickScale(float scale) {
		setClickScale(scale, scale);
	}

	public void setClickScale(float scaleX, float scaleY) {
		clickScaleX = scaleX;
		clickScaleY = scaleY;
	}

	public void setClickColor(Color color) {
		clickColor.set(color);
	}

	public void resetClickScale() {
		setClickScale(DEFAULT_CLICK_SCALE);
	}

	public void resetClickColor() {
		clickColor.set(DEFAULT_CLICK_COLOR);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!clickListener.isPressed()) {
			super.draw(batch, parentAlpha);
			return;
		}
		// The press effect exists only while drawing, so a scale set by the caller or by an
		// action (the store card flip) is never overwritten.
		float scaleX = getScaleX(), scaleY = getScaleY();
		setScale(scaleX * clickScaleX, scaleY * clickScaleY);
		// With a white click colour the tree walk is skipped, since multiplying by white would
		// change nothing.
		if (!clickColor.equals(Color.WHITE)) {
			tint(this);
		}
		super.draw(batch, parentAlpha);
		// Restores each colour from its four saved floats, matching index i in tinted with index
		// 4i in savedColors.
		for (int i = 0; i < tinted.size; i++) {
			tinted.get(i).getColor().set(savedColors.get(i * 4), savedColors.get(i * 4 + 1),
					savedColors.get(i * 4 + 2), savedColors.get(i * 4 + 3));
		}
		// Cleared so the next pressed frame records fresh colours instead of restoring ones from
		// an earlier frame.
		tinted.clear();
		savedColors.clear();
		// The scale is put back last, so the next frame starts from the caller's scale again.
		setScale(scaleX, scaleY);
	}

	/**
	 * Tints every actor below the group. Each Image or Label sets the batch colour from its own
	 * colour, so the tint must go on them; groups pass only their alpha on and are not tinted.
	 */
	private void tint(Group group) {
		for (int i = 0; i < group.getChildren().size; i++) {
			Actor child = group.getChildren().get(i);
			// Recurses into nested groups so that an image or label inside a child group is still
			// tinted.
			if (child instanceof Group) {
				tint((Group) child);
			} else {
				Color color = child.getColor();
				tinted.add(child);
				savedColors.add(color.r, color.g, color.b, color.a);
				// Multiplies each channel; with the default click colour, a white image becomes
				// 0.7 grey and its alpha is unchanged.
				color.mul(clickColor);
			}
		}
	}
}
