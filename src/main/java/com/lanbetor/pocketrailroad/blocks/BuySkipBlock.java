/*
 * A store tile offering one skip pack. It shows the pack's amount image with a PriceButton under
 * it carrying the coin cost from StoreScreenResources.getSkipCoin(index).
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.StoreScreenResources;

public class BuySkipBlock extends Group{
	private FlowGame game;
	private PriceButton priceButton;
	
	public BuySkipBlock(FlowGame game, int index){
		this.game = game;
		
		int coin = StoreScreenResources.getSkipCoin(index);
		
		Image skipAmount = new Image(BoardScreenResources.getInstance().backgroundSkipAmount.get(index));
		// The image is raised 33 units to leave room for the price button along the bottom, and
		// the height below counts that offset.
		skipAmount.setPosition(0, 33);
		this.addActor(skipAmount);
		
		this.setHeight(skipAmount.getHeight() + skipAmount.getY());
		this.setWidth(skipAmount.getWidth());
		this.setOrigin(this.getWidth() / 2, this.getHeight() / 2);
		
		// Only pack index 3 gets the extra thumb image, overhanging the top-left corner.
		if(index == 3){
			Image thumb = new Image(MainScreenResources.getInstance().imageThumb);
			thumb.setPosition(-15, this.getHeight() - 55);
			this.addActor(thumb);
		}
		
		priceButton = new PriceButton(game, coin, 0.7f, 0.7f);
		// The price button is centered horizontally on the tile's bottom edge.
		priceButton.setPosition((this.getWidth() - priceButton.getWidth()) / 2, 0);
		this.addActor(priceButton);
	}
}
