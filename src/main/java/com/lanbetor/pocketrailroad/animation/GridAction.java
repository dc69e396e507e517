package com.lanbetor.pocketrailroad.animation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;

public class GridAction extends TemporalAction {
	private final static String TAG = GridAction.class.getSimpleName();

	/**
	 * The base x/y of the image of the Actor
	 */
	private float baseX, baseY;

	/**
	 * The animation that is bound to this action.
	 */
	private GridAnimation animation;

	public GridAction() {
		init();
	}

	public GridAction(float duration, Interpolation interpolation) {
		super(duration, interpolation);
		init();
	}

	public GridAction(float duration) {
		super(duration);
		init();
	}

	private void init() {
		// BoardScreenResources must already hold at least one train animation set before any
		// GridAction is built.
		DFAnimation trainAnimation = BoardScreenResources.getInstance().trainAnimations.get(0);
		setAnimation(trainAnimation.getAnimation(GridAnimationType.RIGHT_RIGHT));
	}

	/**
	 * Set the animation to use
	 * 
	 * @param animation
	 *            the animation which covers the Actor's image
	 */
	public void setAnimation(GridAnimation animation) {
		this.animation = animation;
	}

	/**
	 * Set the base x/y for the Actor's image in world coordinates (as opposed to local coordinates)
	 */
	public void setBase(float x, float y) {
		baseX = x;
		baseY = y;
	}

	@Override
	protected void update(float percent) {
		// you can only act on the Image class
		if (actor instanceof Image && animation != null) {
			// which frame?
			int frameNumber = animation.getKeyFrameIndex(percent);

			// initial
			((Image) actor).setDrawable(new TextureRegionDrawable(animation.getKeyFrame(frameNumber)));
			// Size is refreshed from the new frame so the origin and centring below use the
			// current frame's dimensions.
			actor.setWidth(((Image) actor).getPrefWidth());
			actor.setHeight(((Image) actor).getPrefHeight());
			actor.setOriginX(actor.getWidth() / 2);

			if (animation.getFlip(frameNumber)) {
				// Only the sign of scaleX changes, so any existing scale magnitude is kept.
				actor.setScaleX(-Math.abs(actor.getScaleX()));
			}
			else {
				actor.setScaleX(Math.abs(actor.getScaleX()));
			}

			// not scale depends, just take y scale
			float scale = actor.getScaleY();

			Vector2 offset = animation.getOffset(frameNumber);

			// translate the coordinates to be relative to the base x/y of the actor's image. This makes sure that the
			// image does not jump around
			actor.setPosition(baseX + (offset.x) * scale - actor.getOriginX(), baseY + (offset.y) * scale - (actor.getHeight() * scale / 2));

		}
		else {
			// This logs on every update while the actor is not an Image or no animation is set.
			Gdx.app.log(TAG, "action on wrong instance");
		}
	}
}
