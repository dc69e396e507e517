/*
 * Lists the packs the player has not unlocked as a horizontally paged strip inside a wooden frame,
 * with the coin counter, a title and a close button. Left and right arrows each step one page.
 * Each arrow is visible only when a page exists in its direction, and this is rechecked on show
 * and whenever the pane calls scrolledToPage. scrollToPage lets a caller bring a page into view
 * and then run an action. updateState refreshes the counter and every pack block.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Timer;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.ItemScrollPane;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.gdx.extensions.PagedScrollPaneCallback;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.blocks.MorePackBlock;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

public class MorePacksScreen extends BaseScreen implements PagedScrollPaneCallback{
	private static final String TAG = MorePacksScreen.class.getSimpleName();
	private ItemScrollPane scrollPane;
	
	private OneImageButton leftScrollArrow;
	private OneImageButton rightScrollArrow;
	
	private CurrentCoinsButton curCoins;
	
	public MorePacksScreen(FlowGame game) {
		super(game);
		
		init();
	}

	@Override
	public void init() {
		Image background = new Image(SharedResources.getInstance().background);
		background.setWidth(game.getWidth());
		background.setHeight(game.getHeight());
		stage.addActor(background);
		
		Image backgroundLand = new Image(SharedResources.getInstance().backgroundLand);
		backgroundLand.setWidth(game.getWidth());
		stage.addActor(backgroundLand);
		
		//backgrounds
		Image backgroundWoodLeft = new Image(SharedResources.getInstance().backgroundWoodLeft);
		backgroundWoodLeft.setHeight(484);
		stage.addActor(backgroundWoodLeft);
		
		Image backgroundWoodRight = new Image(SharedResources.getInstance().backgroundWoodRight);
		backgroundWoodRight.setHeight(484);
		stage.addActor(backgroundWoodRight);
		
		// The frame metrics are computed as on the coin screen: xOffset is the wider side piece,
		// and midWidth is the gap between the sides plus 10.
		float xOffset = Math.max(backgroundWoodLeft.getWidth(), backgroundWoodRight.getWidth());
		float midWidth = game.getWidth() - 2*xOffset + 10;
		
		Image backgroundWoodUp = new Image(SharedResources.getInstance().backgroundWoodUp);
		backgroundWoodUp.setWidth(midWidth + 60);
		stage.addActor(backgroundWoodUp);
		
		Image backgroundWoodDown = new Image(SharedResources.getInstance().backgroundWoodDown);
		backgroundWoodDown.setWidth(midWidth + 60);
		stage.addActor(backgroundWoodDown);
		
		//set position
		backgroundWoodLeft.setPosition(xOffset - backgroundWoodLeft.getWidth(), -15);
		backgroundWoodRight.setPosition(game.getWidth() - xOffset, -15);
		backgroundWoodUp.setPosition(xOffset - 30, 413);
		backgroundWoodDown.setPosition(xOffset - 30, 23 - backgroundWoodDown.getHeight());
		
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
		backgroundWood.setHeight(400);
		backgroundWood.setPosition(xOffset - 5, 18);
		stage.addActor(backgroundWood);
		
		//two arrows for left and right scroll control
		leftScrollArrow = new OneImageButton(SharedResources.getInstance().imageScrollArrow);
		leftScrollArrow.setPosition(backgroundWood.getX() - 3 - leftScrollArrow.getWidth(), 
				backgroundWood.getY() + (backgroundWood.getHeight() - leftScrollArrow.getHeight()) / 2);
		stage.addActor(leftScrollArrow);
		
		rightScrollArrow = new OneImageButton(SharedResources.getInstance().imageScrollArrow);
		rightScrollArrow.setPosition(backgroundWood.getX() + 3 + backgroundWood.getWidth(), 
				backgroundWood.getY() + (backgroundWood.getHeight() - rightScrollArrow.getHeight()) / 2);
		// One arrow image serves both sides; rotating it 180 degrees about its centre flips it to
		// point right without moving it.
		rightScrollArrow.setOrigin(rightScrollArrow.getWidth() / 2, rightScrollArrow.getHeight() / 2);
		rightScrollArrow.setRotation(180);
		stage.addActor(rightScrollArrow);
		
		leftScrollArrow.addListener(new ChangeListener(){

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				
				if(scrollPane.hasPrePage())
					scrollPane.scrollToPrePage();
			}
			
		});
		
		rightScrollArrow.addListener(new ChangeListener(){

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				
				if(scrollPane.hasNextPage())
					scrollPane.scrollToNextPage();
			}
			
		});
		
		curCoins = new CurrentCoinsButton(game, true);
		curCoins.setPosition(3, game.getHeight() - 3 - curCoins.getHeight());
		stage.addActor(curCoins);
		
		Image title = new Image(PackScreenResources.getInstance().morePacksTitle);
		title.setPosition(Math.max((game.getWidth() - title.getWidth())/2, curCoins.getX() + curCoins.getWidth() + 5), 
				game.getHeight() - title.getHeight());
		stage.addActor(title);
		
		Group group = new Group();
		
		scrollPane = new ItemScrollPane(group, this);
		scrollPane.setHeight(370);
		scrollPane.setWidth(midWidth - 10);
		scrollPane.setPosition((game.getWidth() - scrollPane.getWidth())/2, 30);
		scrollPane.setFlingTime(0.1f);
		scrollPane.setPageOffsetX(20);
		// Horizontal scrolling only; vertical scrolling is disabled.
		scrollPane.setScrollingDisabled(false, true);
		
		// Pack indices already unlocked, parsed from the saved UnlockedPack string, with
		// PackScreenResources.unlockedPacks as the default.
		int[] unlocked = MyUtils.StringtoInt(EncryptedPreferences.getInstance().getString("UnlockedPack", PackScreenResources.unlockedPacks));
		// One slot per locked pack plus slot 0. The length is the pack count, less one unless
		// TimeLimitOffer is set, less the unlocked count, plus one. With 10 packs, no offer and 5
		// unlocked, that gives 5 slots.
		int[] locked = new int[PackScreenResources.getPacksSize() - 
		                       (EncryptedPreferences.getInstance().getBoolean("TimeLimitOffer", false) ? 0 : 1)
		                       - unlocked.length + 1];
		// Slot 0 holds -1 rather than a pack index, so the first block is built with -1.
		locked[0] = -1;
		int ind = 1;
		// Scans indices 5 through packsSize-2 and stores each one not unlocked, filling from slot
		// 1 upward. The length above must equal one more than the count found here: spare slots
		// keep 0, and an extra index would throw ArrayIndexOutOfBoundsException.
		for(int i = 5; i < PackScreenResources.getPacksSize() - 1; i ++){
			if(!MyUtils.arrayContains(unlocked, i)){
				locked[ind ++] = i;
			}
		}
		
		for(int i = 0; i < locked.length; i ++){
			MorePackBlock block = new MorePackBlock(game, locked[i], i, this);
			
			// The first block's width plus the 20 px page offset becomes the stride for every
			// block, so the blocks are taken to be equally wide.
			if(i == 0)
				scrollPane.setPageItemWidth(block.getWidth() + scrollPane.getPageOffsetX());
			
			group.addActor(block);
			// Block i starts at offset + i*stride. A 200-wide block gives a stride of 220, so
			// block 2 sits at x 460.
			block.setPosition(scrollPane.getPageOffsetX() + i*scrollPane.getPageItemWidth(), 15);
		}
		
		// The content width covers every stride plus the leading offset; for example, 5 blocks at
		// 220 give 1120.
		group.setWidth(locked.length*scrollPane.getPageItemWidth() + scrollPane.getPageOffsetX());
		
		stage.addActor(scrollPane);
		scrollPane.layout();
		
		OneImageButton close = new OneImageButton(SharedResources.getInstance().buttonClose);
		close.setPosition(backgroundWood.getX() + midWidth - close.getWidth() / 2 + 15, 
				backgroundWood.getY() + 400 - close.getHeight() / 2 + 5);
		stage.addActor(close);
		
		close.addListener(new ChangeListener(){

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				
				Gdx.app.log(TAG, "backButton");
				game.backLastScreen();
			}
			
		});
		
		leaf1.setPosition(backgroundWood.getX() - 35, backgroundWood.getY() + 400 - 40);
		leaf2.setPosition(backgroundWood.getX() - leaf2.getWidth() + 5, backgroundWood.getY() + 320/1.2f);
		leaf3.setPosition(backgroundWood.getX() + midWidth - leaf3.getWidth() - 10, backgroundWood.getY() + 400 - 30);
		leaf4.setPosition(backgroundWood.getX() + midWidth - 10, close.getY() - leaf4.getHeight() + 10);
		
		// The base init runs only after every actor is on the stage.
		super.init();
	}

	/**
	 * Called by the pane after a page change. Each arrow is shown only if a page exists in its
	 * direction.
	 */
	@Override
	public void scrolledToPage(int page) {
		if(scrollPane.hasPrePage())
			leftScrollArrow.setVisible(true);
		else
			leftScrollArrow.setVisible(false);
		
		if(scrollPane.hasNextPage())
			rightScrollArrow.setVisible(true);
		else
			rightScrollArrow.setVisible(false);
	}

	/**
	 * Brings page into view before running runnable. The visible pages run from curPage to
	 * curPage+pageItems-1. With curPage 2 and 3 items per view, page 4 runs the action at once,
	 * while page 5 scrolls first.
	 */
	@Override
	public void scrollToPage(int page, final Runnable runnable) {
		if(page < scrollPane.getCurPage() || page >= scrollPane.getCurPage() + scrollPane.getPageItems()){
			scrollPane.setScrollPage(page);
			// Polls every 0.05 s, starting 0.05 s after the scroll is requested. The task cancels
			// itself, so the action runs once.
			Timer.schedule(new Timer.Task(){

				@Override
				public void run() {
					// wait until the scroll animation has finished
					if(isScheduled() && !scrollPane.isScrolling()){
						cancel();
						runnable.run();
					}
				}
				
			}, 0.05f, 0.05f);
		}
		else{
			// Already visible, so no scroll or delay is needed.
			runnable.run();
		}
	}
	
	/**
	 * Refreshes the coin counter, then calls updateState(false) on each MorePackBlock found inside
	 * the scroll pane's Group children, which hold the content group built in init.
	 */
	public void updateState(){
		curCoins.updateState();
		
		for(Actor actor : scrollPane.getChildren()){
			if(actor instanceof Group){
				for(Actor child : ((Group) actor).getChildren()){
					if(child instanceof MorePackBlock){
						((MorePackBlock)child).updateState(false);
					}
				}
			}
		}
	}
	
	@Override
	public void show() {
		updateState();
		
		// The same arrow visibility rule as scrolledToPage, applied each time the screen is shown.
		if(scrollPane.hasPrePage())
			leftScrollArrow.setVisible(true);
		else
			leftScrollArrow.setVisible(false);
		
		if(scrollPane.hasNextPage())
			rightScrollArrow.setVisible(true);
		else
			rightScrollArrow.setVisible(false);
		
		super.show();
	}

}
