/*
 * Builds the coin shop inside a wooden frame sized to the game width. It holds the player's coin
 * counter, a title, a close button and one purchase block per coin offer. The offers are laid out
 * in a top row of three and a bottom row for the rest. The source string records what opened the
 * screen. On show, the counter is refreshed and an open event tagged with the source is logged.
 * Purchase results go to the block at the matching index.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.doodlemobile.gamecenter.DoodlePublicCallback;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.blocks.BuyCoinBlock;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.MoreCoinsScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

import java.util.HashMap;
import java.util.Map;

public class MoreCoinsScreen extends BaseScreen{
	private static final String TAG = MoreCoinsScreen.class.getSimpleName();
	private Group blocks;
	private CurrentCoinsButton curCoins;
	
	/**
	 * A null source is reported by getSource as EventTypes.Null.
	 */
	private String source = null;
	
	public MoreCoinsScreen(FlowGame game, String source) {
		super(game);
		
		blocks = new Group();
		this.source = source;
		init();
	}
	
	public String getSource(){
		return source == null ? EventTypes.Null.toString() : source;
	}
	
	public void setSource(String source){
		this.source = source;
	}

	@Override
	public void init() {
		Image background = new Image(SharedResources.getInstance().background);
		background.setWidth(game.getWidth());
		background.setHeight(game.getHeight());
		stage.addActor(background);
		
		//backgrounds
		Image backgroundWoodLeft = new Image(SharedResources.getInstance().backgroundWoodLeft);
		backgroundWoodLeft.setHeight(479);
		stage.addActor(backgroundWoodLeft);
		
		Image backgroundWoodRight = new Image(SharedResources.getInstance().backgroundWoodRight);
		backgroundWoodRight.setHeight(479);
		stage.addActor(backgroundWoodRight);
		
		// xOffset is the wider of the two side pieces, and midWidth is the gap between them plus
		// 10. For example, game width 800 with 60-wide sides gives 690.
		float xOffset = Math.max(backgroundWoodLeft.getWidth(), backgroundWoodRight.getWidth());
		float midWidth = game.getWidth() - 2*xOffset + 10;
		
		Image backgroundWoodUp = new Image(SharedResources.getInstance().backgroundWoodUp);
		backgroundWoodUp.setWidth(midWidth + 60);
		stage.addActor(backgroundWoodUp);
		
		Image backgroundWoodDown = new Image(SharedResources.getInstance().backgroundWoodDown);
		backgroundWoodDown.setWidth(midWidth + 60);
		stage.addActor(backgroundWoodDown);
		
		//set position
		backgroundWoodLeft.setPosition(xOffset - backgroundWoodLeft.getWidth(), -8);
		backgroundWoodRight.setPosition(game.getWidth() - xOffset, -8);
		backgroundWoodUp.setPosition(xOffset - 30, 415);
		backgroundWoodDown.setPosition(xOffset - 30, 30 - backgroundWoodDown.getHeight());
		
		Image leaf1 = new Image(SharedResources.getInstance().leaf1);
		stage.addActor(leaf1);
		
		Image leaf2 = new Image(SharedResources.getInstance().leaf2);
		stage.addActor(leaf2);
		
		Image leaf3 = new Image(SharedResources.getInstance().leaf3);
		stage.addActor(leaf3);
		
		Image leaf4 = new Image(SharedResources.getInstance().leaf4);
		stage.addActor(leaf4);
		
		Image backgroundWood = new Image(MainScreenResources.getInstance().backgroundWood);
		backgroundWood.setWidth(midWidth);
		backgroundWood.setHeight(395);
		backgroundWood.setPosition(xOffset - 5, 25);
		stage.addActor(backgroundWood);
		
		curCoins = new CurrentCoinsButton(game, false);
		curCoins.setPosition(3, game.getHeight() - 3 - curCoins.getHeight());
		stage.addActor(curCoins);
		
		Image title = new Image(DailyBonusScreenResources.getInstance().moreCoinsTitle);
		// The title is centred unless that would overlap the coin counter, in which case it starts
		// 5 px right of the counter.
		title.setPosition(Math.max((game.getWidth() - title.getWidth())/2, curCoins.getX() + curCoins.getWidth() + 5), 
				game.getHeight() - title.getHeight());
		stage.addActor(title);
		
		OneImageButton close = new OneImageButton(SharedResources.getInstance().buttonClose);
		// Centred on the top-right corner of the inner board, which is 395 high, nudged 15 right
		// and 5 up.
		close.setPosition(backgroundWood.getX() + midWidth - close.getWidth() / 2 + 15, 
				backgroundWood.getY() + 395 - close.getHeight() / 2 + 5);
		stage.addActor(close);
		
		close.addListener(new ChangeListener(){

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				
				Gdx.app.log(TAG, "backButton");
				game.backLastScreen();
			}
			
		});
		
		leaf1.setPosition(backgroundWood.getX() - 35, backgroundWood.getY() + 395 - 40);
		leaf2.setPosition(backgroundWood.getX() - leaf2.getWidth() + 5, backgroundWood.getY() + 263.33334f);
		leaf3.setPosition(backgroundWood.getX() + midWidth - leaf3.getWidth() - 10, backgroundWood.getY() + 395 - 30);
		leaf4.setPosition(backgroundWood.getX() + midWidth - 10, close.getY() - leaf4.getHeight() + 10);
		
		// Blocks 0 to 2 go in the top row at +190 and later blocks in the bottom row at +10.
		// Column c's centre lies (midWidth-14)*(2c+1)/6 past the 7 px inset, and each block's
		// right edge sits 108 beyond that. With midWidth 690, column 0's centre is 676/6, about
		// 112.7.
		for(int i = 0; i < MoreCoinsScreenResources.getCoinsSize(); i ++){
			BuyCoinBlock buyCoinBlock = new BuyCoinBlock(game, i, this);
			if(i < 3){
				buyCoinBlock.setPosition(
						backgroundWood.getX() + 7 + (midWidth - 14)*(i*2+1)/6 + 108 - buyCoinBlock.getWidth(), 
						backgroundWood.getY() + 190);
			}
			else{
				buyCoinBlock.setPosition(
						backgroundWood.getX() + 7 + (midWidth - 14)*(i*2+1 - 6)/6 + 108 - buyCoinBlock.getWidth(), 
						backgroundWood.getY() + 10);
			}
			// Blocks are added in index order to a group holding nothing else, so child i is offer
			// i; onPurchaseSuccess relies on this.
			blocks.addActor(buyCoinBlock);
		}
		
		stage.addActor(blocks);
		
		// The base init runs only after every actor is on the stage.
		super.init();
	}

	@Override
	public void show() {
		// The coin count is refreshed before the base show makes the screen visible.
		updateState();
		
		super.show();
		
		// Logs Coins_Open with the opening source under the type parameter, through the platform
		// object cast to FlurryInterface.
		Map<String, String> map = new HashMap<String, String> ();
		map.put(EventParameters.type.toString(), getSource());
		((FlurryInterface) game.android_app).logEvent(EventKeys.Coins_Open.toString(), map);
	}

	/**
	 * Forwards the result to the block at index, which must be a valid offer index and a
	 * DoodlePublicCallback.
	 */
	@Override
	public void onPurchaseSuccess(int index, boolean adFree) {
		((DoodlePublicCallback)blocks.getChildren().get(index)).onPurchaseSuccess(index, adFree);
	}
	
	public void updateState(){
		curCoins.updateState();
	}

}
