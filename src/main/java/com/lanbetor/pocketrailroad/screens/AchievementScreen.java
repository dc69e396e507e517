/*
 * Builds the achievement screen: a wooden frame sized from the game width, a coin counter, a
 * title, a close button, and a horizontally paged scroll pane holding one AchievementBlock per
 * achievement, with arrow buttons to step between pages. Each time the screen is shown, the blocks
 * refresh their state and the pane jumps to the first achievement that is unlocked but whose coins
 * are unclaimed. Through PagedScrollPaneCallback, the pane reports page changes so the arrows can
 * be toggled, and blocks can ask for a page to be brought into view before an action runs. addCoin
 * credits an achievement's reward to the stored coins and may unlock achievement 24.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Timer;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.ItemScrollPane;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.gdx.extensions.PagedScrollPaneCallback;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.blocks.AchievementBlock;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.resources.AchievementScreenResources;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

import java.util.HashMap;
import java.util.Map;

public class AchievementScreen extends BaseScreen implements PagedScrollPaneCallback {
	
	private static final String TAG = AchievementScreen.class.getSimpleName();
	private CurrentCoinsButton curCoins;
	private OneImageButton leftScrollArrow;
	private OneImageButton rightScrollArrow;
	private ItemScrollPane scrollPane;
	
	public AchievementScreen(FlowGame game) {
		super(game);
		init();
	}

	@Override
	public void init() {
		/* 1. Load background ...*/
		Image background = new Image(SharedResources.getInstance().background);
		background.setWidth(game.getWidth());
		background.setHeight(game.getHeight());
		stage.addActor(background);
		
		Image backgroundLand = new Image(SharedResources.getInstance().backgroundLand);
		backgroundLand.setWidth(game.getWidth());
		stage.addActor(backgroundLand);

		Image backgroundWoodLeft = new Image(SharedResources.getInstance().backgroundWoodLeft);
		backgroundWoodLeft.setHeight(444);
		stage.addActor(backgroundWoodLeft);

		Image backgroundWoodRight = new Image(SharedResources.getInstance().backgroundWoodRight);
		backgroundWoodRight.setHeight(444);
		stage.addActor(backgroundWoodRight);

		// The frame's inner edges sit offsetX in from each side, using the wider of the two side
		// pieces; for example, an 800-wide game with 60-wide sides gives upDownWidth 800 - 120 +
		// 10 = 690.
		float offsetX = Math.max(backgroundWoodLeft.getWidth(), backgroundWoodRight.getWidth());
		float upDownWidth = game.getWidth() - 2 * offsetX + 10;
		
		Image backgroundWoodUp = new Image(SharedResources.getInstance().backgroundWoodUp);
		// The top and bottom pieces are 80 wider than the inner span and start 40 to the left of
		// it, so they overhang by 40 on each side.
		backgroundWoodUp.setWidth(upDownWidth + 80);
		stage.addActor(backgroundWoodUp);

		Image backgroundWoodDown = new Image(SharedResources.getInstance().backgroundWoodDown);
		backgroundWoodDown.setWidth(upDownWidth + 80);
		stage.addActor(backgroundWoodDown);

		backgroundWoodLeft.setPosition(offsetX - backgroundWoodLeft.getWidth(), 7);
		backgroundWoodRight.setPosition(game.getWidth() - offsetX, 7);
		
		backgroundWoodUp.setPosition(offsetX - 40, 395);
		
		// Places the bottom piece so that its top edge is at y 45.
		backgroundWoodDown.setPosition(offsetX - 40, 45 - backgroundWoodDown.getHeight());
		

		Image leaf1 = new Image(SharedResources.getInstance().leaf1);
		stage.addActor(leaf1);
		Image leaf2 = new Image(SharedResources.getInstance().leaf2);
		stage.addActor(leaf2);
		Image leaf3 = new Image(SharedResources.getInstance().leaf3);
		stage.addActor(leaf3);
		Image leaf4 = new Image(SharedResources.getInstance().leaf4);
		stage.addActor(leaf4);
		
		Image backgroundWood = new Image(MainScreenResources.getInstance().backgroundWood);
		backgroundWood.setWidth(upDownWidth);
		backgroundWood.setHeight(360);
		backgroundWood.setPosition(offsetX -5, 40);
		stage.addActor(backgroundWood);
		
		leftScrollArrow = new OneImageButton(SharedResources.getInstance().imageScrollArrow);
		// Centres the arrow vertically on the wood panel, 3 units to its left; the right arrow
		// mirrors this and is rotated 180 degrees about its centre to point the other way.
		leftScrollArrow.setPosition(backgroundWood.getX()-3-leftScrollArrow.getWidth(),
				backgroundWood.getY()+(backgroundWood.getHeight()-leftScrollArrow.getHeight())/2);
		stage.addActor(leftScrollArrow);
		
		rightScrollArrow = new OneImageButton(SharedResources.getInstance().imageScrollArrow);
		rightScrollArrow.setPosition(backgroundWood.getX()+3+backgroundWood.getWidth(),
				backgroundWood.getY()+(backgroundWood.getHeight()-rightScrollArrow.getHeight())/2);
		rightScrollArrow.setOrigin(rightScrollArrow.getWidth()/2, rightScrollArrow.getHeight()/2);
		rightScrollArrow.setRotation(180);
		stage.addActor(rightScrollArrow);
		
		leftScrollArrow.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) { 
				AudioResources.getInstance().playButtonSound();
				// Stops paging before the first page; the right arrow does the same at the last
				// page.
				if(scrollPane.hasPrePage())
					scrollPane.scrollToPrePage();
			}
		});
		
		rightScrollArrow.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) { 
				AudioResources.getInstance().playButtonSound();
				if(scrollPane.hasNextPage())
					scrollPane.scrollToNextPage();
			}
		});
		
		curCoins = new CurrentCoinsButton(game, true);
		curCoins.setPosition(3, game.getHeight()-3-curCoins.getHeight());
		stage.addActor(curCoins);
		
		Image title = new Image(BoardScreenResources.getInstance().achievementTitle);
		// Centres the title, but never lets it start within 5 units of the coin counter's right
		// edge.
		title.setPosition(Math.max((game.getWidth() - title.getWidth())/2, 
				curCoins.getX()+curCoins.getWidth()+5), 
				game.getHeight()-title.getHeight());
		stage.addActor(title);
		
		Group scrollGroup = new Group();
		
		scrollPane = new ItemScrollPane(scrollGroup, this);
		scrollPane.setHeight(330);
		scrollPane.setWidth(upDownWidth - 10);
		scrollPane.setPosition(game.getWidth()/2f - scrollPane.getWidth()/2, 40);
		scrollPane.setFlingTime(0.1f);
		// Scrolling is allowed on x and disabled on y, which makes the pane scroll horizontally
		// only.
		scrollPane.setScrollingDisabled(false, true);
		scrollPane.setPageOffsetX(22);
		// Add Achievement Blocks
		for(int i = 0; i < AchievementScreenResources.getAchievementsSize(); i++) {
			AchievementBlock achievementBlock = new AchievementBlock(game, this, i);
			// Blocks are laid out left to right with a gap of the page offset before each one;
			// with offset 22 and a block 200 wide, block 0 sits at x 22 and block 1 at 244.
			achievementBlock.setPosition(scrollPane.getPageOffsetX() + i * (achievementBlock.getWidth() + scrollPane.getPageOffsetX()), 30);
			scrollGroup.addActor(achievementBlock);
			if(i == 0) {
				// The group width and the page step are computed once from the first block, so
				// every block is taken to share its width; for n blocks of width w, the group is
				// 22 + n*(w+22) wide.
				scrollGroup.setWidth(scrollPane.getPageOffsetX() + AchievementScreenResources.getAchievementsSize() * (achievementBlock.getWidth() + scrollPane.getPageOffsetX()));
				scrollPane.setPageItemWidth(achievementBlock.getWidth() + scrollPane.getPageOffsetX());
			}
		}
		
		stage.addActor(scrollPane);
		// Lays out the pane now so its page metrics are ready when show sets a scroll page.
		scrollPane.layout();
				
		OneImageButton close = new OneImageButton(SharedResources.getInstance().buttonClose);
		close.setPosition(backgroundWood.getX()+upDownWidth-close.getWidth()/2 + 15,
				backgroundWood.getY()+360-close.getHeight()/2 + 5);
		stage.addActor(close);

		close.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
                AudioResources.getInstance().playButtonSound();
				Gdx.app.log(TAG, "backButton");
				game.backLastScreen();
			}
		});
		
		leaf1.setPosition(backgroundWood.getX() - 35, backgroundWood.getY() + 360 - 40);
		leaf2.setPosition(backgroundWood.getX() - leaf2.getWidth() + 5, backgroundWood.getY() + 240);
		leaf3.setPosition(backgroundWood.getX() + upDownWidth - leaf3.getWidth() - 10, backgroundWood.getY() + 360 - 30);
		leaf4.setPosition(backgroundWood.getX() + upDownWidth - 10, close.getY() - leaf4.getHeight() + 10);
		
		// Must be set before super.init(), which creates the achievement popup only when this flag
		// is true. Because the popup is added last, it is also drawn above every other actor.
		hasAchievementPopup = true;
		
		super.init();
	}
	
	@Override
	public void show() {
		// The blocks live inside the group wrapped by the pane, so the walk looks one Group level
		// down for AchievementBlock children.
		for(Actor actor: scrollPane.getChildren()) {
			if(actor instanceof Group) {
				for(Actor block: ((Group)actor).getChildren()) {
					if(block instanceof AchievementBlock) {
						((AchievementBlock) block).updateState();
					}
				}
			}
		}
		
		// scroll to the first achievement whose coins have not been collected yet
		int page = 0;
		// Preferences keys are 1-based ("Achievement1" for index 0), while the loop index is
		// 0-based. If no achievement has unclaimed coins, page stays 0.
		for(int i = 0; i < AchievementScreenResources.getAchievementsSize(); i++) {
			if(EncryptedPreferences.getInstance().getBoolean("Achievement" + (i + 1), false)) {
				if(!EncryptedPreferences.getInstance().getBoolean("AchievementCoin" + (i + 1), false)) {
					page = i;
					break;
				}
			}			
		}
		scrollPane.setScrollPage(page);
		// Applies the new scroll position at once instead of animating to it.
		scrollPane.updateVisualScroll();
		
		// Each arrow is hidden when no page exists in its direction; scrolledToPage repeats this
		// check after every page change.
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
	
	public void updateState() {
		curCoins.updateState();
	}
	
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
	
	@Override
	public void scrollToPage(int page, final Runnable runnable) {
		// A page already inside the visible window [curPage, curPage + pageItems) runs the action
		// at once; for example, with curPage 3 and 2 items per window, pages 3 and 4 qualify.
		if(page >= scrollPane.getCurPage() && page < scrollPane.getCurPage() + scrollPane.getPageItems()) {
			runnable.run();
		}
		else {
			scrollPane.setScrollPage(page);
			// Otherwise it starts the scroll and polls every 0.05 s; once scrolling stops, the
			// task cancels itself before running the action, so the action runs once.
			Timer.schedule(new Timer.Task(){
			    @Override
			    public void run() {
			    	// The isScheduled() check makes a tick that fires after the task was cancelled
			    	// do nothing.
			    	if(isScheduled() && !scrollPane.isScrolling()) {
			    		this.cancel(); 
			        	runnable.run();
			    	}
			    }
			}, 0.05f, 0.05f);
		}
	}
	
	public void addCoin(int seq) {
		// Adds the reward to both the spendable Coins total and the FreeCoins running total.
		int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0);
		coins += AchievementScreenResources.getReward(seq);
		EncryptedPreferences.getInstance().putInteger("Coins", coins);
		int freeCoins = EncryptedPreferences.getInstance().getInteger("FreeCoins", 0);
		freeCoins += AchievementScreenResources.getReward(seq);
		EncryptedPreferences.getInstance().putInteger("FreeCoins", freeCoins);
		// Achievement 24 unlocks once FreeCoins reaches 1000, and hasAchievement stops it from
		// being activated a second time; for example, 980 plus a 50 reward gives 1030 and unlocks
		// it.
		if(freeCoins >= 1000) {
			if(!hasAchievement(24)) {
				activeAchievement(24);
			}
		}
		
		// Reports the reward as a Coins_Out analytics event; game.android_app must implement
		// FlurryInterface, or the cast throws.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(EventParameters.type.toString(), EventTypes.Achievement.toString());
		paramMap.put(EventParameters.coins.toString(), String.valueOf(AchievementScreenResources.getReward(seq)));
		((FlurryInterface)game.android_app).logEvent(EventKeys.Coins_Out.toString(), paramMap);
	}

}
