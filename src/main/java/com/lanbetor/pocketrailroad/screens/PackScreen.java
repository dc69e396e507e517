/*
 * Builds the pack-selection screen: a horizontally paged scroll pane of pack blocks joined by link
 * images, page dots with a moving indicator, a coin counter, and buttons to the store, more packs
 * and back. Each show() clears a positive stored last played level, calls updateState(), which
 * rebuilds the blocks through loadPacksBlock() only when the unlocked pack count differs from
 * lastPackCount and then refreshes every block and the coins, and finally sets up the tutorial
 * hand. While the first tutorial flag is unset, drags and most touches are swallowed. The pane
 * reports page changes through scrolledToPage().
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.gdx.extensions.PagedScrollPane;
import com.lanbetor.gdx.extensions.PagedScrollPaneCallback;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.blocks.PackBlock;
import com.lanbetor.pocketrailroad.blocks.StoreCardType;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.popup.TutorialTypes;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

import java.util.HashMap;
import java.util.Map;

public class PackScreen extends BaseScreen implements PagedScrollPaneCallback {
	private static final String TAG = PackScreen.class.getSimpleName();

	/**
	 * Horizontal spacing in world units between page dots, used both to lay out the dot
	 * backgrounds and to move the indicator.
	 */
	private static final int pageDistance = 60;

	private Group pageBackgroundGroup;
	private Image pageIndicator;
	private int pages;

	private CurrentCoinsButton curCoins;

	private PagedScrollPane scrollPane;
	/**
	 * Number of packs used in the last build, compared in updateState() to decide whether the
	 * blocks must be rebuilt.
	 */
	private int lastPackCount = 0;
	/**
	 * Last page reported by the pane, reused to place the indicator after a rebuild changes the
	 * page count.
	 */
	private int lastPage = 0;

	/**
	 * Tutorial hand actor, or null when none is shown; checkTutorials() removes it before deciding
	 * whether to add a new one.
	 */
	private Image handImage = null;

	private OneImageButton moreLevelsButton;

	public PackScreen(FlowGame game) {
		super(game);

		init();
	}

	@Override
	public void init() {
		// background
		Image background = new Image(SharedResources.getInstance().background);
		background.setWidth(game.getWidth());
		background.setHeight(game.getHeight());
		stage.addActor(background);

		Image backgroundTitle = new Image(SharedResources.getInstance().backgroundTop);
		backgroundTitle.setWidth(game.getWidth());
		backgroundTitle.setPosition(0, game.getHeight() - backgroundTitle.getHeight());
		stage.addActor(backgroundTitle);

		Image backgroundLand = new Image(SharedResources.getInstance().backgroundLand);
		backgroundLand.setWidth(game.getWidth());
		stage.addActor(backgroundLand);

		// title
		Image title = new Image(PackScreenResources.getInstance().title);
		title.setPosition(game.getWidth() / 2f - title.getWidth() / 2 + 17, 384);
		stage.addActor(title);

		// store
		OneImageButton store = new OneImageButton(MainScreenResources.getInstance().buttonStoreRect);
		store.setPosition(game.getWidth() / 2f + 150, 393);
		store.setOrigin(store.getWidth() / 2f, store.getHeight() / 2f);
		stage.addActor(store);

		store.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				game.gotoScreen(ScreenType.StoreScreen, EventTypes.FreePack.toString(), -1);
			}
		});

		// coin
		curCoins = new CurrentCoinsButton(game, true);
		curCoins.setPosition(game.getWidth() / 2f - 299, 393);
		stage.addActor(curCoins);

		// The pane's content is a single Group, which loadPacksBlock() later fetches as the pane's
		// first child and refills.
		scrollPane = new PagedScrollPane(new Group(), this);
		scrollPane.setHeight(325);
		scrollPane.setWidth(game.getWidth());
		scrollPane.setPosition(game.getWidth() / 2f - scrollPane.getWidth() / 2, 68);
		scrollPane.setFlingTime(.1f);
		// Only vertical scrolling is disabled, so pages move sideways only.
		scrollPane.setScrollingDisabled(false, true);
		stage.addActor(scrollPane);

		// Dot backgrounds are added before the indicator so the indicator draws on top of them.
		pageBackgroundGroup = new Group();
		stage.addActor(pageBackgroundGroup);

		pageIndicator = new Image(SharedResources.getInstance().pageIndicator);
		stage.addActor(pageIndicator);

		// back
		OneGroupButton backButton = new OneGroupButton();

		Image back = new Image(SharedResources.getInstance().buttonBack);
		backButton.addActor(back);
		backButton.setWidth(back.getWidth());
		backButton.setHeight(back.getHeight());
		backButton.setOrigin(back.getWidth() / 2f, back.getHeight() / 2f);

		Image arrow = new Image(SharedResources.getInstance().imageArrow);
		arrow.setPosition((back.getWidth() - arrow.getWidth()) / 2.0f, (back.getHeight() - arrow.getHeight()) / 2.0f);
		backButton.addActor(arrow);

		backButton.setPosition(1, game.getHeight() - backButton.getHeight() - 20);
		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				Gdx.app.log(PackScreen.TAG, "backButton");

				game.backLastScreen();
			}
		});

		stage.addActor(backButton);

		// more levels button
		moreLevelsButton = new OneImageButton(PackScreenResources.getInstance().buttonMoreLevels);
		stage.addActor(moreLevelsButton);
		moreLevelsButton.setPosition(game.getWidth() - moreLevelsButton.getWidth() - 15, 10);

		moreLevelsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();

				game.gotoScreen(ScreenType.MorePacksScreen, null, -1);

				Map<String, String> parameters = new HashMap<>();
				parameters.put(EventParameters.type.toString(), EventTypes.Button.toString());
				((FlurryInterface) game.android_app).logEvent(EventKeys.MoreLevels_Open.toString(), parameters);
			}
		});

		// Added last so the top bar draws above everything added earlier.
		Image backgroundBar = new Image(SharedResources.getInstance().backgroundBar);
		backgroundBar.setWidth(game.getWidth());
		backgroundBar.setPosition(0, game.getHeight() - backgroundBar.getHeight());
		stage.addActor(backgroundBar);

		super.init();
	}

	private void checkTutorials() {
		// first tutorial
		if (handImage != null) {
			handImage.remove();
			handImage = null;
		}

		// The flag defaults to false, so the hand appears until the tutorial is marked done; each
		// loop jumps it to (440, 90), slides it 5 left and 5 up over 0.1 s, then waits 0.1 s.
		if (!EncryptedPreferences.getInstance().getBoolean("Tutorial" + TutorialTypes.original.ordinal(), false)) {
			handImage = new Image(SharedResources.getInstance().imageHand);
			stage.addActor(handImage);

			handImage.addAction(Actions.forever(Actions.sequence(
					Actions.moveTo(440, 90, 0),
					Actions.moveBy(-5, 5, .1f),
					Actions.delay(.1f))));
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (!EncryptedPreferences.getInstance().getBoolean("Tutorial" + TutorialTypes.original.ordinal(), false)) {
			// Scales screen pixels to world units; screenY grows downward, so the bounds test
			// below flips it with game.getHeight() - y.
			float x = screenX * game.getWidth() / Gdx.graphics.getWidth();
			float y = screenY * game.getHeight() / Gdx.graphics.getHeight();

			// Only touches inside this rectangle reach the stage; returning true elsewhere
			// consumes the touch so no button reacts.
			if (x > 285 && x < 545 && game.getHeight() - y > 65 && game.getHeight() - y < 335)
				return super.touchDown(screenX, screenY, pointer, button);
			else return true;
		} else
			return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return super.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// All drags are consumed during the tutorial, so the pane cannot be scrolled.
		if (!EncryptedPreferences.getInstance().getBoolean("Tutorial" + TutorialTypes.original.ordinal(), false)) {
			return true;
		} else
			return super.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public void scrolledToPage(int page) {
		lastPage = page;

		// Dots are centred as a row: for width 800, 3 pages and a 20-wide indicator, the first dot
		// sits at (800 - 120 - 20) / 2 = 330 and page 1 at 390.
		pageIndicator.setX((game.getWidth() - (pages - 1) * pageDistance - pageIndicator.getWidth()) / 2 + page * pageDistance);

		// The sound plays only once the pane is no longer being panned.
		if (!scrollPane.isPanning()) {
			Gdx.app.log(TAG, "playScrollSound");
			AudioResources.getInstance().playScrollSound();
		}
	}

	@Override
	public void scrollToPage(int page, Runnable runnable) {

	}

	@Override
	public void show() {

		// Positive values are reset to -1 and flushed so the reset persists.
		if (EncryptedPreferences.getInstance().getInteger("LastPlayedLevel", -1) > 0) {
			EncryptedPreferences.getInstance().putInteger("LastPlayedLevel", -1);
			EncryptedPreferences.getInstance().flush();
		}

		updateState();

		checkTutorials();

		super.show();
	}

	public void updateState() {
		// With PacksVIP set, the count is compared with the total pack count; otherwise with the
		// number of comma-separated entries in "UnlockedPack".
		if (EncryptedPreferences.getInstance().getBoolean(StoreCardType.PacksVIP.toString(), false) &&
				lastPackCount != PackScreenResources.getPacksSize())
			loadPacksBlock();
		else {
			String[] unlockedPack = EncryptedPreferences.getInstance().getString("UnlockedPack", PackScreenResources.unlockedPacks).split(",");
			if (lastPackCount != unlockedPack.length) loadPacksBlock();
		}

		// Blocks live inside the pane's Group children, so each PackBlock is reached one level
		// down.
		for (Actor actor : scrollPane.getChildren()) {
			if (actor instanceof Group) {
				for (Actor block : ((Group) actor).getChildren()) {
					if (block instanceof PackBlock) {
						((PackBlock) block).updateState();
					}
				}
			}
		}

		curCoins.updateState();
	}

	/**
	 * Holds the most recently built tail button; it is replaced only when a tail is built.
	 */
	private OneImageButton trainTail;

	private void loadPacksBlock() {
		Group scrollGroup = (Group) scrollPane.getChildren().first();
		// Removes the previous blocks, links and tail before laying out again.
		scrollGroup.clear();

		int[] unlockedPack = MyUtils.StringtoInt(EncryptedPreferences.getInstance().getString("UnlockedPack", PackScreenResources.unlockedPacks));

		// PacksVIP replaces the saved list with 0..size-1 when TimeLimitOffer is set, otherwise
		// with 0..size-2, leaving the last pack out.
		if (EncryptedPreferences.getInstance().getBoolean(StoreCardType.PacksVIP.toString(), false))
			if (EncryptedPreferences.getInstance().getBoolean("TimeLimitOffer", false)) {
				unlockedPack = new int[PackScreenResources.getPacksSize()];

				for (int i = 0; i < PackScreenResources.getPacksSize(); i++)
					unlockedPack[i] = i;
			} else {
				unlockedPack = new int[PackScreenResources.getPacksSize() - 1];

				for (int i = 0; i < PackScreenResources.getPacksSize() - 1; i++)
					unlockedPack[i] = i;
			}

		lastPackCount = unlockedPack.length;

		float curPosX = 20;
		int curPage = 0;

		int i = 0;
		// Builds one more block than there are unlocked packs: blocks 0 and 1 both use the first
		// pack id, and block i uses unlockedPack[i - 1] after that; for {0, 1} the ids are 0, 0, 1
		// with indexes 0, 1, 2.
		for (i = 0; i < unlockedPack.length + 1; i++) {

			// link
			if (i % 3 > 0) {
				Image link = new Image(SharedResources.getInstance().imageLink);
				link.setWidth(110);
				link.setPosition(curPosX - 35, 54);
				// Inserted at index 0 so the link draws behind the blocks; curPosX then advances
				// by 110 - 80 = 30, so the next block overlaps the link.
				scrollGroup.addActorAt(0, link);

				curPosX += link.getWidth() - 80;

				if (curPage == 2) curPosX += 5;
			}

			PackBlock packBlock = new PackBlock(game, unlockedPack[Math.max(0, i - 1)], i);
			packBlock.setPosition(curPosX, 0);
			scrollGroup.addActor(packBlock);

			curPosX += packBlock.getWidth();

			// three blocks per page
			if (i % 3 == 2) {
				curPage++;
				// After every third block the next one starts 18 units into the next page, at
				// paneWidth * curPage + 18.
				curPosX = scrollPane.getWidth() * curPage + 18;
			}
		}

		// train tail while more packs remain locked
		if ((EncryptedPreferences.getInstance().getBoolean("TimeLimitOffer", false) &&
				unlockedPack.length != PackScreenResources.getPacksSize()) ||
				(!EncryptedPreferences.getInstance().getBoolean("TimeLimitOffer", false) &&
						unlockedPack.length != PackScreenResources.getPacksSize() - 1)) {

			// link
			if (i % 3 > 0) {
				// After the loop i equals the block count, so a link precedes the tail unless the
				// tail starts a page.
				Image link = new Image(SharedResources.getInstance().imageLink);
				link.setWidth(110);
				link.setPosition(curPosX - 35, 54);
				scrollGroup.addActorAt(0, link);

				curPosX += link.getWidth() - 80;
			}

			trainTail = new OneImageButton(PackScreenResources.getInstance().blockTrainTail);
			trainTail.setPosition(curPosX, 0);
			scrollGroup.addActor(trainTail);

			trainTail.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playButtonSound();

					game.gotoScreen(ScreenType.MorePacksScreen, null, -1);

					Map<String, String> parameters = new HashMap<>();
					parameters.put(EventParameters.type.toString(), EventTypes.Train.toString());
					((FlurryInterface) game.android_app).logEvent(EventKeys.MoreLevels_Open.toString(), parameters);
				}
			});
		}

		// The tail takes one extra slot: 5 unlocked packs give 6 blocks plus the tail, so ceil(7 /
		// 3) = 3 pages; without the tail, ceil(6 / 3) = 2.
		if ((EncryptedPreferences.getInstance().getBoolean("TimeLimitOffer", false) &&
				unlockedPack.length != PackScreenResources.getPacksSize()) ||
				(!EncryptedPreferences.getInstance().getBoolean("TimeLimitOffer", false) &&
						unlockedPack.length != PackScreenResources.getPacksSize() - 1))
			pages = (int) Math.ceil((unlockedPack.length + 2) / 3f);
		else pages = (int) Math.ceil((unlockedPack.length + 1) / 3f);

		// The content spans whole pages so the pane can settle on each; layout() makes it take up
		// the new width.
		scrollGroup.setWidth(pages * scrollPane.getWidth());
		scrollPane.layout();

		// page indicators
		pageBackgroundGroup.clear();

		for (i = 0; i < pages; i++) {
			Image pageBackground = new Image(SharedResources.getInstance().pageBackground);
			pageBackground.setPosition((game.getWidth() - (pages - 1) * pageDistance - pageBackground.getWidth()) / 2 + i * pageDistance, 28);
			pageBackgroundGroup.addActor(pageBackground);
		}

		// Uses the same centring formula as scrolledToPage(), keeping the last reported page.
		pageIndicator.setPosition((game.getWidth() - (pages - 1) * pageDistance - pageIndicator.getWidth()) / 2 + lastPage * pageDistance, 28);

		// The button is shown under the same condition that builds the train tail.
		if ((EncryptedPreferences.getInstance().getBoolean("TimeLimitOffer", false) &&
				lastPackCount != PackScreenResources.getPacksSize()) ||
				(!EncryptedPreferences.getInstance().getBoolean("TimeLimitOffer", false) &&
						lastPackCount != PackScreenResources.getPacksSize() - 1))
			moreLevelsButton.setVisible(true);
		else moreLevelsButton.setVisible(false);
	}
}
