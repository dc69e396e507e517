/*
 * Builds the shop screen. It draws a framed wooden panel, a horizontally paged scroll pane holding
 * one StoreBlock per store card, two arrow buttons, a coin counter and a close button. The
 * constructor calls init once to create and place every actor. Each show refreshes the blocks and
 * coins, matches the arrows to the pane's position and logs a Shop_Open event tagged with the
 * current source. The pane calls scrolledToPage after paging, and scrollToPage brings a page into
 * view before running a caller's action.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Timer;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.ItemScrollPane;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.gdx.extensions.PagedScrollPaneCallback;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.blocks.StoreBlock;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.DailyBonusScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.resources.StoreScreenResources;

import java.util.HashMap;
import java.util.Map;

public class StoreScreen extends BaseScreen implements PagedScrollPaneCallback {
	private static final String TAG = StoreScreen.class.getSimpleName();

	private CurrentCoinsButton curCoins;

	private ItemScrollPane scrollPane;

	/**
	 * Each arrow is shown only while a page exists in its direction; the right arrow reuses the
	 * left arrow's image, turned 180 degrees.
	 */
	private OneImageButton leftScrollArrow;
	private OneImageButton rightScrollArrow;

	@Override
	public void show() {
		// Block and coin state are refreshed before the arrows are checked and before the base
		// show runs.
		clearAchievementPopupActions();
		updateState();
		if (scrollPane.hasPrePage()) {
			leftScrollArrow.setVisible(true);
		} else {
			leftScrollArrow.setVisible(false);
		}

		if (scrollPane.hasNextPage()) {
			rightScrollArrow.setVisible(true);
		} else {
			rightScrollArrow.setVisible(false);
		}

		super.show();
		
		// Because setSource can change source between visits, each opening is logged with whatever
		// source is set at that moment.
		Map<String, String> params = new HashMap<String, String>();
		params.put(EventParameters.type.toString(), source);
		((FlurryInterface) game.android_app).logEvent(
				EventKeys.Shop_Open.toString(), params);
	}

	private String source;

	public void setSource(String source) {
		this.source = source;
	}

	public StoreScreen(FlowGame game, String source) {
		super(game);
		this.source = source;
		// init creates scrollPane, the arrows and curCoins, which show and updateState read later.
		init();
	}

	@Override
	public void init() {
		Image background = new Image(SharedResources.getInstance().background);
		background.setWidth(game.getWidth());
		background.setHeight(game.getHeight());
		stage.addActor(background);

		Image ground = new Image(SharedResources.getInstance().backgroundLand);
		ground.setWidth(game.getWidth());
		stage.addActor(ground);

		Image left = new Image(SharedResources.getInstance().backgroundWoodLeft);
		left.setHeight(464);
		stage.addActor(left);

		Image right = new Image(SharedResources.getInstance().backgroundWoodRight);
		right.setHeight(464);
		stage.addActor(right);

		// woodX is the width of the wider side plank. With a game width of 800 and 60-wide planks,
		// woodWidth is 800 - 120 + 10 = 690.
		float woodX = Math.max(left.getWidth(), right.getWidth());
		float woodWidth = game.getWidth() - woodX * 2 + 10;
		Image top = new Image(SharedResources.getInstance().backgroundWoodUp);
		// The top and bottom planks are 60 wider and start at woodX - 30, so they overlap each
		// side plank by 30.
		top.setWidth(woodWidth + 60);
		stage.addActor(top);

		Image bottom = new Image(SharedResources.getInstance().backgroundWoodDown);
		bottom.setWidth(woodWidth + 60);
		stage.addActor(bottom);

		left.setPosition(woodX - left.getWidth(), 10);
		right.setPosition(game.getWidth() - woodX, 10);
		top.setPosition(woodX - 30, 418);
		bottom.setPosition(woodX - 30, 48 - bottom.getHeight());

		Image leaf1 = new Image(SharedResources.getInstance().leaf1);
		stage.addActor(leaf1);
		Image leaf2 = new Image(SharedResources.getInstance().leaf2);
		stage.addActor(leaf2);
		Image leaf3 = new Image(SharedResources.getInstance().leaf3);
		stage.addActor(leaf3);
		Image leaf4 = new Image(SharedResources.getInstance().leaf4);
		stage.addActor(leaf4);

		Image woodTitle = new Image(DailyBonusScreenResources.getInstance().backgroundBrown);
		woodTitle.setWidth(woodWidth + 10);
		woodTitle.setHeight(70);
		// Centres the title board; its top edge sits at y = 428.
		woodTitle.setPosition((game.getWidth() - woodWidth) / 2, 428 - woodTitle.getHeight());
		stage.addActor(woodTitle);

		Image backgroundWood = new Image(MainScreenResources.getInstance().woodBackground);
		backgroundWood.setWidth(woodWidth);
		backgroundWood.setHeight(380);
		// Starting at woodX - 5, with woodWidth being the inner gap plus 10, the panel overhangs
		// each side plank by 5.
		backgroundWood.setPosition(woodX - 5, 43);
		stage.addActor(backgroundWood);

		leftScrollArrow = new OneImageButton(SharedResources.getInstance().imageScrollArrow);
		// Each arrow sits 3 pixels outside the panel and is centred on it vertically.
		leftScrollArrow.setPosition(
				backgroundWood.getX() - 3 - leftScrollArrow.getWidth(),
				backgroundWood.getY() + (backgroundWood.getHeight() - leftScrollArrow.getHeight()) / 2);
		stage.addActor(leftScrollArrow);
		rightScrollArrow = new OneImageButton(SharedResources.getInstance().imageScrollArrow);
		rightScrollArrow.setPosition(
				backgroundWood.getX() + 3 + backgroundWood.getWidth(),
				backgroundWood.getY() + (backgroundWood.getHeight() - rightScrollArrow.getHeight()) / 2);
		// Centring the origin makes the 180-degree rotation flip the arrow in place instead of
		// swinging it off its position.
		rightScrollArrow.setOrigin(rightScrollArrow.getWidth() / 2, rightScrollArrow.getHeight() / 2);
		rightScrollArrow.setRotation(180);
		stage.addActor(rightScrollArrow);

		leftScrollArrow.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				// On the first page this click only plays the sound.
				if (scrollPane.hasPrePage()) {
					scrollPane.scrollToPrePage();
				}
			}
		});

		rightScrollArrow.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				if (scrollPane.hasNextPage()) {
					scrollPane.scrollToNextPage();
				}
			}
		});

		curCoins = new CurrentCoinsButton(game, true);
		curCoins.setPosition(3, game.getHeight() - 3 - curCoins.getHeight());
		stage.addActor(curCoins);

		Image title = new Image(DailyBonusScreenResources.getInstance().shopTitle);
		// The title is centred, but x = max(centre, coin counter's right edge + 5) keeps it from
		// covering the counter on narrow screens.
		title.setPosition(
				Math.max((game.getWidth() - title.getWidth()) / 2,
						curCoins.getX() + curCoins.getWidth() + 5),
				395);
		stage.addActor(title);

		Group scrollGroup = new Group();

		scrollPane = new ItemScrollPane(scrollGroup, this);
		scrollPane.setHeight(330);
		scrollPane.setWidth(woodWidth - 28);
		scrollPane.setPosition((game.getWidth() - scrollPane.getWidth()) / 2, 58);
		scrollPane.setFlingTime(0.1f);
		scrollPane.setPageOffsetX(18);
		// The first argument leaves horizontal scrolling on; the second turns vertical scrolling
		// off.
		scrollPane.setScrollingDisabled(false, true);
		for (int i = 0; i < StoreScreenResources.storeCards.length; i++) {
			final StoreBlock storeBlock = new StoreBlock(game, this, i);
			if (i == 0) {
				// Every block is placed using the first block's width. For a 200-wide block with
				// offset 18, pageItemWidth is 218 and block i sits at x = 18 + 218 * i.
				scrollPane.setPageItemWidth(storeBlock.getWidth() + scrollPane.getPageOffsetX());
			}
			storeBlock.setPosition(
					scrollPane.getPageOffsetX() + i * scrollPane.getPageItemWidth(),
					10);
			scrollGroup.addActor(storeBlock);
		}

		// For n cards the width is n * 218 + 18, so the last block gets the same 18 margin after
		// it that the first has before it.
		scrollGroup.setWidth(StoreScreenResources.storeCards.length * scrollPane.getPageItemWidth()
				+ scrollPane.getPageOffsetX());
		stage.addActor(scrollPane);

		scrollPane.layout();

		OneImageButton back = new OneImageButton(SharedResources.getInstance().buttonClose);
		// The close button is centred on the panel's top-right corner, nudged 15 right and 5 up.
		back.setPosition(
				backgroundWood.getX() + woodWidth - back.getWidth() / 2 + 15,
				backgroundWood.getY() + 380 - back.getHeight() / 2 + 5);
		stage.addActor(back);

		back.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				Gdx.app.log(TAG, "backButton");
				game.backLastScreen();
			}
		});

		// The leaves are placed here, not earlier, because leaf4's y depends on the close button's
		// position.
		leaf1.setPosition(
				backgroundWood.getX() - 35,
				backgroundWood.getY() + 380 - 40);
		leaf2.setPosition(
				backgroundWood.getX() - leaf2.getWidth() + 5,
				backgroundWood.getY() + 380 * 2 / 3f);
		leaf3.setPosition(
				backgroundWood.getX() + woodWidth - leaf3.getWidth() - 10,
				backgroundWood.getY() + 380 - 30);
		leaf4.setPosition(
				backgroundWood.getX() + woodWidth - 10,
				back.getY() - leaf4.getHeight() + 10);

		// Set before the base init is called.
		hasAchievementPopup = true;
		super.init();
	}

	@Override
	public void scrolledToPage(int page) {
		// Uses the same visibility rule as show, applied each time the pane reports a new page.
		if (scrollPane.hasPrePage()) {
			leftScrollArrow.setVisible(true);
		} else {
			leftScrollArrow.setVisible(false);
		}
		
		if (scrollPane.hasNextPage()) {
			rightScrollArrow.setVisible(true);
		} else {
			rightScrollArrow.setVisible(false);
		}
	}

	@Override
	public void scrollToPage(final int page, final Runnable runnable) {
		// Page already visible: run at once, otherwise run once scrolling has stopped
		 if (page < scrollPane.getCurPage() || page >= scrollPane.getCurPage()
		 + scrollPane.getPageItems()) {
			 
				scrollPane.setScrollPage(page);
				
				// Polls every 0.05 seconds until scrolling stops. The isScheduled check stops a
				// tick that arrives after cancel from running the action a second time.
				Timer.schedule(new Timer.Task() {
					
					@Override
					public void run() {
						if (isScheduled() && !scrollPane.isScrolling()) {
							cancel();
							runnable.run();
						}
					}
				}, 0.05f, 0.05f);
		} else {
			// The page lies in the window from curPage up to curPage + pageItems; for example,
			// with curPage 2 and pageItems 3, pages 2 to 4 run the action at once.
			runnable.run();
		}
	}

	public void updateState() {
		// The StoreBlocks live inside scrollGroup, which is a child of the pane, so the loop goes
		// down one Group level to reach them.
		for (Actor actor : scrollPane.getChildren()) {
			if (actor instanceof Group) {
				for (Actor a : ((Group) actor).getChildren()) {
					if (a instanceof StoreBlock) {
						((StoreBlock) a).updateState();
					}
				}
			}
		}

		curCoins.updateState();
	}
}
