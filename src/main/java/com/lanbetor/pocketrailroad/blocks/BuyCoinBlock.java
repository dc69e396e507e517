/*
 * A store tile button for one coin pack. Its coin amount comes from MoreCoinsScreenResources by
 * pack index. A tap plays a sound and asks the Android app object, cast to DoodlePublic, to
 * purchase the SKU with the same index. As a DoodlePublicCallback, onPurchaseSuccess plays the
 * coin sound, shows a fling of the purchased coins over the tile and tells the screen to refresh.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.doodlemobile.gamecenter.DoodlePublic;
import com.doodlemobile.gamecenter.DoodlePublicCallback;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.popup.FlingCoinHintSkip;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.MoreCoinsScreenResources;
import com.lanbetor.pocketrailroad.screens.MoreCoinsScreen;

public class BuyCoinBlock extends OneGroupButton implements DoodlePublicCallback{
	private FlowGame game;
	private MoreCoinsScreen screen;
	private int index = 0;
	
	public BuyCoinBlock(final FlowGame game, int index, MoreCoinsScreen screen){
		this.game = game;
		this.screen = screen;
		this.index = index;
		int coin = MoreCoinsScreenResources.getCoin(index);
		
		setClickScale(0.95f, 0.8f);
		
		Image background = new Image(MainScreenResources.getInstance().iconMoreCoins.get(index));
		addActor(background);
		
		this.setWidth(background.getWidth());
		this.setHeight(background.getHeight());
		// The origin is set to the center so the click scaling shrinks the tile around its middle.
		this.setOrigin(getWidth() / 2, getHeight() / 2);
		
		Label coinLabel = new Label(coin + "  COINS", game.skin, "heavy25", Color.valueOf("fff387"));
		// The coin label is right-aligned 20 units from the tile's right edge, at y = 136.
		coinLabel.setPosition(getWidth() - coinLabel.getWidth() - 20, 136);
		addActor(coinLabel);
		
		this.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				((DoodlePublic)(BuyCoinBlock.this.game.android_app)).purchaseSKU(BuyCoinBlock.this.index);
			}
		});
	}

	@Override
	public void onPurchaseSuccess(int index, boolean adFree) {
		AudioResources.getInstance().playCoinsSound();
		
		//coins fling
		FlingCoinHintSkip flingCoin = new FlingCoinHintSkip(0, MoreCoinsScreenResources.getCoin(index));
		// The fling is centered horizontally, 20 units above the tile's bottom.
		flingCoin.setPosition((this.getWidth() - flingCoin.getWidth()) / 2, 20);
		this.addActor(flingCoin);
		
		screen.updateState();
	}
}
