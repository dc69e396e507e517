/*
 * Builds a wooden-framed popup that lets the player ask for help on the current level by email,
 * and slides it on and off the screen. The constructor lays out every piece in group coordinates
 * around a 380 by 260 panel resting on the bottom wood strip, then wires two buttons. The email
 * button sends the current pack and level, attaching the saved screenshot when it exists, and logs
 * an Email_Share event. The close button calls hide, and show and hide move the group the same
 * distance in opposite directions.
 */
package com.lanbetor.pocketrailroad.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.libfacebook.SendEmail;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

import java.util.HashMap;
import java.util.Map;

public class AskHelp extends Group {

	private static final String TAG = AskHelp.class.getSimpleName();

	private static final float delayTime1 = 0.1f;
	private static final float delayTime2 = 0.1f;

	/**
	 * Distance moved by show and hide: half the screen height plus half the group height. With a
	 * screen 800 high and a group 300 high it is 550, so a group starting at y = 800 ends at 250,
	 * which centres it.
	 */
	private float offset;
	/**
	 * Lets show and hide ignore repeated calls, so moves never stack and push the group past its
	 * place.
	 */
	public boolean displayed = false;

	// Screen game
	private FlowGame game;

	public AskHelp(FlowGame mGame) {
		game = mGame;

		Image leftRope = new Image(SharedResources.getInstance().rope);
		leftRope.setHeight(game.getHeight());
		addActor(leftRope);
		Image rightRope = new Image(SharedResources.getInstance().rope);
		rightRope.setHeight(game.getHeight());
		addActor(rightRope);

		Image mBackgroundWoodLeft = new Image(
				SharedResources.getInstance().backgroundWoodLeft);
		// setScale scales both axes, so each side strip ends up 260 tall like the panel, with its
		// width scaled in proportion.
		mBackgroundWoodLeft.setScale(260 / mBackgroundWoodLeft.getHeight());
		addActor(mBackgroundWoodLeft);
		Image mBackgroundWoodRight = new Image(
				SharedResources.getInstance().backgroundWoodRight);
		mBackgroundWoodRight.setScale(260 / mBackgroundWoodRight.getHeight());
		addActor(mBackgroundWoodRight);
		Image mBackgroundWoodUp = new Image(
				SharedResources.getInstance().backgroundWoodUp);
		// Top and bottom strips are scaled to 440 wide and placed at x = -30, so each overhangs
		// the 380-wide panel by 30 on both sides.
		mBackgroundWoodUp.setScale(440 / mBackgroundWoodUp.getWidth());
		addActor(mBackgroundWoodUp);
		Image mWoodDown = new Image(
				SharedResources.getInstance().backgroundWoodDown);
		mWoodDown.setScale(440 / mWoodDown.getWidth());
		addActor(mWoodDown);

		float offsetY = mWoodDown.getHeight() * mWoodDown.getScaleY();
		// Ropes are centred at x = 38 and x = 342 and rise from the panel's top edge.
		leftRope.setPosition(38 - leftRope.getWidth() / 2, 260 + offsetY);
		rightRope.setPosition(342 - rightRope.getWidth() / 2, 260 + offsetY);
		// The left strip's right edge lands 5 inside the panel, and the right strip at 375
		// overlaps the panel's right edge by 5.
		mBackgroundWoodLeft.setPosition(
				-mBackgroundWoodLeft.getWidth()
						* mBackgroundWoodLeft.getScaleX() + 5, offsetY);
		mBackgroundWoodRight.setPosition(375, offsetY);
		mBackgroundWoodUp.setPosition(-30,
				260 + mWoodDown.getHeight() * mWoodDown.getScaleY() - 5);
		mWoodDown.setPosition(-30, 5);

		Image mPopup = new Image(MainScreenResources.getInstance().backgroundWood);
		mPopup.setWidth(380);
		mPopup.setHeight(260);
		mPopup.setPosition(0, offsetY);
		addActor(mPopup);
		
		setWidth(380);
		// Height ends at the top strip, so the ropes above it are not counted in offset.
		setHeight(mBackgroundWoodUp.getY() + mBackgroundWoodUp.getHeight());

		offset = (game.getHeight() + getHeight()) / 2.0f;

		Image Title = new Image(BoardScreenResources.getInstance().askHelpTitle);
		Title.setPosition((380 - Title.getWidth()) / 2, 260 + offsetY - 22);
		addActor(Title);

		Image Description = new Image(
				BoardScreenResources.getInstance().askHelpDescription);
		Description.setPosition((380 - Description.getWidth()) / 2, 160
				+ offsetY);
		addActor(Description);

		OneImageButton btnEmailShare = new OneImageButton(
				MainScreenResources.getInstance().buttonEmailShare);
		btnEmailShare
				.setPosition((380 - btnEmailShare.getWidth()) / 2, 90 + offsetY);
		addActor(btnEmailShare);
		btnEmailShare.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				FileHandle mScreenShot = Gdx.files
						.external(BoardScreenResources.screenshotFile);

				String mSubject = BoardScreenResources.askHelpEmailSubject;
				// The level ID is shown plus one, so level 0 reads as 1.
				String mMessage = String
						.format(BoardScreenResources.askHelpEmailText,
								PackScreenResources.getPack(
										game.getCurPackID()).getName(), game
										.getCurLevelID() + 1);

				// game.android_app must implement SendEmail and FlurryInterface, or these casts
				// throw ClassCastException.
				if (mScreenShot.exists()) {
					((SendEmail) game.android_app).sendEmail(null, mSubject,
							mMessage, mScreenShot.file());
				} else {
					((SendEmail) game.android_app).sendEmail(null, mSubject,
							mMessage, null);
				}

				// Logged on every tap, whether or not a screenshot was attached.
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put(EventParameters.type.toString(),
						EventTypes.FreeHelp.toString());
				((FlurryInterface) game.android_app).logEvent(
						EventKeys.Email_Share.toString(), articleParams);
			}
		});

		OneImageButton closeBtn = new OneImageButton(
				SharedResources.getInstance().buttonClose);
		// Centred on the panel's top-right corner.
		closeBtn.setPosition(380 - closeBtn.getWidth() / 2, 260 + offsetY
				- closeBtn.getHeight() / 2);
		addActor(closeBtn);
		closeBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				Gdx.app.log(TAG, "closeButton");
				hide();
			}
		});
	}

	public void show() {
		if (!displayed) {
			// Moves down over 0.1 seconds; hide moves back up by the same amount.
			addAction(Actions.moveBy(0, -offset, delayTime2, Interpolation.linear));
			displayed = true;
		}
	}

	public void hide() {
		if (displayed) {
			addAction(Actions.moveBy(0, offset, delayTime1, Interpolation.linear));
			displayed = false;
		}
	}
}
