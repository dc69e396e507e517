/*
 * Holds one animation as parallel arrays of frame, offset and flip, fixed in length at
 * construction. setKeyFrame fills the slots, generateAnimation sets the timing, and
 * getKeyFrameIndex maps progress from 0 to 1 onto a slot.
 */
package com.lanbetor.pocketrailroad.animation;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class GridAnimation {

	private GridAnimationType type;
	private TextureRegion[] keyFrames;
	private Vector2[] offsets;
	private boolean[] flip;

	private float animationDuration;
	private float frameDuration;

	@Override
	public String toString() {
		String res = "" + type;
		for (int i = 0; i < offsets.length; i++) {
			res += " " + offsets[i];
		}
		return res;
	}

	public GridAnimation(GridAnimationType type, int size) {
		this.type = type;
		this.keyFrames = new TextureRegion[size];
		this.offsets = new Vector2[size];
		this.flip = new boolean[size];
	}

	public void setKeyFrame(int i, TextureRegion frame, float dx1, float dy1, boolean flip) {
		keyFrames[i] = frame;
		offsets[i] = new Vector2(dx1, dy1);
		this.flip[i] = flip;
	}

	public void generateAnimation(float frameDuration) {

		this.frameDuration = frameDuration;
		this.animationDuration = keyFrames.length * frameDuration;
	}

	public int getKeyFrameIndex(float percent) {
		int i;
		// A single frame needs no timing, so this branch works even before generateAnimation has
		// run.
		if (keyFrames.length == 1) {
			i = 0;
		}
		else {
			// This reduces to length × percent: with 4 frames, 0.6 gives 2, and 1.0 gives 4, which
			// is clamped to 3.
			int frameNumber = (int) (animationDuration * percent / frameDuration);
			i = Math.max(0, Math.min(keyFrames.length - 1, frameNumber));
		}
		return i;
	}

	public TextureRegion getKeyFrame(int frameNumber) {
		return keyFrames[frameNumber];
	}

	public boolean getFlip(int frameNumber) {
		return flip[frameNumber];
	}

	public Vector2 getOffset(int frameNumber) {
		return offsets[frameNumber];
	}
}
