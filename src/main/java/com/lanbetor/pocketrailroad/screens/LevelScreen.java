/*
 * Builds a level-select screen from a pack file of newline-separated level strings. Each level
 * becomes a LevelBlock placed along a snaking track that is drawn across the pages of a horizontal
 * PagedScrollPane. init builds the whole stage once; show then sets each block's state from the
 * pack's star string and jumps to the page of the current progress or last played level. As the
 * pane's callback, scrolledToPage moves the page indicator, swaps the per-page info text and
 * slides a train onto the new page. Until the first tutorial flag is stored, touches are limited
 * to the first level and a hand image points at it.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Align;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneGroupButton;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.gdx.extensions.PagedScrollPane;
import com.lanbetor.gdx.extensions.PagedScrollPaneCallback;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.blocks.CurrentCoinsButton;
import com.lanbetor.pocketrailroad.blocks.LevelBlock;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.popup.TutorialTypes;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.LevelScreenResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;

public class LevelScreen extends BaseScreen implements PagedScrollPaneCallback {
	private final String TAG = LevelScreen.class.getSimpleName();
	
	private CurrentCoinsButton curCoins;
	private PagedScrollPane scrollPane;
	/**
	 * One entry per non-empty line of the pack file; the array index is the level ID that
	 * LevelBlock receives and that the previous/next helpers step through.
	 */
	private String[] levels;
	private String levelfile;
	private Image pageIndicator;
	/**
	 * Horizontal spacing between page dots, used both when placing the dot backgrounds and when
	 * moving pageIndicator, so the two always line up.
	 */
	private final int pageDistance = 60;
	private int pages;
	private Image levelselect_train;
	/**
	 * Distance past a page's left edge where the train comes to rest; scrolledToPage also uses it
	 * as the edge of the window that decides whether the train is already in place.
	 */
	private static final int trainLeft = 25;
	/**
	 * trainHigh and trainLow are the train's y on even and odd pages, matching the top track row
	 * of even pages and the bottom row of the mirrored odd pages.
	 */
	private final int trainHigh = 220;
	private final int trainLow = 40;
	/**
	 * Used both as the pane's fling time and as the delay before the train task first runs.
	 */
	private static final float flingTime = 0.1f;
	/**
	 * Indexed by page number in scrolledToPage, so the pack needs at least one board text per
	 * page.
	 */
	private String[] infoTexts;
	private Label infoLabel;
	private Image handImage;
	
	public LevelScreen(FlowGame game, String levelfile) {
		super(game);
		this.levelfile = levelfile;
		// init runs inside the constructor, so levelfile has to be assigned before it.
		init();
	}
	
	@Override
    public void init() {
		Image background = new Image(SharedResources.getInstance().background);
		background.setWidth(game.getWidth());
		background.setHeight(game.getHeight());
		stage.addActor(background);
		
		Image backgroundWoodLeft = new Image(SharedResources.getInstance().backgroundWoodLeft);
		backgroundWoodLeft.setHeight(394);
		stage.addActor(backgroundWoodLeft);
		Image backgroundWoodRight = new Image(SharedResources.getInstance().backgroundWoodRight);
		backgroundWoodRight.setHeight(394);
		stage.addActor(backgroundWoodRight);
		// The inner area starts after the wider side piece. For example, with a 800-wide game and
		// side widths 40 and 44: offset 44, woodWidth 800 - 88 + 10 = 722, and the scroll pane
		// becomes 712 wide at x 44.
		float woodOffsetX = Math.max(backgroundWoodLeft.getWidth(), backgroundWoodRight.getWidth());
		float woodWidth = game.getWidth() - 2 * woodOffsetX + 5 * 2;
		
		Image backgroundWoodUp = new Image(SharedResources.getInstance().backgroundWoodUp);
		// Top and bottom pieces reach 30 past the inner area on each side so they cover the side
		// pieces' upper and lower ends.
		backgroundWoodUp.setWidth(30 * 2 + woodWidth);
		stage.addActor(backgroundWoodUp);
		Image backgroundWoodDown = new Image(SharedResources.getInstance().backgroundWoodDown);
		backgroundWoodDown.setWidth(30 * 2 + woodWidth);
		stage.addActor(backgroundWoodDown);
		
		backgroundWoodLeft.setPosition(woodOffsetX - backgroundWoodLeft.getWidth(), -3);
		backgroundWoodRight.setPosition(game.getWidth() - woodOffsetX, -3);
		backgroundWoodUp.setPosition(woodOffsetX - 30, 335);
		backgroundWoodDown.setPosition(woodOffsetX - 30, 35 - backgroundWoodDown.getHeight());
		
		Image backgroundWood = new Image(MainScreenResources.getInstance().backgroundWood);
		backgroundWood.setWidth(woodWidth);
		backgroundWood.setHeight(310);
		backgroundWood.setPosition(woodOffsetX - 5, 30);
		stage.addActor(backgroundWood);
		
		Image backgroundTitle = new Image(SharedResources.getInstance().backgroundTop);
		backgroundTitle.setWidth(game.getWidth());
		backgroundTitle.setPosition(0, game.getHeight() - backgroundTitle.getHeight());
		stage.addActor(backgroundTitle);
		
		OneImageButton store = new OneImageButton(MainScreenResources.getInstance().buttonStoreRect);
		store.setPosition(
				game.getWidth() / 2 + 150,
				393);
		store.setOrigin(store.getWidth()/2, store.getHeight()/2);
		stage.addActor(store);
		store.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				game.gotoScreen(ScreenType.StoreScreen, EventTypes.FreeLevels.toString(), -1);
			}
		});
		
		curCoins = new CurrentCoinsButton(game, true);
		curCoins.setPosition(
				game.getWidth() / 2 - 299,
				393);
		stage.addActor(curCoins);
		
		// Pack files are read from the internal data folder; levelfile is a path relative to it.
		FileHandle levelpackFile = Gdx.files.internal("data/" + levelfile);
		String levelpack = levelpackFile.readString();
		// The character-class split collapses CRLF and blank lines, so empty lines never become
		// levels.
		levels = levelpack.split("[\\r\\n]+");
		// This only logs; init carries on with whatever levels were read.
		if(levels.length <= 0)
			Gdx.app.log(TAG, "error with loading packfile: " + levelpackFile.name());
		
		Group scrollGroup = new Group();
		
		scrollPane = new PagedScrollPane(scrollGroup, this);
		scrollPane.setHeight(310);
		// Width equals the inner area (woodWidth minus its 5-pixel overlap on each side), and each
		// page of the pane is exactly this wide.
		scrollPane.setWidth(woodWidth - 10);
		scrollPane.setPosition(game.getWidth()/2 - scrollPane.getWidth()/2, 35);
		scrollPane.setFlingTime(flingTime);
		// Scrolling is horizontal only; vertical scrolling is disabled.
		scrollPane.setScrollingDisabled(false, true);
		
		// Each page holds three rows of seven tracks; odd pages are laid out mirrored vertically
		int curPage = 0;
		for(int i = 0 ; i < levels.length ; i++){
			// A page's 21 track pieces are drawn when the first level of that page is reached, so
			// a partly filled last page still gets its full track.
			if(i%LevelScreenResources.getLevelSize() == 0){
				if(curPage%2 == 0){
					for(int j = 0; j < 21; j++){
						Image track;
						// Corner pieces at the end of one row (j 6, 13) and the start of the next
						// (j 7, 14) join the three rows into one path.
						if(j == 6) {
							track = new Image(new TextureRegionDrawable(SharedResources.getInstance().trackCornerDown));
						} else if(j == 13) {
							track = new Image(new TextureRegionDrawable(SharedResources.getInstance().trackCornerUp));
						} else if(j == 7) {
							track = new Image(new TextureRegionDrawable(SharedResources.getInstance().trackCornerDown));
							track.setOrigin(track.getWidth()/2, track.getHeight()/2);
							track.rotateBy(90);
						} else if(j == 14) {
							track = new Image(new TextureRegionDrawable(SharedResources.getInstance().trackCornerUp));
							track.setOrigin(track.getWidth()/2, track.getHeight()/2);
							track.rotateBy(-90);
						} else {
							track = new Image(SharedResources.getInstance().trackHorizontal);
						}
						scrollGroup.addActor(track);
						// Seven 91-wide pieces span 637, centered on the page. For example, on
						// page 1 of a 712-wide pane, j = 9 lands at x 712 + 37.5 + 182 = 931.5 and
						// y 3.5 + 91 = 94.5.
						track.setPosition(
								curPage*scrollPane.getWidth() + (scrollPane.getWidth() - 637)/2 + j%7*91,
								3.5f + (2-j/7)*91);
						// If the centered rows leave a gap at the page's left or right edge, an
						// extra straight piece fills it so the track looks continuous from page to
						// page.
						if(j == 0 && track.getX() > curPage*scrollPane.getWidth()) {
							Image trackHead = new Image(SharedResources.getInstance().trackHorizontal);
							// Inserting at index 0 draws the filler behind every other actor in
							// the group.
							scrollGroup.addActorAt(0, trackHead);
							trackHead.setPosition(track.getX() - 91, track.getY());
						} else if(j == 20 && track.getX() + 91 < (curPage + 1)*scrollPane.getWidth()) {
							Image trackTail = new Image(SharedResources.getInstance().trackHorizontal);
							scrollGroup.addActorAt(0, trackTail);
							trackTail.setPosition(track.getX() + 91, track.getY());
						}
					}
				} else {
					// Odd pages use the same columns but row 0 is at the bottom, so the corner
					// pieces are rotated to run upward instead.
					for(int j = 0; j < 21; j++){
						Image track;
						if(j == 7) {
							track = new Image(new TextureRegionDrawable(SharedResources.getInstance().trackCornerDown));
							track.setOrigin(track.getWidth()/2, track.getHeight()/2);
							track.rotateBy(180);
						} else if(j == 14) {
							track = new Image(new TextureRegionDrawable(SharedResources.getInstance().trackCornerUp));
							track.setOrigin(track.getWidth()/2, track.getHeight()/2);
							track.rotateBy(180);
						} else if(j == 6) {
							track = new Image(new TextureRegionDrawable(SharedResources.getInstance().trackCornerDown));
							track.setOrigin(track.getWidth()/2, track.getHeight()/2);
							track.rotateBy(-90);
						} else if(j == 13) {
							track = new Image(new TextureRegionDrawable(SharedResources.getInstance().trackCornerUp));
							track.setOrigin(track.getWidth()/2, track.getHeight()/2);
							track.rotateBy(90);
						} else {
							track = new Image(SharedResources.getInstance().trackHorizontal);
						}
						scrollGroup.addActor(track);
						track.setPosition(
								curPage*scrollPane.getWidth() + (scrollPane.getWidth() - 637)/2 + j%7*91,
								3.5f + j/7*91);
						if(j == 0 && curPage != 0 && track.getX() > curPage*scrollPane.getWidth()) {
							Image trackHead = new Image(SharedResources.getInstance().trackHorizontal);
							scrollGroup.addActorAt(0, trackHead);
							trackHead.setPosition(track.getX() - 91, track.getY());
						} else if(j == 20 && track.getX() + 91 < (curPage + 1)*scrollPane.getWidth()) {
							Image trackTail = new Image(SharedResources.getInstance().trackHorizontal);
							scrollGroup.addActorAt(0, trackTail);
							trackTail.setPosition(track.getX() + 91, track.getY());
						}
					}
				}
			}
			// Blocks go into scrollGroup in level order; show depends on this order when it
			// matches blocks to star characters.
			LevelBlock level = new LevelBlock(game, i, levels[i]);
			scrollGroup.addActor(level);
			// Rows sit in 91-high bands starting at y 185.5, 94.5 and 3.5; (91 - height)/2 centers
			// a block in its band. For example, a 61-high block in the top band goes to y 200.5.
			if(curPage%2 == 0){
				if(i%LevelScreenResources.getLevelSize() < 7){
					level.setPosition(
						curPage*scrollPane.getWidth() + LevelScreenResources.getLevelPositionX(i%LevelScreenResources.getLevelSize()),
						185.5f + (91 - level.getHeight())/2);
				} else if(i%LevelScreenResources.getLevelSize() < 8) {
					// The slots at page offsets 7 and 15 sit centered on the line between two
					// bands, next to the corner that joins the rows.
					level.setPosition(
							curPage*scrollPane.getWidth() + LevelScreenResources.getLevelPositionX(i%LevelScreenResources.getLevelSize()),
							185.5f - level.getHeight()/2);
				} else if(i%LevelScreenResources.getLevelSize() < 15) {
					level.setPosition(
							curPage*scrollPane.getWidth() + LevelScreenResources.getLevelPositionX(i%LevelScreenResources.getLevelSize()),
							94.5f + (91 - level.getHeight())/2);
				} else if(i%LevelScreenResources.getLevelSize() < 16) {
					level.setPosition(
							curPage*scrollPane.getWidth() + LevelScreenResources.getLevelPositionX(i%LevelScreenResources.getLevelSize()),
							94.5f - level.getHeight()/2);
				} else {
					level.setPosition(
							curPage*scrollPane.getWidth() + LevelScreenResources.getLevelPositionX(i%LevelScreenResources.getLevelSize()),
							3.5f + (91 - level.getHeight())/2);
				}
			} else {
				// Odd pages mirror the bands: the first seven slots take the bottom band and the
				// last slots take the top.
				if(i%LevelScreenResources.getLevelSize() < 7){
					level.setPosition(
						curPage*scrollPane.getWidth() + LevelScreenResources.getLevelPositionX(i%LevelScreenResources.getLevelSize()),
						3.5f + (91 - level.getHeight())/2);
				} else if(i%LevelScreenResources.getLevelSize() < 8) {
					level.setPosition(
							curPage*scrollPane.getWidth() + LevelScreenResources.getLevelPositionX(i%LevelScreenResources.getLevelSize()),
							94.5f - level.getHeight()/2);
				} else if(i%LevelScreenResources.getLevelSize() < 15) {
					level.setPosition(
							curPage*scrollPane.getWidth() + LevelScreenResources.getLevelPositionX(i%LevelScreenResources.getLevelSize()),
							94.5f + (91 - level.getHeight())/2);
				} else if(i%LevelScreenResources.getLevelSize() < 16) {
					level.setPosition(
							curPage*scrollPane.getWidth() + LevelScreenResources.getLevelPositionX(i%LevelScreenResources.getLevelSize()),
							185.5f - level.getHeight()/2);
				} else {
					level.setPosition(
							curPage*scrollPane.getWidth() + LevelScreenResources.getLevelPositionX(i%LevelScreenResources.getLevelSize()),
							185.5f + (91 - level.getHeight())/2);
				}
			}
			// The page counter moves on only after the last slot of a page is filled.
			if(i%LevelScreenResources.getLevelSize() == LevelScreenResources.getLevelSize()-1)
				curPage++;
		}
		
		// Rounds up so a partial last page counts. For example, 45 levels with 20 per page give 3
		// pages.
		pages = (int)Math.ceil((double)levels.length / LevelScreenResources.getLevelSize());
		// The group's width sets how far the pane can scroll: one pane width per page.
		scrollGroup.setWidth(pages * scrollPane.getWidth());
		stage.addActor(scrollPane);
		// Lays out the pane now so page scrolling in show works on the first display.
		scrollPane.layout();
		
		for(int i = 0; i < pages; i++) {
			Image progressBackground = new Image(SharedResources.getInstance().pageBackground);
			// The dot row is centered on the screen. For example, with 3 pages, an 800-wide game
			// and 20-wide dots: start (800 - 120 - 20)/2 = 330, and dots at 330, 390 and 450.
			progressBackground.setPosition(
					(game.getWidth() - (pages - 1) * pageDistance - progressBackground.getWidth())/2 + i*pageDistance,
					4);
			stage.addActor(progressBackground);
		}
		pageIndicator = new Image(SharedResources.getInstance().pageIndicator);
		// The indicator starts on the first dot; scrolledToPage shifts it by pageDistance per
		// page.
		pageIndicator.setPosition((game.getWidth() - (pages - 1) * pageDistance - pageIndicator.getWidth())/2, 4);
		stage.addActor(pageIndicator);
		
		infoTexts = PackScreenResources.getPack(game.getCurPackID()).getBoards();
		// The first board text is read here, so the pack must have at least one board.
		infoLabel = new Label(infoTexts[0], game.skin, "magneto36", Color.YELLOW);
		// Scales the label's font to 11/12 of its size.
		infoLabel.setFontScale(0.9166666666666666666666666666667f);
		infoLabel.setPosition((game.getWidth() - infoLabel.getWidth())/2 + 17, 375);
		infoLabel.setAlignment(Align.center);
		stage.addActor(infoLabel);
		
		levelselect_train = new Image(SharedResources.getInstance().imageTrain);
		// Starts two train widths left of page 0, out of view, so the first slide-in in
		// scrolledToPage always runs.
		levelselect_train.setPosition(-levelselect_train.getWidth() * 2, trainHigh);
		// Adding the train to scrollGroup makes it scroll with the pages.
		scrollGroup.addActor(levelselect_train);
		
		OneGroupButton backButton = new OneGroupButton();
		Image back = new Image(SharedResources.getInstance().buttonBack);
		backButton.addActor(back);
		backButton.setWidth(back.getWidth());
		backButton.setHeight(back.getHeight());
		backButton.setOrigin(back.getWidth()/2, back.getHeight()/2);
		Image arrow = new Image(SharedResources.getInstance().imageArrow);
		arrow.setPosition((back.getWidth() - arrow.getWidth())/2, (back.getHeight() - arrow.getHeight())/2);
		backButton.addActor(arrow);
		backButton.setPosition(1, game.getHeight()-backButton.getHeight()-20);
		backButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				Gdx.app.log(TAG, "backButton");
				game.backLastScreen();
			}
		});
		stage.addActor(backButton);
		
		// Added after the back button, so the bar is drawn over it, as stage actors draw in
		// insertion order.
		Image backgroundBar = new Image(SharedResources.getInstance().backgroundBar);
		backgroundBar.setWidth(game.getWidth());
		backgroundBar.setPosition(0, game.getHeight() - backgroundBar.getHeight());
		stage.addActor(backgroundBar);

		super.init();
    }
	
	public boolean hasPreLevel(){
		// Callers check this before getPreLevel; that method decrements the ID without any bounds
		// check.
		return game.getCurLevelID() > 0;
	}
	
	public boolean hasNextLevel(){
		// The upper bound is the number of lines read from this screen's pack file.
		return game.getCurLevelID() < levels.length-1;
	}
	
	public String getPreLevel(){
		// Moves the game's current level ID back by one and returns that level's string. Calling
		// it at ID 0 indexes levels[-1].
		game.setCurLevelID(game.getCurLevelID()-1);
		return levels[game.getCurLevelID()];
	}
	
	public String getNextLevel(){
		// Same as getPreLevel but forward; call hasNextLevel first or the index runs past levels.
		game.setCurLevelID(game.getCurLevelID()+1);
		return levels[game.getCurLevelID()];
	}

	private void checkTutorials() {
		// Removing the old hand first keeps repeated show calls from stacking hands.
		if(handImage != null) {
			handImage.remove();
			handImage = null;
		}
		if(!EncryptedPreferences.getInstance().getBoolean("Tutorial" +
				TutorialTypes.original.ordinal(), false)) {
			handImage = new Image(SharedResources.getInstance().imageHand);
			stage.addActor(handImage);
			// Loop: jump instantly near the first level, move 5 left and 5 up over 0.1 s, pause
			// 0.1 s, then repeat. This gives a tapping motion.
			handImage.addAction(Actions.forever(Actions.sequence(
					Actions.moveTo(LevelScreenResources.getLevelPositionX(0) + handImage.getWidth(),
							LevelScreenResources.getLevelPositionY(0) - handImage.getHeight() + 30, 0),
					Actions.moveBy(-5, 5, .1f),
					Actions.delay(.1f))));
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Until the first tutorial is done, only touches on the first level are passed on
		if(!EncryptedPreferences.getInstance().getBoolean("Tutorial" +
				TutorialTypes.original.ordinal(), false)) {
			// Screen coordinates are scaled to stage size. Screen y grows downward, so the checks
			// below compare against game height minus stageY.
			float stageX = screenX*game.getWidth()/Gdx.graphics.getWidth();
			float stageY = screenY*game.getHeight()/Gdx.graphics.getHeight();
			// The accepted box runs from 5 before to 60 past the first level's position, measured
			// relative to the scroll pane's origin.
			if(stageX > scrollPane.getX() + LevelScreenResources.getLevelPositionX(0) - 5 &&
					stageX < scrollPane.getX() + LevelScreenResources.getLevelPositionX(0) + 60 &&
					game.getHeight() - stageY > scrollPane.getY() + LevelScreenResources.getLevelPositionY(0) - 5 &&
					game.getHeight() - stageY < scrollPane.getY() + LevelScreenResources.getLevelPositionY(0) + 60) {
				return super.touchDown(screenX, screenY, pointer, button);
			}
			// Returning true consumes the touch, so nothing else on the screen reacts until the
			// tutorial is done.
			return true;
		}
		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return super.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Drags are swallowed during the tutorial so the pane cannot be scrolled away from the
		// first level.
		if(!EncryptedPreferences.getInstance().getBoolean("Tutorial" +
				TutorialTypes.original.ordinal(), false)) {
			return true;
		}
		return super.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public void show() {
		char[] packStar = game.getCurPackStar();
		// progress becomes the index of the first '0' star, or the last index if there is none.
		// firstGood is the first '1' found before that point.
		int progress = packStar.length - 1;
		int firstGood = -1;
		for(int i = 0; i < packStar.length; i++) {
			if(packStar[i] == '0') {
				progress = i;
				break;
			} else if(packStar[i] == '1' && firstGood < 0) {
				firstGood = i;
			}
		}
		int index = 0;
		// Only LevelBlocks take a star character; tracks and the train in the same group are
		// skipped. For example, "3310000" gives progress 3 and firstGood 2.
		for(Actor actor : scrollPane.getChildren()) {
			if(actor instanceof Group) {
				for(Actor block : ((Group) actor).getChildren()) {
					// The star string must have at least as many characters as there are blocks,
					// and each character is turned into a digit by subtracting '0'.
					if(block instanceof LevelBlock) {
						((LevelBlock)block).updateState(packStar[index++]-'0', progress);
					}
				}
			}
		}
		int lastPlayedLevel = EncryptedPreferences.getInstance().getInteger("LastPlayedLevel", -1);
		// A saved last played level above 0 wins. A saved value of 0 is treated the same as having
		// none.
		if(lastPlayedLevel > 0) {
			progress = lastPlayedLevel;
		} else if(progress == packStar.length - 1 && packStar[progress] != '0' && firstGood >= 0) {
			progress = firstGood;
		}
		
		// Integer division turns a level index into its page. For example, index 25 with 20 per
		// page opens page 1.
		scrollPane.setScrollPage(progress/LevelScreenResources.getLevelSize());
		scrollPane.updateVisualScroll();
		curCoins.updateState();
		checkTutorials();
		super.show();
	}

	@Override
	public void scrolledToPage(final int page) {
		pageIndicator.setX((game.getWidth() - (pages - 1) * pageDistance - pageIndicator.getWidth())/2 + page*pageDistance);
		infoLabel.setText(infoTexts[page]);
		// The sound and train only run once the pan has ended and the tutorial is done.
		if(!scrollPane.isPanning() && EncryptedPreferences.getInstance().getBoolean("Tutorial" +
				TutorialTypes.original.ordinal(), false)) {
			Gdx.app.log(TAG, "playScrollSound");
			AudioResources.getInstance().playScrollSound();
			// The task first runs after flingTime and then every 0.1 s. It does nothing while the
			// pane is still scrolling, so the train only moves after the pane settles.
			Timer.schedule(new Timer.Task() {
				
				@Override
				public void run() {
					if(isScheduled() && !scrollPane.isScrolling()) {
						// The train counts as in place when its x lies between one train width
						// left of the page and trainLeft past the page edge, with 1 pixel of
						// slack. Otherwise it snaps to the page's left edge at the row height for
						// that page and slides in over 0.5 s.
						if(levelselect_train.getX() < page*scrollPane.getWidth() - levelselect_train.getWidth() - 1
								|| levelselect_train.getX() > page*scrollPane.getWidth() + trainLeft + 1) {
							levelselect_train.addAction(Actions.sequence(
									Actions.moveTo(page*scrollPane.getWidth() - levelselect_train.getWidth(), (page % 2 == 0) ? trainHigh : trainLow, 0),
									Actions.moveBy(levelselect_train.getWidth() + trainLeft, 0, 0.5f)));
						}
						// The task cancels itself after the first run in which the pane is not
						// scrolling, whether or not the train moved.
						cancel();
					}
				}
			}, flingTime, 0.1f);
		}
	}

	/**
	 * Left empty; this screen only reacts to page changes through scrolledToPage.
	 */
	@Override
	public void scrollToPage(int page, Runnable runnable) {}

}
