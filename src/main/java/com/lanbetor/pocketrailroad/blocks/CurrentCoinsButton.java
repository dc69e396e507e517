/*
 * A coin-balance widget: it shows the stored coin count over a coin background and can add a plus
 * icon that opens the coin purchase screen. The count is read from encrypted preferences when the
 * widget is built and again on each updateState call, so callers must call updateState after they
 * change "Coins". The plus flag also decides whether the widget reacts to taps at all.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.screens.ScreenType;

public class CurrentCoinsButton extends OneGroupButton {
	private Label curCoins;
	private FlowGame game;

	public CurrentCoinsButton(FlowGame game, boolean plusvisible) {
		this.game = game;
		Image coin = new Image(MainScreenResources.getInstance().backgroundCoin);
		addActor(coin);
		setWidth(coin.getWidth());
		setHeight(coin.getHeight());
		// A centred origin makes any scaling of the group grow from its middle, not from its
		// lower-left corner.
		setOrigin(getWidth() / 2, getHeight() / 2);
		if (plusvisible) {
			Image button = new Image(MainScreenResources.getInstance().imagePlus);
			button.setPosition(40, -5);
			addActor(button);
		}
		// The label shows the stored string as it is, and "0" when there is no "Coins" entry yet.
		curCoins = new Label(EncryptedPreferences.getInstance().getString("Coins", "0"), game.skin, "magneto36", Color.valueOf("f4ff75"));
		curCoins.setFontScale(0.8055556f);
		curCoins.setAlignment(Align.right);
		// The text ends 31 px (10 + 21) in from the right edge, using the first text's preferred
		// width; y centres it vertically and lifts it 3 px.
		curCoins.setPosition(getWidth() - curCoins.getPrefWidth() - 10 - 21,
				(getHeight() - curCoins.getHeight()) / 2 + 3);
		addActor(curCoins);
		if (plusvisible) {
			addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playButtonSound();
					CurrentCoinsButton.this.game.gotoScreen(ScreenType.MoreCoinsScreen, EventTypes.PlusCoins.toString(), -1);
				}
			});
		} else {
			// Without the plus, no listener is added, and a white tint with scale 1 makes a press
			// give no visible feedback.
			setClickColor(Color.WHITE);
			setClickScale(1.0f);
		}
	}

	public void updateState() {
		curCoins.setText(EncryptedPreferences.getInstance().getString("Coins", "0"));
	}

}
