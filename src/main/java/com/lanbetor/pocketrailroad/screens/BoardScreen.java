/*
 * Runs one puzzle board where the player drags rail lines between pairs of end dots. It plays
 * either a single pack level or a timed run through randomly drawn levels. Level holds the board
 * and answer paths, and the touch handlers feed cells into it; after each change, updateLabels,
 * reloadTracks and reloadDots rebuild the progress bars, track sprites and markers from that
 * state. Three stages share one camera: bgStage holds scenery and counters, stage holds board
 * actors and buttons, and popupStage holds dialogs and tutorials, drawn in that order with
 * ShapeRenderer fills between them. Progress, counters, tutorial flags and purchases persist in
 * EncryptedPreferences, and analytics events mark plays, results and booster use.
 */
package com.lanbetor.pocketrailroad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.doodlemobile.gamecenter.DoodlePublic;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.gdx.extensions.EncryptedPreferences;
import com.lanbetor.gdx.extensions.OneImageButton;
import com.lanbetor.gdx.extensions.RectMaskedImage;
import com.lanbetor.gdx.extensions.Screenshot;
import com.lanbetor.libfacebook.FacebookUser;
import com.lanbetor.libfacebook.SendEmail;
import com.lanbetor.pocketrailroad.FlowGame;
import com.lanbetor.pocketrailroad.Level;
import com.lanbetor.pocketrailroad.MyUtils;
import com.lanbetor.pocketrailroad.animation.DFAnimation;
import com.lanbetor.pocketrailroad.animation.GridAction;
import com.lanbetor.pocketrailroad.animation.GridAnimationDirection;
import com.lanbetor.pocketrailroad.animation.GridAnimationType;
import com.lanbetor.pocketrailroad.blocks.BranchDot;
import com.lanbetor.pocketrailroad.blocks.FacebookLeaderBoard;
import com.lanbetor.pocketrailroad.blocks.HintButton;
import com.lanbetor.pocketrailroad.blocks.SkipButton;
import com.lanbetor.pocketrailroad.flurry.EventKeys;
import com.lanbetor.pocketrailroad.flurry.EventParameters;
import com.lanbetor.pocketrailroad.flurry.EventTypes;
import com.lanbetor.pocketrailroad.popup.BuyHint;
import com.lanbetor.pocketrailroad.popup.BuySkip;
import com.lanbetor.pocketrailroad.popup.FlingCoinHintSkip;
import com.lanbetor.pocketrailroad.popup.Help;
import com.lanbetor.pocketrailroad.popup.LevelFinished;
import com.lanbetor.pocketrailroad.popup.LevelPaused;
import com.lanbetor.pocketrailroad.popup.RateGame;
import com.lanbetor.pocketrailroad.popup.Tutorial;
import com.lanbetor.pocketrailroad.popup.TutorialTypes;
import com.lanbetor.pocketrailroad.resources.Assets;
import com.lanbetor.pocketrailroad.resources.AudioResources;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;
import com.lanbetor.pocketrailroad.resources.JpgResources;
import com.lanbetor.pocketrailroad.resources.MainScreenResources;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.resources.SharedResources;
import com.lanbetor.pocketrailroad.resources.TimePackScreenResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BoardScreen extends BaseScreen {

	private static final String TAG = BoardScreen.class.getSimpleName();

	/**
	 * Seconds each GridAction takes to move a train across one cell. The same value sizes the
	 * delay before results so they wait for the trains, e.g. a longest line of 6 cells gives
	 * (6-2)*0.25 = 1.0 s.
	 */
	private final float gridAnimationDuration = 0.25f;
	private Level curLevel;
	private LevelFinished levelFinished;
	private LevelPaused levelPaused;
	/**
	 * Level text used in pack mode; timed mode reads its boards from levels instead.
	 */
	private String levelString;
	/**
	 * In timed mode, the number of levels solved in this run. It keeps growing across refills of
	 * levels, so curLevelID - curLevelIDBase is the index into the current batch.
	 */
	private int curLevelID;
	/**
	 * Count of levels in earlier timed batches; gotoNextLevel raises it by the batch size before
	 * loadMoreTimeLevels refills levels.
	 */
	private int curLevelIDBase;
	/**
	 * Side of one square cell in stage units, set by createLevel as boardHeight / sizeRow.
	 */
	private float boardGridSize;
	/**
	 * Board width derived from the cell size, boardGridSize * sizeCol, so wide levels grow
	 * sideways while the height stays fixed.
	 */
	private float boardWidth;
	private float boardHeight;
	/**
	 * The sign selects the mode for the screen's whole life: below zero is pack mode, above zero
	 * is a timed run starting with this many seconds.
	 */
	private int timeLimit = -1;
	/**
	 * Current batch of level strings for a timed run, filled by loadTimeLevels or
	 * loadMoreTimeLevels.
	 */
	private ArrayList<String> levels = new ArrayList<String>();
	private Label countdownIndicator;
	private Image countdown;
	private Label levelLabel;
	private Image trackcount;
	private Label trackcountIndicator;
	private Image coverage;
	private RectMaskedImage coverageIndicator;
	private Label coverageIndicatorLabel;
	private Image raillines;
	private RectMaskedImage raillinesIndicator;
	private Label raillinesIndicatorLabel;
	private HintButton hintButton;
	private BuyHint buyHint;
	private Stage popupStage;
	private Stage bgStage;
	/**
	 * Seconds left in a timed run. It counts down in render and gains 2 s per solved level when
	 * TimeBonus is set.
	 */
	private float timer;
	private ShapeRenderer shapeRenderer;
	private OneImageButton reloadButton;
	private Help help;
	private FacebookLeaderBoard leaderBoard = null;
	/**
	 * True while a line is being dragged: touchDown sets it when a line starts and touchUp clears
	 * it. While it is set, render hides that open line's filled cells and draws the finger circle
	 * in their place.
	 */
	private boolean showFinger = false;
	/**
	 * Set when the drag touches an obstacle or leaves the board. It makes the finger circle
	 * fainter and lets the next move jump any distance along a row or column.
	 */
	private boolean showLighterFinger = false;
	/**
	 * Last touch in stage units, with y still measured from the top as input arrives; render flips
	 * y when drawing the circle.
	 */
	private Vector2 lastTouchDown = new Vector2();
	private SkipButton skipButton = null;
	/**
	 * Number of times the player started a line other than the last one started. Finishing with
	 * track_count equal to lineCount gives the perfect result and two stars.
	 */
	private int track_count = 0;
	/**
	 * lastX holds the row and lastY the column of the cell the drag last reached; touchDragged
	 * measures each new cell against them.
	 */
	private int lastX;
	private int lastY;
	
	/**
	 * Actor groups for board pieces. init adds them to stage in a fixed order, so later groups
	 * draw over earlier ones.
	 */
	private Group dotsOnStage = new Group();
	private Group obstaclesOnStage = new Group();
	private Group bridgesOnStage = new Group();
	private Group bendsOnStage = new Group();
	private Group branchesOnStage = new Group();
    /**
     * Track sprites per answer line, indexed like answerLine. reloadTracks reuses these images
     * between calls so each drag step does not allocate a full new set.
     */
    private ArrayList<ArrayList<RectMaskedImage>> tracks = new ArrayList<ArrayList<RectMaskedImage>>();
	private Group tracksOnStage = new Group();
	private Group trainsOnStage = new Group();
	/**
	 * Index of the line started most recently, or -1 before any. updateLastLine compares against
	 * it to decide whether a start counts as a new track.
	 */
	private int lastLine = -1;
	private BuySkip buySkip;
	/**
	 * Set by takeScreenShot and cleared by render right after captureScreen, so exactly one
	 * capture runs after the board has been drawn.
	 */
	private boolean shouldCaptureScreen;
	/**
	 * Set by the writer thread in captureScreen once writing has ended, whether it worked or
	 * failed; the polling task in takeScreenShot waits for it.
	 */
	private boolean isScreenShotAvailable;
	/**
	 * Text form of the answer, stored only when writing the screenshot fails; each new request
	 * resets it to null.
	 */
	private String charAnswer;
	/**
	 * Cooldown in seconds for the track sound. touchDragged sets it to 0.2 and render counts it
	 * down, so the sound plays at most about five times a second.
	 */
	private float trackSoundTimer = -1;
	private Tutorial tutorial;
	/**
	 * Type and step of the active tutorial. tutorial is non-null only while a step is on screen,
	 * and all three touch handlers read these to route input.
	 */
	private TutorialTypes tutorialType;
	private int tutorialStep;
	private Image handImage;
	private Image attentionRect;
	private Label packlevelLabel;
	private RateGame rateGame;
	
	/**
	 * Non-null while play time is accumulated for achievements 1 and 2; render clears it once both
	 * are held.
	 */
	private Date startTime = null;
	/**
	 * Cumulative play time in seconds, loaded from CumGameTime in show and saved back every five
	 * whole seconds by render.
	 */
	private float gameTime = 0;
	/**
	 * Dash length in stage units for the grid; the dash period is twice this, so dashes of 12
	 * alternate with gaps of 12.
	 */
	private final float lineStep = 12;
	/**
	 * Hints used on the current level. createLevel and reload reset it, and it only counts toward
	 * achievements 21 and 22.
	 */
	private int usedHints;
	
	/**
	 * Shared setup for both modes. boardHeight is the shorter game side less 30, e.g. an 800x480
	 * game gives 450. Both extra stages take stage's camera so every layer maps the same
	 * coordinates, and the ShapeRenderer takes that camera's matrix once here.
	 */
	private BoardScreen(FlowGame game) {
		super(game);
		boardHeight = Math.min(game.getWidth(), game.getHeight()) - 30;
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setProjectionMatrix(this.stage.getCamera().combined);
		
		popupStage = new Stage(new StretchViewport(game.getWidth(), game.getHeight()));
		popupStage.getViewport().setCamera(this.stage.getCamera());
		
		bgStage = new Stage(new StretchViewport(game.getWidth(), game.getHeight()));
		bgStage.getViewport().setCamera(this.stage.getCamera());
	}

	/**
	 * Pack-mode screen for one level string; timeLimit -1 makes init and every later branch take
	 * the pack path.
	 */
	public BoardScreen(FlowGame flowGame, String levelString) {
		this(flowGame);
		this.levelString = levelString;
		timeLimit = -1;
		init();
	}

	/**
	 * A positive timeLimit starts a timed run; init then ignores levelString and draws its own
	 * batch.
	 */
	public BoardScreen(FlowGame flowGame, String levelString, int timeLimit) {
		this(flowGame);
		this.levelString = levelString;
		this.timeLimit = timeLimit;
		init();
	}

	/**
	 * Builds a Level from text and sizes the board from it. Old track and train actors are dropped
	 * first because their positions belong to the previous grid. Example: boardHeight 450 and a
	 * level with sizeRow 5 and sizeCol 6 gives cells of 90 and boardWidth 540.
	 */
	private Level createLevel(String levelString) {
		clearTracks();
		clearTrains();
		Level retLevel = new Level(levelString);
		boardGridSize = boardHeight / retLevel.sizeRow;
		boardWidth = boardGridSize * retLevel.sizeCol;
		// With TracksMachine owned, each level starts with one line solved by hint(), which counts
		// as the first track. The first level of pack 0 is exempt until its tutorial is done, so
		// the tutorial board starts empty.
		if (EncryptedPreferences.getInstance().getBoolean("TracksMachine", false) && (game.getCurPackID() != 0 || game.getCurLevelID() != 0 || EncryptedPreferences.getInstance().getBoolean("Tutorial" + TutorialTypes.original.ordinal(), false))) {
			retLevel.hint();
			track_count = 1;
            lastLine = retLevel.curAnswerLine;
		} else {
			track_count = 0;
            lastLine = -1;
		}

        usedHints = 0;

		// Pack mode only: marks the level as played, remembers it as LastPlayedLevel and logs a
		// play event. The flush also persists the counters updatePackPlayed wrote.
		if (timeLimit < 0) {
			updatePackPlayed();
			EncryptedPreferences.getInstance().putInteger("LastPlayedLevel", game.getCurLevelID());
			EncryptedPreferences.getInstance().flush();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(EventParameters.packlevel.toString(), PackScreenResources.getPack(
					game.getCurPackID()).getId() + "_" + (game.getCurLevelID() + 1));
			((FlurryInterface)game.android_app).logEvent(EventKeys.Level_Play_Replay.toString(), parameters);
		}

		return retLevel;
	}
	
	/**
	 * Shows the first step of at most one tutorial whose done flag, stored under "Tutorial" plus
	 * the type's ordinal, is not set yet. Timed mode checks only the time attack tutorial. In pack
	 * mode, the first level of each of packs 0 to 4 has its own tutorial, and the method returns
	 * once that one is shown. Otherwise control falls through to the hint tutorial, which can
	 * start on any pack level. Each popup is centred on screen and its start is logged.
	 */
	private void checkTutorials() {
		if (timeLimit > 0) {
			tutorialType = TutorialTypes.timeattack;
			if (!EncryptedPreferences.getInstance().getBoolean("Tutorial"+tutorialType.ordinal(), false)) {
				tutorialStep = 0;
				tutorial = new Tutorial(game, this, tutorialType, tutorialStep);
				popupStage.addActor(tutorial);
				tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2);
				
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put(EventParameters.type.toString(), tutorialType.toString());
				((FlurryInterface)game.android_app).logEvent(EventKeys.Tutorial_Start.toString(), parameters);
			}
		} else {
			if (game.getCurPackID()==0 && game.getCurLevelID()==0) {
				tutorialType = TutorialTypes.original;
				if (!EncryptedPreferences.getInstance().getBoolean("Tutorial"+tutorialType.ordinal(), false)) {
					tutorialStep = 0;
					tutorial = new Tutorial(game, this, tutorialType, tutorialStep);
					popupStage.addActor(tutorial);
					tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2);
					
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put(EventParameters.type.toString(), tutorialType.toString());
					((FlurryInterface)game.android_app).logEvent(EventKeys.Tutorial_Start.toString(), parameters);
					return;
				}
			} else if (game.getCurPackID() == 1 && game.getCurLevelID() == 0) {
				tutorialType = TutorialTypes.bridge;
				if (!EncryptedPreferences.getInstance().getBoolean("Tutorial"+tutorialType.ordinal(), false)) {
					tutorialStep = 0;
					tutorial = new Tutorial(game, this, tutorialType, tutorialStep);
					popupStage.addActor(tutorial);
					tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2);
					
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put(EventParameters.type.toString(), tutorialType.toString());
					((FlurryInterface)game.android_app).logEvent(EventKeys.Tutorial_Start.toString(), parameters);
					return;
				}
			} else if (game.getCurPackID() == 2 && game.getCurLevelID() == 0) {
				tutorialType = TutorialTypes.branch;
				if (!EncryptedPreferences.getInstance().getBoolean("Tutorial"+tutorialType.ordinal(), false)) {
					tutorialStep = 0;
					tutorial = new Tutorial(game, this, tutorialType, tutorialStep);
					popupStage.addActor(tutorial);
					tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2);
					
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put(EventParameters.type.toString(), tutorialType.toString());
					((FlurryInterface)game.android_app).logEvent(EventKeys.Tutorial_Start.toString(), parameters);
					return;
				}
			} else if (game.getCurPackID() == 3 && game.getCurLevelID() == 0) {
				tutorialType = TutorialTypes.bend;
				if (!EncryptedPreferences.getInstance().getBoolean("Tutorial"+tutorialType.ordinal(), false)) {
					tutorialStep = 0;
					tutorial = new Tutorial(game, this, tutorialType, tutorialStep);
					popupStage.addActor(tutorial);
					tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2);
					
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put(EventParameters.type.toString(), tutorialType.toString());
					((FlurryInterface)game.android_app).logEvent(EventKeys.Tutorial_Start.toString(), parameters);
					return;
				}
			} else if (game.getCurPackID() == 4 && game.getCurLevelID() == 0) {
				tutorialType = TutorialTypes.obstacle;
				if (!EncryptedPreferences.getInstance().getBoolean("Tutorial"+tutorialType.ordinal(), false)) {
					tutorialStep = 0;
					tutorial = new Tutorial(game, this, tutorialType, tutorialStep);
					popupStage.addActor(tutorial);
					tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2);
					
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put(EventParameters.type.toString(), tutorialType.toString());
					((FlurryInterface)game.android_app).logEvent(EventKeys.Tutorial_Start.toString(), parameters);
					return;
				}
			}
			// Reached when no pack tutorial was shown, including on a pack's first level once that
			// pack's tutorial is done.
			tutorialType = TutorialTypes.hint;
			if (!EncryptedPreferences.getInstance().getBoolean("Tutorial"+tutorialType.ordinal(), false)) {
				tutorialStep = 0;
				tutorial = new Tutorial(game, this, tutorialType, tutorialStep);
				popupStage.addActor(tutorial);
				tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2);
				
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put(EventParameters.type.toString(), tutorialType.toString());
				((FlurryInterface)game.android_app).logEvent(EventKeys.Tutorial_Start.toString(), parameters);

                // After 0.2 s the hint button is revealed and pointed at. Five free hints are
                // granted the first time, and again whenever the stored count is zero when this
                // step starts.
                Timer.schedule(new Timer.Task() {

					@Override
					public void run() {
						hintButton.setVisible(true);

						if (!EncryptedPreferences.getInstance().getBoolean("TutorialHints", false) || EncryptedPreferences.getInstance().getInteger("Hints", 0) == 0) {
							FlingCoinHintSkip flingHint = new FlingCoinHintSkip(1, 5);
							popupStage.addActor(flingHint);
							flingHint.setPosition(Math.min(hintButton.getX()+(hintButton.getWidth()-flingHint.getWidth())/2, game.getWidth()-flingHint.getWidth()-5), 
									hintButton.getY()+hintButton.getHeight()/2);
							int amount = 5;
							int hints = EncryptedPreferences.getInstance().getInteger("Hints", 0);
							hints += amount;
							EncryptedPreferences.getInstance().putInteger("Hints", hints);
							EncryptedPreferences.getInstance().putBoolean("TutorialHints", true);
							EncryptedPreferences.getInstance().flush();
							hintButton.updateState();
						}

						// The frame is a fixed 90x135, centred on the hint button;
						// gotoNextTutorialStep removes it together with the hand.
						attentionRect = new Image(MainScreenResources.getInstance().attentionRect);
						attentionRect.setWidth(90);
						attentionRect.setHeight(135);
						popupStage.addActor(attentionRect);
						attentionRect.setPosition(hintButton.getX()+(hintButton.getWidth()-attentionRect.getWidth())/2, 
								hintButton.getY()+(hintButton.getHeight()-attentionRect.getHeight())/2);

						handImage = new Image(SharedResources.getInstance().imageHand);
						popupStage.addActor(handImage);
						// Loops forever: jump to just below the frame, slide 5 left and 5 up over
						// 0.1 s, then wait 0.1 s, which reads as a repeated tap on the button.
						handImage.addAction(
								Actions.forever(
										Actions.sequence(
												Actions.moveTo(attentionRect.getX()+(attentionRect.getWidth()-handImage.getWidth())/2+20, 
														attentionRect.getY()-10, 0),
														Actions.moveBy(-5, 5, 0.1f),
														Actions.delay(0.1f)
												)
										)
								);

					}
				}, 0.2f);
			}
		}
	}

	@Override
	public void init() {
		if (timeLimit >0) {
			loadTimeLevels();

			curLevelID = 0;
			curLevelIDBase = 0;

			curLevel = createLevel(levels.get(curLevelID));
			levelFinished = new LevelFinished(game, this, true);
			levelPaused = new LevelPaused(game, this, true);

			leaderBoard = new FacebookLeaderBoard(game, false);
			popupStage.addActor(leaderBoard);
			leaderBoard.setVisible(false);
			leaderBoard.setFolded(false);

			// Popups start with their bottom at the screen height, just above the visible area,
			// until show() is called on them.
			levelFinished.setPosition((game.getWidth()-levelFinished.getWidth())/2, game.getHeight());
			popupStage.addActor(levelFinished);
			levelPaused.setPosition((game.getWidth()-levelPaused.getWidth())/2, game.getHeight());
			popupStage.addActor(levelPaused);
		} else {
			curLevel = createLevel(levelString);
			levelFinished = new LevelFinished(game, this, false);
			levelPaused = new LevelPaused(game, this, false);
			levelFinished.setPosition((game.getWidth()-levelFinished.getWidth())/2, game.getHeight());
			popupStage.addActor(levelFinished);
			levelPaused.setPosition((game.getWidth()-levelPaused.getWidth())/2, game.getHeight());
			popupStage.addActor(levelPaused);
		}
		Image background = new Image(JpgResources.getInstance().backgroundGrass);
		background.setWidth(game.getWidth());
		background.setHeight(game.getHeight());
		bgStage.addActor(background);

		Image pauseLeaf = new Image(SharedResources.getInstance().leaf);
		pauseLeaf.setPosition(game.getWidth()-pauseLeaf.getWidth(), game.getHeight()-pauseLeaf.getHeight());
		bgStage.addActor(pauseLeaf);

		OneImageButton pauseButton = new OneImageButton(BoardScreenResources.getInstance().buttonPause);
		pauseButton.setPosition(pauseLeaf.getX()+14, pauseLeaf.getY()+12);
		pauseButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				Gdx.app.log(TAG, "pause");
				levelPaused.show();
				// Pausing a timed run stores the current count as the best when it is higher,
				// without the time's-up events.
				if (timeLimit > 0) {
					saveBest(false);
				}
			}
		});
		stage.addActor(pauseButton);

		Image stateWood = new Image(BoardScreenResources.getInstance().stateWood);
		bgStage.addActor(stateWood);

		// The state panel stacks downward from the top of stateWood: coverage header, its bar,
		// rail lines header, its bar, then the countdown or the track counter. Each piece is
		// centred on the panel and shifted 2 to the left.
		coverage = new Image(BoardScreenResources.getInstance().stateCoverage);
		coverage.setPosition((stateWood.getWidth()-coverage.getWidth())/2-2, 
				stateWood.getHeight()-coverage.getHeight()-20);
		bgStage.addActor(coverage);

		Image coverage_bg = new Image(BoardScreenResources.getInstance().state_bg);
		coverage_bg.setPosition((stateWood.getWidth()-coverage_bg.getWidth())/2-2, 
				coverage.getY()-coverage_bg.getHeight()-4);
		bgStage.addActor(coverage_bg);

		// The bar keeps its full size and is cropped by a mask; updateLabels sets the mask width
		// to the filled fraction. The camera is switched to bgStage's because the bar is drawn on
		// that stage.
		coverageIndicator = new RectMaskedImage(BoardScreenResources.getInstance().stateIndicatorGreen, this.stage.getCamera());
		coverageIndicator.setPosition((stateWood.getWidth()-coverageIndicator.getWidth())/2-2, 
				coverage_bg.getY()+(coverage_bg.getHeight()-coverageIndicator.getHeight())/2);
		coverageIndicator.setCamera(bgStage.getCamera());
		bgStage.addActor(coverageIndicator);

		// Text is only a placeholder until updateLabels runs; the position comes from the width of
		// this initial text.
		coverageIndicatorLabel = new Label("100%", game.skin, "magneto26", Color.valueOf("69edff"));
		coverageIndicatorLabel.setPosition(coverage.getX()+(coverage.getWidth()-coverageIndicatorLabel.getWidth())/2, 
				coverage.getY()+coverage.getHeight()-15-coverageIndicatorLabel.getHeight()/2);
		coverageIndicatorLabel.setAlignment(Align.right);
		bgStage.addActor(coverageIndicatorLabel);

		raillines = new Image(BoardScreenResources.getInstance().stateRaillines);
		raillines.setPosition((stateWood.getWidth()-raillines.getWidth())/2-2, 
				coverage_bg.getY()-raillines.getHeight()-12);
		bgStage.addActor(raillines);

		Image raillines_bg = new Image(BoardScreenResources.getInstance().state_bg);
		raillines_bg.setPosition((stateWood.getWidth()-raillines_bg.getWidth())/2-2, 
				raillines.getY()-raillines_bg.getHeight()-4);
		bgStage.addActor(raillines_bg);

		raillinesIndicator = new RectMaskedImage(BoardScreenResources.getInstance().stateIndicatorYellow, this.stage.getCamera());
		raillinesIndicator.setPosition((stateWood.getWidth()-raillinesIndicator.getWidth())/2-2, 
				raillines_bg.getY()+(raillines_bg.getHeight()-raillinesIndicator.getHeight())/2);
		raillinesIndicator.setCamera(bgStage.getCamera());
		bgStage.addActor(raillinesIndicator);

		raillinesIndicatorLabel = new Label("0/0", game.skin, "magneto26", Color.valueOf("fdff75"));
		raillinesIndicatorLabel.setPosition(raillines.getX()+(raillines.getWidth()-raillinesIndicatorLabel.getWidth())/2, 
				raillines.getY()+raillines.getHeight()-16-raillinesIndicatorLabel.getHeight()/2);
		raillinesIndicatorLabel.setAlignment(Align.right);
		bgStage.addActor(raillinesIndicatorLabel);

		// Timed mode shows a countdown where pack mode shows the track counter, so only one of
		// countdownIndicator and trackcountIndicator exists on a screen.
		if (timeLimit > 0) {
			countdown = new Image(BoardScreenResources.getInstance().stateCountDown);
			countdown.setPosition((stateWood.getWidth()-countdown.getWidth())/2-2, 
					raillines_bg.getY()-countdown.getHeight()-12);
			bgStage.addActor(countdown);
			
			countdownIndicator = new Label("00:00", game.skin, "magneto26", Color.valueOf("ffbb6e"));
			// The font is narrowed to 90%, and the centring uses the scaled width so "00:00" still
			// sits in the middle of the header.
			countdownIndicator.setFontScaleX(0.90f);
			countdownIndicator.setPosition(countdown.getX()+(countdown.getWidth()-countdownIndicator.getWidth()*
					countdownIndicator.getFontScaleX())/2, 
					countdown.getY()+countdown.getHeight()-15-countdownIndicator.getHeight()/2);
			bgStage.addActor(countdownIndicator);
		} else {
			trackcount = new Image(BoardScreenResources.getInstance().stateTracks);
			trackcount.setPosition((stateWood.getWidth()-trackcount.getWidth())/2-2, 
					raillines_bg.getY()-trackcount.getHeight()-12);
			bgStage.addActor(trackcount);
			
			trackcountIndicator = new Label("0", game.skin, "magneto26", Color.valueOf("ffbb6e"));
			trackcountIndicator.setPosition(trackcount.getX()+(trackcount.getWidth()-trackcountIndicator.getWidth())/2, 
					trackcount.getY()+trackcount.getHeight()-15-trackcountIndicator.getHeight()/2);
			trackcountIndicator.setAlignment(Align.center);
			bgStage.addActor(trackcountIndicator);
		}
		
		Image level = new Image(BoardScreenResources.getInstance().backgroundLevel);
		level.setPosition(0, game.getHeight()-level.getHeight()-10);
		bgStage.addActor(level);

		// Centred 36 units from the left edge and 65 above the bottom of the level badge.
		levelLabel = new Label("0", game.skin, "magneto36", Color.valueOf("fff94f"));
		levelLabel.setAlignment(Align.center);
		levelLabel.setPosition(36-levelLabel.getWidth()/2, 
				level.getY()+65-levelLabel.getHeight()/2);
		bgStage.addActor(levelLabel);

		if (timeLimit > 0) {
			Image solvedText = new Image(BoardScreenResources.getInstance().solvedText);
			bgStage.addActor(solvedText);
			solvedText.setPosition(-1, levelLabel.getY()-solvedText.getHeight());
		}
		
		Image backgroundBar = new Image(SharedResources.getInstance().backgroundBar);
		backgroundBar.setWidth(game.getWidth());
		backgroundBar.setPosition(0, game.getHeight()-backgroundBar.getHeight());
		bgStage.addActor(backgroundBar);
		
		hintButton = new HintButton(game);
		stage.addActor(hintButton);
		hintButton.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AudioResources.getInstance().playButtonSound();
				getHint();
			}
		});

		buyHint = new BuyHint(game, this);
		buyHint.setPosition((game.getWidth()-buyHint.getWidth())/2, game.getHeight());
		popupStage.addActor(buyHint);
		
		// The rating popup is only built for pack levels with index below 12 that have not been
		// rated. gotoNextLevel shows it on reaching index 12. rateGame stays null in every other
		// case, so each use checks for null.
		if (timeLimit<0 && game.getCurLevelID() < 12 && !EncryptedPreferences.getInstance().getBoolean("RateGame", false)) {
			rateGame = new RateGame(game);
			rateGame.setPosition((game.getWidth()-rateGame.getWidth())/2, game.getHeight()); 
			popupStage.addActor(rateGame);
		}
		
		if (timeLimit > 0) {
			skipButton = new SkipButton(game);
			this.stage.addActor(skipButton);
			// A skip spends one stored skip to swap the current timed level for another random one
			// without changing the run count. With no skips left it opens the purchase popup.
			// During the time attack tutorial a skip also advances the tutorial.
			skipButton.addListener(new ChangeListener() {
				
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playButtonSound();
					int skips = EncryptedPreferences.getInstance().getInteger("Skips", 0);
					if (skips > 0) {
						skips--;
						EncryptedPreferences.getInstance().putInteger("Skips", skips);
						EncryptedPreferences.getInstance().flush();
						skipButton.updateState();

						reloadTimeLevel();

						Map<String, String> parameters = new HashMap<String, String>();
						if (timeLimit > 0) {
							parameters.put(EventParameters.packlevel.toString(), EventTypes.TimePack.toString()+(game.getCurPackID()+1) 
									+ "_" + (curLevelID));
						} else {
							parameters.put(EventParameters.packlevel.toString(), PackScreenResources.getPack(
									game.getCurPackID()).getId() + "_" + (game.getCurLevelID()+1));
						}
						parameters.put(EventParameters.booster.toString(), EventTypes.Skip.toString());
						((FlurryInterface)game.android_app).logEvent(EventKeys.Booster_Use.toString(), parameters);

						if (tutorial != null) {
							gotoNextTutorialStep();
						}
					} else {
						buySkip.show();
					}
				}
			});
		}

		// BuySkip exists in both modes because backPressed, render and the touch handlers read
		// buySkip.displayed unconditionally.
		buySkip = new BuySkip(game, this);
		buySkip.setPosition((game.getWidth()-buySkip.getWidth())/2, game.getHeight());
		popupStage.addActor(buySkip);

		help = new Help(game);
		help.setPosition((game.getWidth()-help.getWidth())/2, game.getHeight());
		popupStage.addActor(help);
		
		if (timeLimit < 0) {
			reloadButton = new OneImageButton(BoardScreenResources.getInstance().buttonReload);
			reloadButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					AudioResources.getInstance().playButtonSound();
					Gdx.app.log(TAG, "reloadButton");
					reload();
				}
			});
			this.stage.addActor(reloadButton);
		}

		// Button layout differs by mode: timed mode puts hint above skip, pack mode puts hint
		// above reload, both in the lower right corner.
		if (timeLimit > 0) {
			hintButton.setPosition(game.getWidth()-hintButton.getWidth()-12.5f, 170);
			skipButton.setPosition(game.getWidth()-skipButton.getWidth()-10, 10);
		} else {
			reloadButton.setPosition(game.getWidth()-reloadButton.getWidth()-10, 10);
			hintButton.setPosition(game.getWidth()-hintButton.getWidth()-14, 120);
		}
		
		// Add order sets draw order inside stage. Bridge and bend markers lie under the tracks,
		// trains run over tracks, and dots, obstacles and branch markers sit on top.
		this.stage.addActor(bridgesOnStage);
		this.stage.addActor(bendsOnStage);
		this.stage.addActor(tracksOnStage);
		this.stage.addActor(trainsOnStage);
		this.stage.addActor(dotsOnStage);
		this.stage.addActor(obstaclesOnStage);
		this.stage.addActor(branchesOnStage);

		// The timer starts full; updateLabels then formats it into the countdown.
		timer = timeLimit;
		updateLabels();
		reloadDots();
		reloadTracks();
		
		// Hidden pack and level caption that is visible only while takeScreenShot captures the
		// board.
		packlevelLabel = new Label("Level", game.skin, "heavy33", Color.WHITE);
		packlevelLabel.setPosition((game.getWidth()-packlevelLabel.getWidth())/2, (game.getHeight()-packlevelLabel.getHeight())/2);
		packlevelLabel.setAlignment(Align.center);
		this.stage.addActor(packlevelLabel);
		packlevelLabel.setVisible(false);

		hasAchievementPopup = true;
		super.init();
		
		// Timed mode counts the run toward its achievements; pack mode counts a replay of this
		// level.
		if (timeLimit > 0) {
			checkAchievementTimeAttackCount();
		} else {
			updatePackReplay();
		}
		checkTutorials();
		// The hint button stays hidden until the hint tutorial is done; that tutorial's timer task
		// reveals it.
		if (!EncryptedPreferences.getInstance().getBoolean("Tutorial"+TutorialTypes.hint.ordinal(), false)) {
			hintButton.setVisible(false);
		}
	}

	/**
	 * Keeps a per-pack string of '0' and '1' characters, one per level, marking levels ever
	 * played. A missing string means a first play in this pack, which raises PackPlayedCount. A
	 * level's first play flips its character, raises LevelPlayedCount and logs a first-play event;
	 * later plays change nothing. Example: "0100..." played at level 0 becomes "1100...".
	 */
	private void updatePackPlayed() {
		String packPlayed = EncryptedPreferences.getInstance().getString("PackPlayed"+game.getCurPackID(), null);
		char[] packPlayedChars;
		if (packPlayed == null) {
			packPlayedChars = new char[PackScreenResources.packLevels];
			Arrays.fill(packPlayedChars, '0');

			int packPlayedCount = EncryptedPreferences.getInstance().getInteger("PackPlayedCount", 0);
			packPlayedCount++;
			EncryptedPreferences.getInstance().putInteger("PackPlayedCount", packPlayedCount);
		} else {
			packPlayedChars = packPlayed.toCharArray();
		}

		int levelPlayed = packPlayedChars[game.getCurLevelID()] - '0';
		if (levelPlayed == 0) {
			packPlayedChars[game.getCurLevelID()] = '1';
			EncryptedPreferences.getInstance().putString("PackPlayed"+game.getCurPackID(), String.valueOf(packPlayedChars));

			int levelPlayedCount = EncryptedPreferences.getInstance().getInteger("LevelPlayedCount", 0);
			levelPlayedCount++;
			EncryptedPreferences.getInstance().putInteger("LevelPlayedCount", levelPlayedCount);
			EncryptedPreferences.getInstance().flush();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(EventParameters.packlevel.toString(), PackScreenResources.getPack(
					game.getCurPackID()).getId() + "_" + (game.getCurLevelID()+1));
			((FlurryInterface)game.android_app).logEvent(EventKeys.Level_Play_First.toString(), parameters);
		}
	}

	/**
	 * Counts plays of each level as one decimal digit in a per-pack string, and stops counting
	 * once achievement 10 is held. Each call adds one. Going past 9 unlocks achievement 10 and
	 * returns without saving, so the digit stays at 9. Example: '3' becomes '4' and is saved; '9'
	 * gives 10, unlocks and returns.
	 */
	private void updatePackReplay() {
		if (hasAchievement(10)) {
			return;
		}

		String packReplay = EncryptedPreferences.getInstance().getString("PackReplay"+game.getCurPackID(), null);
		char[] packReplayChars;
		if (packReplay == null) {
			packReplayChars = new char[PackScreenResources.packLevels];
			Arrays.fill(packReplayChars, '0');
		} else {
			packReplayChars = packReplay.toCharArray();
		}

		int levelReplay = packReplayChars[game.getCurLevelID()] - '0';
		levelReplay++;
		if (levelReplay > 9) {
			activeAchievement(10);
			return;
		} else {
			packReplayChars[game.getCurLevelID()] = (char) (levelReplay + '0');
		}
		EncryptedPreferences.getInstance().putString("PackReplay"+game.getCurPackID(), String.valueOf(packReplayChars));
		EncryptedPreferences.getInstance().flush();
	}

	/**
	 * Stores the best star count per level as a digit and only ever raises it. A level whose digit
	 * is still 0 logs a first-completion event whatever the stars. Rising to 2 stars adds one to
	 * the Stars total while any of achievements 15, 16 and 17 is missing. At 120, 240 and 360 the
	 * matching achievement unlocks, at most one per call because of the else-if chain.
	 */
	private void updatePackStar(int star) {
		String packStar = EncryptedPreferences.getInstance().getString("PackStar"+game.getCurPackID(), null);
		char[] packStarChars;
		if (packStar == null) {
			packStarChars = new char[PackScreenResources.packLevels];
			Arrays.fill(packStarChars, '0');
		} else {
			packStarChars = packStar.toCharArray();
		}

		int levelStar = packStarChars[game.getCurLevelID()] - '0';
		if (levelStar == 0) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(EventParameters.packlevel.toString(), PackScreenResources.getPack(
					game.getCurPackID()).getId() + "_" + (game.getCurLevelID()+1));
			((FlurryInterface)game.android_app).logEvent(EventKeys.Level_Complete_First.toString(), parameters);
		}
		
		if (levelStar < star) {
			packStarChars[game.getCurLevelID()] = (char) (star + '0');
			EncryptedPreferences.getInstance().putString("PackStar"+game.getCurPackID(), String.valueOf(packStarChars));

			if (star==2 && (!hasAchievement(15) || !hasAchievement(16) ||
					!hasAchievement(17))) {
				int stars = EncryptedPreferences.getInstance().getInteger("Stars", 0);
				stars++;
				EncryptedPreferences.getInstance().putInteger("Stars", stars);
				if (stars>=120 && !hasAchievement(15)) {
					activeAchievement(15);
				} else if (stars>=240 && !hasAchievement(16)) {
					activeAchievement(16);
				} else if (stars>=360 && !hasAchievement(17)) {
					activeAchievement(17);
				}
			}

			EncryptedPreferences.getInstance().flush();
			Gdx.app.log(TAG, "update star");
		}
	}

	/**
	 * Counts timed runs started while any of achievements 11 to 14 is missing, with thresholds 30,
	 * 50, 70 and 100. Only the first missing achievement whose threshold is met unlocks per call:
	 * at 55 with none held, 11 unlocks now and 12 on the next run. A replay event is logged every
	 * time; the first-play event only when the count was zero.
	 */
	private void checkAchievementTimeAttackCount() {
		if (!hasAchievement(11) || !hasAchievement(12) ||
				!hasAchievement(13) || !hasAchievement(14)) {
			int timeAttackCount = EncryptedPreferences.getInstance().getInteger("TimeAttackCount", 0);
			if (timeAttackCount==0) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put(EventParameters.pack.toString(), EventTypes.TimePack.toString()+(game.getCurPackID()+1));
				((FlurryInterface)game.android_app).logEvent(EventKeys.Time_Play_First.toString(), parameters);
			}
			timeAttackCount++;
			EncryptedPreferences.getInstance().putInteger("TimeAttackCount", timeAttackCount);
			EncryptedPreferences.getInstance().flush();
			if (timeAttackCount>=30 && !hasAchievement(11)) {
				activeAchievement(11);
			} else if (timeAttackCount>=50 && !hasAchievement(12)) {
				activeAchievement(12);
			} else if (timeAttackCount>=70 && !hasAchievement(13)) {
				activeAchievement(13);
			} else if (timeAttackCount>=100 && !hasAchievement(14)) {
				activeAchievement(14);
			}
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(EventParameters.pack.toString(), EventTypes.TimePack.toString()+(game.getCurPackID()+1));
		((FlurryInterface)game.android_app).logEvent(EventKeys.Time_Play_Replay.toString(), parameters);
	}

	/**
	 * Fills levels with a fresh random batch. From each timed level file in order, getLevel(i)
	 * different lines are picked by drawing random indexes and rejecting repeats, so earlier files
	 * come first in the batch. Example: a file of 30 lines with getLevel 5 contributes 5 distinct
	 * lines in random order. Files are split on runs of line breaks, one level per line.
	 */
	private void loadTimeLevels() {
		levels.clear();
		
		for(int i = 0; i < TimePackScreenResources.getFilesSize(); i++) {
			FileHandle levelpackFile = Gdx.files.internal("data/"+TimePackScreenResources.getFile(i));
			String level_list[] = levelpackFile.readString().split("[\\r\\n]+");
			int level_num = TimePackScreenResources.getLevel(i);
			ArrayList<Integer> level_index = new ArrayList<Integer>();
			while (level_index.size()<level_num) {
				Integer index = (int) (Math.random()*level_list.length);
				if (!level_index.contains(index)) {
					level_index.add(index);
				}
			}
			for (Integer index : level_index) {
				levels.add(level_list[index]);
			}
		}
	}

	/**
	 * Same draw, but only from the last five files. It replaces the list's content after a batch
	 * is used up, so curLevelIDBase must already hold the size of the old batch.
	 */
	private void loadMoreTimeLevels() {
		levels.clear();
		
		for(int i = TimePackScreenResources.getFilesSize()-5; i < TimePackScreenResources.getFilesSize(); i++) {
			FileHandle levelpackFile = Gdx.files.internal("data/"+TimePackScreenResources.getFile(i));
			String level_list[] = levelpackFile.readString().split("[\\r\\n]+");
			int level_num = TimePackScreenResources.getLevel(i);
			ArrayList<Integer> level_index = new ArrayList<Integer>();
			while (level_index.size()<level_num) {
				Integer index = (int) (Math.random()*level_list.length);
				if (!level_index.contains(index)) {
					level_index.add(index);
				}
			}
			for (Integer index : level_index) {
				levels.add(level_list[index]);
			}
		}
	}

	/**
	 * Swaps the current timed level for a random line of the file it came from and restarts the
	 * board. The file index is the run count divided by the level count of file 0. Past the last
	 * file it cycles through the last five, matching loadMoreTimeLevels. Example with 8 files:
	 * pack 8 maps to file 3, 12 to file 7, and 13 back to 3.
	 */
	private void reloadTimeLevel() {
		int level_num = TimePackScreenResources.getLevel(0);
		int pack = curLevelID / level_num;
		FileHandle levelpackFile = Gdx.files.internal("data/"+TimePackScreenResources.getFile((pack >= TimePackScreenResources.getFilesSize() ? (pack-TimePackScreenResources.getFilesSize())%5+TimePackScreenResources.getFilesSize()-5 : pack)));
		String level_list[] = levelpackFile.readString().split("[\\r\\n]+");
		// The new string overwrites the batch slot, so hasNextLevel and gotoNextLevel continue
		// with the same indexes.
		levels.set(curLevelID-curLevelIDBase, level_list[(int) (Math.random()*level_list.length)]);

		curLevel = createLevel(levels.get(curLevelID-curLevelIDBase));

		AudioResources.getInstance().stopTrainSound();
		AudioResources.getInstance().playResetSound();
		updateLabels();
		reloadDots();
		reloadTracks();
		clearTrains();
	}
	
	@Deprecated
	public boolean hasPreLevel() {
		// Timed mode has a previous level once at least one is solved; pack mode asks the game.
		return timeLimit > 0 ? curLevelID > 0 : game.hasPreLevel();
	}

	/**
	 * In timed mode, returns true while the batch holds a level after the current one. In pack
	 * mode it asks the game. When one of the first five packs has no next level, it also unlocks
	 * that pack's completion achievement, 5 to 9 for packs 0 to 4, so calling it can unlock one.
	 */
	public boolean hasNextLevel() {
		if (timeLimit > 0) {
			return curLevelID-curLevelIDBase < levels.size()-1;
		}
		if (game.getCurPackID() < 5 && !game.hasNextLevel()) {
			if (game.getCurPackID()==0 && !hasAchievement(5)) {
				activeAchievement(5);
			} else if (game.getCurPackID()==1 && !hasAchievement(6)) {
				activeAchievement(6);
			} else if (game.getCurPackID()==2 && !hasAchievement(7)) {
				activeAchievement(7);
			} else if (game.getCurPackID()==3 && !hasAchievement(8)) {
				activeAchievement(8);
			} else if (game.getCurPackID()==4 && !hasAchievement(9)) {
				activeAchievement(9);
			}
		}
		return game.hasNextLevel();
	}

	/**
	 * Syncs marker actors with curLevel, reusing existing children, adding missing ones and
	 * trimming extras from the end. Each marker is scaled to one cell and placed with the cell
	 * formula: col = pos % sizeCol, row = pos / sizeCol, x = grid*col - boardWidth/2 + width/2, y
	 * = grid*(-1-row) + boardHeight/2 + height/2. Dots come in pairs: child 2i is line i's begin
	 * dot and child 2i+1 its end dot.
	 */
	private void reloadDots() {
		SnapshotArray<Actor> children= dotsOnStage.getChildren();
		int i=0;
		for (;i<curLevel.lineCount; i++) {
			int begin = curLevel.answerLine[i].beginPosition;
			int end = curLevel.answerLine[i].endPosition;
			Image dot;
			// Both images of a pair are added together, each built from dot picture i. A pair
			// reused from an earlier level therefore keeps the picture for the same line index.
			if (children.size<=i*2) {
				dot = new Image(BoardScreenResources.getInstance().dots.get(i));
				dotsOnStage.addActor(dot);
				dot = new Image(BoardScreenResources.getInstance().dots.get(i));
				dotsOnStage.addActor(dot);
			}
			dot = (Image) children.get(i*2);
			dot.setScale(boardGridSize / dot.getHeight());
			// Example: game 800x480, grid 90, boardWidth 450, pos 7 on a 5-column board gives col
			// 2 and row 1. Then x = 180-225+400 = 355 and y = -180+225+240 = 285, the cell's
			// bottom-left corner; row 0 is the top row.
			dot.setPosition(boardGridSize*(0+begin%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-begin/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
			// mapLineBranch maps a line index to its branch cell. A dot on that cell is hidden
			// because the branch marker stands there.
			if (curLevel.mapLineBranch.containsKey(i) && begin==curLevel.mapLineBranch.get(i)) {
				dot.setVisible(false);
			} else {
				dot.setVisible(true);
			}

			dot = (Image) children.get(i*2+1);
			dot.setScale(boardGridSize / dot.getHeight());
			dot.setPosition(boardGridSize*(0+end%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-end/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
			if (curLevel.mapLineBranch.containsKey(i) && end==curLevel.mapLineBranch.get(i)) {
				dot.setVisible(false);
			} else {
				dot.setVisible(true);
			}
		}
		// Removes two children per pass, one whole pair.
		while (children.size>curLevel.lineCount*2) {
			dotsOnStage.removeActor(children.get(children.size-1));
			dotsOnStage.removeActor(children.get(children.size-1));
		}

		children = obstaclesOnStage.getChildren();
		for(i=0; i<curLevel.obstacleCount; i++) {
			int begin = curLevel.obstacles[i];
			Image dot;
			if (children.size<=i) {
				dot = new Image(BoardScreenResources.getInstance().dotObstacle);
				obstaclesOnStage.addActor(dot);
			} else {
				dot = (Image) children.get(i);
			}
			dot.setScale(boardGridSize / dot.getHeight());
			dot.setPosition(boardGridSize*(0+begin%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-begin/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
		}
		while (children.size>curLevel.obstacleCount) {
			obstaclesOnStage.removeActor(children.get(children.size-1));
		}
		
		children = bridgesOnStage.getChildren();
		for(i=0; i<curLevel.bridgeCount; i++) {
			int begin = curLevel.bridges[i];
			Image dot;
			if (children.size<=i) {
				dot = new Image(BoardScreenResources.getInstance().dotBridge);
				bridgesOnStage.addActor(dot);
			} else {
				dot = (Image) children.get(i);
			}
			dot.setScale(boardGridSize / dot.getHeight());
			dot.setPosition(boardGridSize*(0+begin%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-begin/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
		}
		while (children.size>curLevel.bridgeCount) {
			bridgesOnStage.removeActor(children.get(children.size-1));
		}
		
		children = bendsOnStage.getChildren();
		for(i=0; i<curLevel.bendCount; i++) {
			int begin = curLevel.bends[i];
			Image dot;
			if (children.size<=i) {
				// A reused bend marker gets its drawable reset because its left or right kind may
				// differ from the previous level's marker at the same index.
				if (curLevel.bendsLeft[i]) {
					dot = new Image(BoardScreenResources.getInstance().dotBendLeft);
				} else {
					dot = new Image(BoardScreenResources.getInstance().dotBendRight);
				}
				bendsOnStage.addActor(dot);
			} else {
				dot = (Image) children.get(i);
				if (curLevel.bendsLeft[i]) {
					dot.setDrawable(new TextureRegionDrawable(BoardScreenResources.getInstance().dotBendLeft));
				} else {
					dot.setDrawable(new TextureRegionDrawable(BoardScreenResources.getInstance().dotBendRight));
				}
			}
			dot.setScale(boardGridSize / dot.getHeight());
			dot.setPosition(boardGridSize*(0+begin%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-begin/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
		}
		while (children.size>curLevel.bendCount) {
			bendsOnStage.removeActor(children.get(children.size-1));
		}
		
		children = branchesOnStage.getChildren();
		for(i=0; i<curLevel.branchCount; i++) {
			int begin = curLevel.branches[i];
			BranchDot branchDot;
			if (children.size<=i) {
				branchDot = new BranchDot();
				branchesOnStage.addActor(branchDot);
			} else {
				branchDot = (BranchDot) children.get(i);
				if (!(branchDot instanceof BranchDot)) {
					branchesOnStage.removeActor(branchDot);
					branchDot = new BranchDot();
					branchesOnStage.addActor(branchDot);
				}
			}

			// Every branch marker gets the same line indexes, taken in mapLineBranch's key order.
			// Only maps of size 2, 3 or 4 configure the marker.
			int keys[] = new int[curLevel.mapLineBranch.size()];
			int k = 0;
			for (Integer key: curLevel.mapLineBranch.keySet()) {
				keys[k++] = key;
			}

			if (curLevel.mapLineBranch.size()==2) {
				branchDot.setBranch2(keys[0], keys[1]);
			} else  if (curLevel.mapLineBranch.size()==3) {
				branchDot.setBranch3(keys[0], keys[1], keys[2]);
			} else if (curLevel.mapLineBranch.size()==4) {
				branchDot.setBranch4(keys[0], keys[1], keys[2], keys[3]);
			}

			branchDot.setScale(boardGridSize / branchDot.getHeight());
			branchDot.setPosition(boardGridSize*(0+begin%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-begin/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
			
		}
		while (children.size>curLevel.branchCount) {
			branchesOnStage.removeActor(children.get(children.size-1));
		}
	}

	private void clearTrains() {
		// Clearing the group drops every train actor together with its running actions.
		trainsOnStage.clear();
    }

	private void clearTracks() {
		// Drops every track actor and the cached per-line lists, so the next reloadTracks builds
		// all images anew.
		tracksOnStage.clear();
		tracks.clear();
	}

	private void reloadTrains() {
		// One train per line; reloadTrain skips lines that are not closed.
		clearTrains();
		for (int i=0; i<curLevel.answerLine.length; i++) {
			reloadTrain(i);
		}
    }

	/**
	 * Builds a train that drives along a closed line's path with one GridAction per step. For each
	 * cell after the first it takes the arrival direction (dir1) and the next move (dir2, zero at
	 * the end) and turns them into nextDir, a heading or a turn. The animation is then picked from
	 * the previous, current and next heading. Path positions differ by +1 (right), -1 (left), a
	 * positive row step (down on screen) or a negative one (up).
	 */
	private void reloadTrain(int train_id) {
		if (!curLevel.answerLine[train_id].closed) {
			return;
		}

		Vector2 dir1 = new Vector2(0, 0);
		Vector2 dir2 = new Vector2(0, 0);
		RectMaskedImage train = new RectMaskedImage(this.stage.getCamera());
		train.setName("train"+train_id);
		// The scale fits the train sprite to one cell of the current board.
		train.setScale(boardGridSize / 92);

		SequenceAction actions = new SequenceAction();
		GridAnimationDirection nextDir = GridAnimationDirection.NONE;
		GridAnimationDirection curDir = nextDir; 
		GridAnimationDirection preDir = nextDir;

		DFAnimation animation = BoardScreenResources.getInstance().trainAnimations.get(train_id);
        for (int j=0;j<curLevel.answerLine[train_id].path.size();j++) {
            int pos=curLevel.answerLine[train_id].path.get(j);
			// The first cell only places the train; movement starts with the second cell.
			if (j==0) {
				train.setPosition(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
			} else {
				boolean lastj = false;
                if (j!=curLevel.answerLine[train_id].path.size()-1) {
                    int pos_diff=curLevel.answerLine[train_id].path.get(j+1)-pos;
					if (pos_diff==1) dir2.set(1, 0);
					else if (pos_diff==-1) dir2.set(-1, 0);
					else if (pos_diff>0) dir2.set(0, 1);
					else dir2.set(0, -1);
				} else {
					dir2.set(0, 0);
					lastj = true;
				}
                int pos_diff=pos - curLevel.answerLine[train_id].path.get(j-1);
				if (pos_diff==1) {
					 dir1.set(1, 0);
					 // At the second cell the arrival direction also becomes the starting heading
					 // curDir.
					 if (j==1) curDir = GridAnimationDirection.RIGHT;
				} else if (pos_diff==-1) {
					 dir1.set(-1, 0);
					 if (j==1) curDir = GridAnimationDirection.LEFT;
				} else if (pos_diff>0) {
					 dir1.set(0, 1);
					 if (j==1) curDir = GridAnimationDirection.DOWN;
				} else {
					 dir1.set(0, -1);
					 if (j==1) curDir = GridAnimationDirection.UP;
				}
				// Straight when arrival and next move agree, or at the last cell where dir2 is
				// zero. Otherwise it is a turn named after the new direction, e.g. moving right
				// then down gives TURNDOWN.
				if (dir1.x > 0 && (dir2.x > 0 || lastj)) {
					nextDir = GridAnimationDirection.RIGHT;
				} else if (dir1.x < 0 && (dir2.x < 0 || lastj)) {
					nextDir = GridAnimationDirection.LEFT;
				} else if (dir1.y > 0 && (dir2.y > 0 || lastj)) {
					nextDir = GridAnimationDirection.DOWN;
				} else if (dir1.y < 0 && (dir2.y < 0 || lastj)) {
					nextDir = GridAnimationDirection.UP;
				} else if (dir1.x > 0 && dir2.y > 0) {
					nextDir = GridAnimationDirection.TURNDOWN;
				} else if (dir1.x > 0 && dir2.y < 0) {
					nextDir = GridAnimationDirection.TURNUP;
				} else if (dir1.x < 0 && dir2.y > 0) {
					nextDir = GridAnimationDirection.TURNDOWN;
				} else if (dir1.x < 0 && dir2.y < 0) {
					nextDir = GridAnimationDirection.TURNUP;
				} else if (dir1.y > 0 && dir2.x > 0) {
					nextDir = GridAnimationDirection.TURNRIGHT;
				} else if (dir1.y > 0 && dir2.x < 0) {
					nextDir = GridAnimationDirection.TURNLEFT;
				} else if (dir1.y < 0 && dir2.x > 0) {
					nextDir = GridAnimationDirection.TURNRIGHT;
				} else if (dir1.y < 0 && dir2.x < 0) {
					nextDir = GridAnimationDirection.TURNLEFT;
				} else {
					Gdx.app.log(TAG, "error1 dir1: "+dir1+" dir2: "+dir2);
				}

				// Before the last move a mask is applied that crops the train at the centre of the
				// last cell, so it seems to halt there. Example for dir.x > 0: the mask spans two
				// cells, from 1.5 cells left of the cell's left edge to its centre.
				if (lastj) {
					RunnableAction setMaskAction = new RunnableAction();
					setMaskAction.setRunnable(new RunnableMaskImage(train, pos, dir1) {
						@Override
						public void run() {
							if (dir.x > 0) {
								image.setMask(boardGridSize*(pos%curLevel.sizeCol+(-1.5f))-boardWidth/2+game.getWidth()/2, boardGridSize*(-1.5f-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize*2, boardGridSize*2);
							} else if (dir.x < 0) {
								image.setMask(boardGridSize*(0.5f+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1.5f-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize*2, boardGridSize*2);
							} else if (dir.y > 0) {
								image.setMask(boardGridSize*(pos%curLevel.sizeCol+(-0.5f))-boardWidth/2+game.getWidth()/2, boardGridSize*(-0.5f-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize*2, boardGridSize*2);
							} else {
								image.setMask(boardGridSize*(pos%curLevel.sizeCol+(-0.5f))-boardWidth/2+game.getWidth()/2, boardGridSize*(-2.5f-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize*2, boardGridSize*2);
							}
						}
						
					});
					actions.addAction(setMaskAction);
				}

				GridAction action = new GridAction();
				// The first group covers straight runs and entering a turn from a straight. Later
				// groups also test preDir, because leaving a turn, or chaining two turns, is drawn
				// differently depending on how the turn was entered.
				if (curDir == GridAnimationDirection.RIGHT && nextDir == GridAnimationDirection.RIGHT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.RIGHT_RIGHT));
				} else if (curDir == GridAnimationDirection.LEFT && nextDir == GridAnimationDirection.LEFT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.LEFT_LEFT));
				} else if (curDir == GridAnimationDirection.DOWN && nextDir == GridAnimationDirection.DOWN) {
					action.setAnimation(animation.getAnimation(GridAnimationType.DOWN_DOWN));
				} else if (curDir == GridAnimationDirection.UP && nextDir == GridAnimationDirection.UP) {
					action.setAnimation(animation.getAnimation(GridAnimationType.UP_UP));
					
				} else if (curDir == GridAnimationDirection.RIGHT && nextDir == GridAnimationDirection.TURNDOWN) {
					action.setAnimation(animation.getAnimation(GridAnimationType.RIGHT_TURNDOWN));
				} else if (curDir == GridAnimationDirection.RIGHT && nextDir == GridAnimationDirection.TURNUP) {
					action.setAnimation(animation.getAnimation(GridAnimationType.RIGHT_TURNUP));
				} else if (curDir == GridAnimationDirection.LEFT && nextDir == GridAnimationDirection.TURNDOWN) {
					action.setAnimation(animation.getAnimation(GridAnimationType.LEFT_TURNDOWN));
				} else if (curDir == GridAnimationDirection.LEFT && nextDir == GridAnimationDirection.TURNUP) {
					action.setAnimation(animation.getAnimation(GridAnimationType.LEFT_TURNUP));
				} else if (curDir == GridAnimationDirection.DOWN && nextDir == GridAnimationDirection.TURNRIGHT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.DOWN_TURNRIGHT));
				} else if (curDir == GridAnimationDirection.DOWN && nextDir == GridAnimationDirection.TURNLEFT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.DOWN_TURNLEFT));
				} else if (curDir == GridAnimationDirection.UP && nextDir == GridAnimationDirection.TURNRIGHT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.UP_TURNRIGHT));
				} else if (curDir == GridAnimationDirection.UP && nextDir == GridAnimationDirection.TURNLEFT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.UP_TURNLEFT));
					
				} else if ((preDir == GridAnimationDirection.RIGHT || preDir == GridAnimationDirection.TURNRIGHT) && curDir == GridAnimationDirection.TURNDOWN && nextDir == GridAnimationDirection.DOWN) {
					action.setAnimation(animation.getAnimation(GridAnimationType.RIGHT_TURNDOWN_DOWN));
				} else if ((preDir == GridAnimationDirection.RIGHT || preDir == GridAnimationDirection.TURNRIGHT) && curDir == GridAnimationDirection.TURNUP && nextDir == GridAnimationDirection.UP) {
					action.setAnimation(animation.getAnimation(GridAnimationType.RIGHT_TURNUP_UP));
				} else if ((preDir == GridAnimationDirection.LEFT || preDir == GridAnimationDirection.TURNLEFT) && curDir == GridAnimationDirection.TURNDOWN && nextDir == GridAnimationDirection.DOWN) {
					action.setAnimation(animation.getAnimation(GridAnimationType.LEFT_TURNDOWN_DOWN));
				} else if ((preDir == GridAnimationDirection.LEFT || preDir == GridAnimationDirection.TURNLEFT) && curDir == GridAnimationDirection.TURNUP && nextDir == GridAnimationDirection.UP) {
					action.setAnimation(animation.getAnimation(GridAnimationType.LEFT_TURNUP_UP));
				} else if ((preDir == GridAnimationDirection.DOWN || preDir == GridAnimationDirection.TURNDOWN) && curDir == GridAnimationDirection.TURNRIGHT && nextDir == GridAnimationDirection.RIGHT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.DOWN_TURNRIGHT_RIGHT));
				} else if ((preDir == GridAnimationDirection.DOWN || preDir == GridAnimationDirection.TURNDOWN) && curDir == GridAnimationDirection.TURNLEFT && nextDir == GridAnimationDirection.LEFT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.DOWN_TURNLEFT_LEFT));
				} else if ((preDir == GridAnimationDirection.UP || preDir == GridAnimationDirection.TURNUP) && curDir == GridAnimationDirection.TURNRIGHT && nextDir == GridAnimationDirection.RIGHT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.UP_TURNRIGHT_RIGHT));
				} else if ((preDir == GridAnimationDirection.UP || preDir == GridAnimationDirection.TURNUP) && curDir == GridAnimationDirection.TURNLEFT && nextDir == GridAnimationDirection.LEFT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.UP_TURNLEFT_LEFT));
					
				} else if ((preDir == GridAnimationDirection.RIGHT || preDir == GridAnimationDirection.TURNRIGHT) && curDir == GridAnimationDirection.TURNDOWN && nextDir == GridAnimationDirection.TURNLEFT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.RIGHT_TURNDOWN_TURNLEFT));
				} else if ((preDir == GridAnimationDirection.RIGHT || preDir == GridAnimationDirection.TURNRIGHT) && curDir == GridAnimationDirection.TURNUP && nextDir == GridAnimationDirection.TURNLEFT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.RIGHT_TURNUP_TURNLEFT));
				} else if ((preDir == GridAnimationDirection.LEFT || preDir == GridAnimationDirection.TURNLEFT) && curDir == GridAnimationDirection.TURNDOWN && nextDir == GridAnimationDirection.TURNRIGHT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.LEFT_TURNDOWN_TURNRIGHT));
				} else if ((preDir == GridAnimationDirection.LEFT || preDir == GridAnimationDirection.TURNLEFT) && curDir == GridAnimationDirection.TURNUP && nextDir == GridAnimationDirection.TURNRIGHT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.LEFT_TURNUP_TURNRIGHT));
				} else if ((preDir == GridAnimationDirection.DOWN || preDir == GridAnimationDirection.TURNDOWN) && curDir == GridAnimationDirection.TURNRIGHT && nextDir == GridAnimationDirection.TURNUP) {
					action.setAnimation(animation.getAnimation(GridAnimationType.DOWN_TURNRIGHT_TURNUP));
				} else if ((preDir == GridAnimationDirection.DOWN || preDir == GridAnimationDirection.TURNDOWN) && curDir == GridAnimationDirection.TURNLEFT && nextDir == GridAnimationDirection.TURNUP) {
					action.setAnimation(animation.getAnimation(GridAnimationType.DOWN_TURNLEFT_TURNUP));
				} else if ((preDir == GridAnimationDirection.UP || preDir == GridAnimationDirection.TURNUP) && curDir == GridAnimationDirection.TURNRIGHT && nextDir == GridAnimationDirection.TURNDOWN) {
					action.setAnimation(animation.getAnimation(GridAnimationType.UP_TURNRIGHT_TURNDOWN));
				} else if ((preDir == GridAnimationDirection.UP || preDir == GridAnimationDirection.TURNUP) && curDir == GridAnimationDirection.TURNLEFT && nextDir == GridAnimationDirection.TURNDOWN) {
					action.setAnimation(animation.getAnimation(GridAnimationType.UP_TURNLEFT_TURNDOWN));
					
				} else if ((preDir == GridAnimationDirection.RIGHT || preDir == GridAnimationDirection.TURNRIGHT) && curDir == GridAnimationDirection.TURNDOWN && nextDir == GridAnimationDirection.TURNRIGHT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.RIGHT_TURNDOWN_TURNRIGHT));
				} else if ((preDir == GridAnimationDirection.RIGHT || preDir == GridAnimationDirection.TURNRIGHT) && curDir == GridAnimationDirection.TURNUP && nextDir == GridAnimationDirection.TURNRIGHT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.RIGHT_TURNUP_TURNRIGHT));
				} else if ((preDir == GridAnimationDirection.LEFT || preDir == GridAnimationDirection.TURNLEFT) && curDir == GridAnimationDirection.TURNDOWN && nextDir == GridAnimationDirection.TURNLEFT) {
						action.setAnimation(animation.getAnimation(GridAnimationType.LEFT_TURNDOWN_TURNLEFT));
				} else if ((preDir == GridAnimationDirection.LEFT || preDir == GridAnimationDirection.TURNLEFT) && curDir == GridAnimationDirection.TURNUP && nextDir == GridAnimationDirection.TURNLEFT) {
					action.setAnimation(animation.getAnimation(GridAnimationType.LEFT_TURNUP_TURNLEFT));
				} else if ((preDir == GridAnimationDirection.DOWN || preDir == GridAnimationDirection.TURNDOWN) && curDir == GridAnimationDirection.TURNRIGHT && nextDir == GridAnimationDirection.TURNDOWN) {
					action.setAnimation(animation.getAnimation(GridAnimationType.DOWN_TURNRIGHT_TURNDOWN));
				} else if ((preDir == GridAnimationDirection.DOWN || preDir == GridAnimationDirection.TURNDOWN) && curDir == GridAnimationDirection.TURNLEFT && nextDir == GridAnimationDirection.TURNDOWN) {
					action.setAnimation(animation.getAnimation(GridAnimationType.DOWN_TURNLEFT_TURNDOWN));
				} else if ((preDir == GridAnimationDirection.UP || preDir == GridAnimationDirection.TURNUP) && curDir == GridAnimationDirection.TURNRIGHT && nextDir == GridAnimationDirection.TURNUP) {
					action.setAnimation(animation.getAnimation(GridAnimationType.UP_TURNRIGHT_TURNUP));
				} else if ((preDir == GridAnimationDirection.UP || preDir == GridAnimationDirection.TURNUP) && curDir == GridAnimationDirection.TURNLEFT && nextDir == GridAnimationDirection.TURNUP) {
					action.setAnimation(animation.getAnimation(GridAnimationType.UP_TURNLEFT_TURNUP));
				} else {
					Gdx.app.log(TAG, "error2 dir1: "+dir1+" dir2: "+dir2);
				}
				
				action.setDuration(gridAnimationDuration);

				// The base is the current cell's bottom-left corner, from the same formula
				// reloadDots uses.
				action.setBase(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, 
						boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
				actions.addAction(action);
				// Slides the three-heading window one cell along the path.
				preDir = curDir;
				curDir = nextDir;
			}
        }
		// Removal is the sequence's last step, so the train disappears once it reaches the end of
		// its line.
		actions.addAction(Actions.removeActor(train));
		train.addAction(actions);
		trainsOnStage.addActor(train);
	}
	
	/**
	 * Redraws track sprites for every line from curLevel, reusing images cached in tracks. For
	 * each line it walks the path from the second cell. The first step also fills a half-track in
	 * the start cell, and each later cell gets a straight or corner sprite. An open line's last
	 * cell shows only the half it was entered from. Sprites are matched by name, so a reused image
	 * gets a new drawable only when its kind changes.
	 */
	private void reloadTracks() {
		{// remove redundant tracks
			// When the new board has fewer lines, whole line lists are trimmed from the end.
			while (tracks.size()>curLevel.answerLine.length) {
				ArrayList<RectMaskedImage> lineImages = tracks.get(tracks.size()-1);
				Iterator<RectMaskedImage> iterator = lineImages.iterator();
				while (iterator.hasNext()) {
					Image img = iterator.next();
					tracksOnStage.removeActor(img);
				}
				lineImages.clear();
				tracks.remove(tracks.size()-1);
			}
		}
		Vector2 dir1 = new Vector2();
		Vector2 dir2 = new Vector2();
        for (int i=0;i<curLevel.answerLine.length;i++) {
			ArrayList<RectMaskedImage> lineImages;
			// Existing lines reuse their cached list; new lines start with an empty one that is
			// stored after the walk.
			if (tracks.size()>i) {
				lineImages = tracks.get(i);
			} else {
				lineImages = new ArrayList<RectMaskedImage>();
				
			}
			int imgj = 0;
			
			boolean breakFromLoop = false;
            for (int j=1;j<curLevel.answerLine[i].path.size();j++) {
            	int pos = curLevel.answerLine[i].path.get(j);
            	
            	// While another line is being drawn across this one, stop at the first shared cell
            	// unless it is a bridge, bend or branch, where lines may cross. The rest of this
            	// line is then not drawn, and it gets no closing half-track.
            	if (i != curLevel.curAnswerLine && curLevel.curAnswerLine >= 0) {
            		if (curLevel.answerLine[curLevel.curAnswerLine].isPathContains(pos)) {
            			if (!curLevel.arrayContains(curLevel.bridges, pos) && !curLevel.arrayContains(curLevel.bends, pos) && !curLevel.arrayContains(curLevel.branches, pos)) {
                    		breakFromLoop = true;
                    		break;
            			}
            		}
            	}
            	
            	// Begin and end cells hold the dots, so no track sprite goes there.
            	if (pos == curLevel.answerLine[i].beginPosition || pos == curLevel.answerLine[i].endPosition) {// colorcircle already displayed
					continue;
				}
				boolean lastj = false;
                if (j!=curLevel.answerLine[i].path.size()-1) {
                    int pos_diff=curLevel.answerLine[i].path.get(j+1)-pos;
					if (pos_diff==1) dir2.set(1, 0);
					else if (pos_diff==-1) dir2.set(-1, 0);
					else if (pos_diff>0) dir2.set(0, 1);
					else dir2.set(0, -1);
				} else {
					dir2.set(0, 0);
					lastj = true;
				}
                int pos_diff=pos - curLevel.answerLine[i].path.get(j-1);
				if (pos_diff==1) {
					 dir1.set(1, 0);
                     // At the first step a half-track goes in the start cell, covering the half
                     // toward the second cell; e.g. moving right masks the right half, starting
                     // 0.5 cell in. The four branches differ only in dir1.
                     if (j==1) {
                        int pos0=curLevel.answerLine[i].path.get(0);
						RectMaskedImage img;
						// A cached image is removed and re-added below, so its place in
						// tracksOnStage follows the path order. Its old mask is cleared first.
						if (lineImages.size()>imgj) {
							img = lineImages.get(imgj);
							tracksOnStage.removeActor(img);
							img.setMasked(false);
						} else {
							img = new RectMaskedImage(this.stage.getCamera());
						}
						if (Math.abs(dir1.x) > 0) {
							if (!"horizontal".equals(img.getName())) {
								img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackHorizontal));
								img.setName("horizontal");
							}
							if (dir1.x > 0) {
								img.setMask(boardGridSize*(0.5f+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
							} else {
								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
							}
						} else {
							if (!"vertical".equals(img.getName())) {
								img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackVertical));
								img.setName("vertical");
							}
							if (dir1.y > 0) {
								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
							} else {
								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-0.5f-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
							}
						}
						// Size and centred origin of one cell, so the 180 degree rotations of
						// corner sprites turn about the cell's centre.
						img.setSize(boardGridSize, boardGridSize);
						img.setOrigin(boardGridSize/2, boardGridSize/2);
						img.setPosition(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
						if (lineImages.size()<=imgj) {
							lineImages.add(img);
						}
						tracksOnStage.addActor(img);
						imgj++;
                     }
				} else if (pos_diff==-1) {
					 dir1.set(-1, 0);
                     if (j==1) {
                        int pos0=curLevel.answerLine[i].path.get(0);
 						RectMaskedImage img;
 						if (lineImages.size()>imgj) {
 							img = lineImages.get(imgj);
 							tracksOnStage.removeActor(img);
 							img.setMasked(false);
 						} else {
 							img = new RectMaskedImage(this.stage.getCamera());
 						}
 						if (Math.abs(dir1.x) > 0) {
 			                if (!"horizontal".equals(img.getName())) {
 			                    img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackHorizontal));
 			                    img.setName("horizontal");
 			                }
 			                if (dir1.x > 0) {
 								img.setMask(boardGridSize*(0.5f+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
 							} else {
 								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
 							}
 						} else {
 			                if (!"vertical".equals(img.getName())) {
 			                    img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackVertical));
 			                    img.setName("vertical");
 			                }
 			                if (dir1.y > 0) {
 								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
 							} else {
 								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-0.5f-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
 							}
 						}
						img.setSize(boardGridSize, boardGridSize);
						img.setOrigin(boardGridSize/2, boardGridSize/2);
						img.setPosition(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
						if (lineImages.size()<=imgj) {
							lineImages.add(img);
						}
						tracksOnStage.addActor(img);
						imgj++;
                     }
				} else if (pos_diff>0) {
					 dir1.set(0, 1);
                     if (j==1) {
                        int pos0=curLevel.answerLine[i].path.get(0);
 						RectMaskedImage img;
 						if (lineImages.size()>imgj) {
 							img = lineImages.get(imgj);
 							tracksOnStage.removeActor(img);
 							img.setMasked(false);
 						} else {
 							img = new RectMaskedImage(this.stage.getCamera());
 						}
 						if (Math.abs(dir1.x) > 0) {
 			                if (!"horizontal".equals(img.getName())) {
 			                    img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackHorizontal));
 			                    img.setName("horizontal");
 			                }
 			                if (dir1.x > 0) {
 								img.setMask(boardGridSize*(0.5f+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
 							} else {
 								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
 							}
 						} else {
 			                if (!"vertical".equals(img.getName())) {
 			                    img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackVertical));
 			                    img.setName("vertical");
 			                }
 			                if (dir1.y > 0) {
 								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
 							} else {
 								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-0.5f-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
 							}
 						}
						img.setSize(boardGridSize, boardGridSize);
						img.setOrigin(boardGridSize/2, boardGridSize/2);
						img.setPosition(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
						if (lineImages.size()<=imgj) {
							lineImages.add(img);
						}
						tracksOnStage.addActor(img);
						imgj++;
                     }
				} else {
					dir1.set(0, -1);
                     if (j==1) {
                        int pos0=curLevel.answerLine[i].path.get(0);
 						RectMaskedImage img;
 						if (lineImages.size()>imgj) {
 							img = lineImages.get(imgj);
 							tracksOnStage.removeActor(img);
 							img.setMasked(false);
 						} else {
 							img = new RectMaskedImage(this.stage.getCamera());
 						}
 						if (Math.abs(dir1.x) > 0) {
			                if (!"horizontal".equals(img.getName())) {
			                    img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackHorizontal));
			                    img.setName("horizontal");
			                }
 							if (dir1.x > 0) {
								img.setMask(boardGridSize*(0.5f+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
							} else {
								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
							}
 						} else {
			                if (!"vertical".equals(img.getName())) {
			                    img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackVertical));
			                    img.setName("vertical");
			                }
 							if (dir1.y > 0) {
								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
							} else {
								img.setMask(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-0.5f-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
							}
 						}
						img.setSize(boardGridSize, boardGridSize);
						img.setOrigin(boardGridSize/2, boardGridSize/2);
						img.setPosition(boardGridSize*(0+pos0%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos0/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
						if (lineImages.size()<=imgj) {
							lineImages.add(img);
						}
						tracksOnStage.addActor(img);
						imgj++;
                     }
				}
				// Sprite for the current cell, reused from the cache at position imgj when
				// available.
				RectMaskedImage img;
				if (lineImages.size()>imgj) {
					img = lineImages.get(imgj);
					tracksOnStage.removeActor(img);
					img.setMasked(false);
				} else {
					img = new RectMaskedImage(this.stage.getCamera());
				}
				// Straight horizontal when entering and leaving horizontally, or at the last cell.
				// A last cell that is a bend uses the corner sprite for the bend's side instead,
				// turned 180 when moving left.
				if (Math.abs(dir1.x) > 0 && (dir1.x == dir2.x || lastj)) {
					if (lastj && curLevel.arrayContains(curLevel.bends, pos)) {
						if (curLevel.bendsLeft[curLevel.arrayIndex(curLevel.bends, pos)]) {
							if (!"cornerUp".equals(img.getName())) {
								img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerUp));
								img.setName("cornerUp");
							}
							if(dir1.x > 0) {
								img.setRotation(0);
							} else {
								img.setRotation(180);
							}
						} else {
							if (!"cornerDown".equals(img.getName())) {
								img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerDown));
								img.setName("cornerDown");
							}
							if(dir1.x > 0) {
								img.setRotation(0);
							} else {
								img.setRotation(180);
							}
						}
					} else {
						if(!"horizontal".equals(img.getName())){
							img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackHorizontal));
							img.setName("horizontal");
						}
						img.setRotation(0);
					}
				} else if (Math.abs(dir1.y) > 0 && (dir1.y == dir2.y || lastj )) {
					if (lastj && curLevel.arrayContains(curLevel.bends, pos)) {
						if (curLevel.bendsLeft[curLevel.arrayIndex(curLevel.bends, pos)]) {
							if (!"cornerUp".equals(img.getName())) {
								img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerUp));
								img.setName("cornerUp");
							}
							if(dir1.y > 0) {
								img.setRotation(0);
							} else {
								img.setRotation(180);
							}
						} else {
							if (!"cornerDown".equals(img.getName())) {
								img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerDown));
								img.setName("cornerDown");
							}
							if(dir1.y > 0) {
								img.setRotation(180);
							} else {
								img.setRotation(0);
							}
						}
					} else {
						if (!"vertical".equals(img.getName())) {
							img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackVertical));
							img.setName("vertical");
						}
						img.setRotation(0);
					}
				} else if (dir1.x > 0 && dir2.y > 0) {
					if (!"cornerDown".equals(img.getName())) {
						img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerDown));
						img.setName("cornerDown");
					}
					img.setRotation(0);
				} else if (dir1.x > 0 && dir2.y < 0) {
					if (!"cornerUp".equals(img.getName())) {
						img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerUp));
						img.setName("cornerUp");
					}
					img.setRotation(0);
				} else if (dir1.x < 0 && dir2.y > 0) {
					if (!"cornerUp".equals(img.getName())) {
						img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerUp));
						img.setName("cornerUp");
					}
					img.setRotation(180);
				} else if (dir1.x < 0 && dir2.y < 0) {
					if (!"cornerDown".equals(img.getName())) {
						img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerDown));
						img.setName("cornerDown");
					}
					img.setRotation(180);
				} else if (dir1.y > 0 && dir2.x > 0) {
					if (!"cornerDown".equals(img.getName())) {
						img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerDown));
						img.setName("cornerDown");
					}
					img.setRotation(180);
				} else if (dir1.y > 0 && dir2.x < 0) {
					if (!"cornerUp".equals(img.getName())) {
						img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerUp));
						img.setName("cornerUp");
					}
					img.setRotation(0);
				} else if (dir1.y < 0 && dir2.x > 0) {
					if (!"cornerUp".equals(img.getName())) {
						img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerUp));
						img.setName("cornerUp");
					}
					img.setRotation(180);
				} else if (dir1.y < 0 && dir2.x < 0) {
					if (!"cornerDown".equals(img.getName())) {
						img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackCornerDown));
						img.setName("cornerDown");
					}
					img.setRotation(0);
				} else {
					img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackHorizontal));
					img.setName("track error");
					img.setRotation(45);
					Gdx.app.log(TAG, "track error");
				}
				// An open line's last cell keeps only the half from its entry edge to the centre,
				// e.g. arriving rightwards keeps the left half.
				if (lastj && !curLevel.answerLine[i].closed) {
					if (Math.abs(dir1.x) > 0) {
						if (dir1.x > 0) {
							img.setMask(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
						} else {
							img.setMask(boardGridSize*(0.5f+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
						}
					} else {
						if (dir1.y > 0) {
							img.setMask(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-0.5f-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
						} else {
							img.setMask(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
						}
					}
				}
				img.setSize(boardGridSize, boardGridSize);
				img.setOrigin(boardGridSize/2, boardGridSize/2);
				img.setPosition(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
				if (lineImages.size()<=imgj) {
					lineImages.add(img);
				}
				tracksOnStage.addActor(img);
				imgj++;
            }

            // remove redundant images
            while (lineImages.size()>imgj) {
            	RectMaskedImage img = lineImages.get(lineImages.size()-1);
				tracksOnStage.removeActor(img);
				lineImages.remove(lineImages.size()-1);
            }

			// A closed line gets one more half-track in its last path cell, facing getLastDir. The
			// image is new on each call and appended to the line's list, so later calls reuse or
			// trim it like the others.
			if (curLevel.answerLine[i].closed && !breakFromLoop) {
				int pos = curLevel.answerLine[i].getLastOfPath();
				int pos_diff = curLevel.answerLine[i].getLastDir();
				if (pos_diff==1) dir1.set(1, 0);
				else if (pos_diff==-1) dir1.set(-1, 0);
				else if (pos_diff>0) dir1.set(0, 1);
				else dir1.set(0, -1);
				RectMaskedImage img = new RectMaskedImage(this.stage.getCamera());
				if (Math.abs(dir1.x) > 0) {
	                if (!"horizontal".equals(img.getName())) {
	                    img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackHorizontal));
	                    img.setName("horizontal");
	    				if (dir1.x > 0) {
	    					img.setMask(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
	    				} else {
	    					img.setMask(boardGridSize*(0.5f+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize/2, boardGridSize);
	    				}
	                }
				} else {
	                if (!"vertical".equals(img.getName())) {
	                    img.setDrawable(new TextureRegionDrawable(SharedResources.getInstance().trackVertical));
	                    img.setName("vertical");
	    				if (dir1.y > 0) {
	    					img.setMask(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-0.5f-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
	    				} else {
	    					img.setMask(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize/2);
	    				}
	                }
				}
				img.setSize(boardGridSize, boardGridSize);
				img.setOrigin(boardGridSize/2, boardGridSize/2);
				img.setPosition(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2);
				lineImages.add(img);
				tracksOnStage.addActor(img);
				imgj++;
			}
			// A new list is stored only after it has been filled, keeping tracks aligned with
			// answerLine indexes.
			if (tracks.size()<=i) {
				tracks.add(lineImages);
			}
        }
    }

	/**
	 * Restarts play. Timed mode draws a whole new batch, refills the timer and counts a new run.
	 * Pack mode clears curLevel's board, reapplies the TracksMachine head start, resets hint use
	 * and counts a replay. Both modes finish by refreshing labels, markers and tracks and removing
	 * trains.
	 */
	public void reload() {
		if (timeLimit > 0) {
			loadTimeLevels();
			curLevelID = 0;
			curLevelIDBase = 0;
			curLevel = createLevel(levels.get(curLevelID));
			timer = timeLimit;
			AudioResources.getInstance().stopTrainSound();
			AudioResources.getInstance().playResetSound();
			checkAchievementTimeAttackCount();
		} else {
			curLevel.reloadBoard();
			if (EncryptedPreferences.getInstance().getBoolean("TracksMachine", false)) {
				curLevel.hint();
				track_count = 1;
	            lastLine = curLevel.curAnswerLine;
			} else {
				track_count = 0;
	            lastLine = -1;
			}
	        usedHints = 0;
			AudioResources.getInstance().playResetSound();
			updatePackReplay();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(EventParameters.packlevel.toString(), PackScreenResources.getPack(
					game.getCurPackID()).getId() + "_" + (game.getCurLevelID()+1));
			((FlurryInterface)game.android_app).logEvent(EventKeys.Level_Play_Replay.toString(), parameters);
		}
		updateLabels();
		reloadDots();
		reloadTracks();
		clearTrains();
	}
	
	@Deprecated
	public void gotoPreLevel() {
		if (hasPreLevel()) {
			if (timeLimit > 0) {
				curLevelID--;
				curLevel = createLevel(levels.get(curLevelID));
			} else {
				curLevel = createLevel(game.getPreLevel());
				updatePackReplay();
			}
			AudioResources.getInstance().stopTrainSound();
			AudioResources.getInstance().playResetSound();
			updateLabels();
			reloadDots();
			reloadTracks();
			clearTrains();
		}
	}
	
	/**
	 * Advances to the next level. In timed mode it raises the run count and grants 2 s when
	 * TimeBonus is owned. In pack mode it loads the game's next level and counts a replay. When a
	 * timed batch is used up, the else branch adds the batch size to curLevelIDBase and loads a
	 * five-file batch. Example: batch of 40 at curLevelID 39 gives base 40 and curLevelID 40,
	 * index 0. In pack mode with no next level nothing happens.
	 */
	public void gotoNextLevel() {
		if (hasNextLevel()) {
			if (timeLimit > 0) {
				curLevelID++;
				curLevel = createLevel(levels.get(curLevelID-curLevelIDBase));
				if (EncryptedPreferences.getInstance().getBoolean("TimeBonus", false)) {
					timer += 2;
				}
			} else {
				curLevel = createLevel(game.getNextLevel());
				updatePackReplay();
			}
			AudioResources.getInstance().stopTrainSound();
			AudioResources.getInstance().playResetSound();
			updateLabels();
			reloadDots();
			reloadTracks();
			// Pending achievement popup actions from the finished level are cleared before the new
			// level's tutorial check.
			clearAchievementPopupActions();
			checkTutorials();
			// game.getCurLevelID() is zero-based, so index 12 is the thirteenth level.
			if (timeLimit < 0 && rateGame != null && game.getCurLevelID()==12) {
				rateGame.show();
			}
		} else if (timeLimit > 0) {
			curLevelIDBase += levels.size();
			loadMoreTimeLevels();
			curLevelID++;
			curLevel = createLevel(levels.get(curLevelID-curLevelIDBase));
			if (EncryptedPreferences.getInstance().getBoolean("TimeBonus", false)) {
				timer += 2;
			}
			AudioResources.getInstance().stopTrainSound();
			AudioResources.getInstance().playResetSound();
			updateLabels();
			reloadDots();
			reloadTracks();
		}
	}

	/**
	 * Runs on return to the screen. It refreshes any open purchase popup and the hint button, asks
	 * the host to show its feature view while a dialog is open, and resumes play-time tracking
	 * while achievement 1 or 2 is missing.
	 */
	@Override
	public void show() {
		if (buyHint.displayed) {
			buyHint.updateState();
		} else if (buySkip.displayed) {
			buySkip.updateState();
		}
		
		hintButton.updateState();
		if (levelFinished.displayed || levelPaused.displayed || help.displayed || (rateGame != null && rateGame.displayed)) {
			((DoodlePublic)game.android_app).showFeatureView();
		}
		super.show();
		if (!hasAchievement(1) || !hasAchievement(2)) {
			startTime = new Date();
			gameTime = EncryptedPreferences.getInstance().getFloat("CumGameTime", 0);
		}
	}
	
	/**
	 * Per frame it advances timers and ticks a timed run. Then it draws background, filled path
	 * cells, the dashed grid and the board stage. After that come an optional dim layer, the
	 * popups, and last the finger circle. Stage deltas are clamped to 1/30 s so one long frame
	 * cannot make animations jump.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		if (trackSoundTimer>0) trackSoundTimer-=delta;

		if (startTime != null) {
			gameTime += delta;
			// Thresholds are 5 minutes for achievement 1 and one hour for achievement 2.
			if (gameTime >= 5*60 && !hasAchievement(1)) {
				activeAchievement(1);
			} else if (gameTime >= 60*60 && !hasAchievement(2)) {
				activeAchievement(2);
			}
			// Saves when a multiple of 5 s is crossed in this frame. Example: 9.98 to 10.01 gives
			// (int)10.01 % 5 = 0 and (int)(10.01-0.03) = 9 < 10.
			if ((int)gameTime % 5 == 0 && (int)(gameTime-delta)<(int)gameTime) {
				EncryptedPreferences.getInstance().putFloat("CumGameTime", gameTime);
				EncryptedPreferences.getInstance().flush();
			}

			if (hasAchievement(1) && hasAchievement(2)) {
				startTime = null;
			}
		}

		if (timeLimit > 0) {
			// The countdown stops while a solved level waits for the next one, while pause or
			// purchase popups are open, and during any tutorial step.
			if (timer>0 && !curLevel.isFinished() && !levelPaused.displayed && !buyHint.displayed && !buySkip.displayed && tutorial == null) {
				timer -= delta;
				// In the last 10 s the ambient sound stops unless sound is restricted, and a tick
				// plays at each whole second crossed. Example: 8.02 to 7.99 gives (int)(7.99+0.03)
				// = 8 > 7.
				if (timer < 10) {
					if (!((DoodlePublic)game.android_app).isRestrictSound()) {
						AudioResources.getInstance().stopSurroundingSound();
					}
					if ((int)(timer+delta) > (int)timer) {
						AudioResources.getInstance().playTimerSound();
					}
				}
			}
			// Time is up. A line still being dragged is committed first, and if that solves the
			// board the level is counted. Then the best is saved, the pause popup closed and the
			// time's-up result shown with the leaderboard unfolded. Once levelFinished.displayed
			// is true, this block does not run again.
			if (timer<=0 && !levelFinished.displayed) {
				if (!((DoodlePublic)game.android_app).isRestrictSound()) {
					AudioResources.getInstance().playSurroundingSound();
				}
				if (showFinger) {
					curLevel.updateAnswer();
					showFinger = false;
					if (curLevel.isFinished()) {
						curLevelID++;
					}
					
					updateLabels();
					reloadTracks();
				}
				int best = saveBest(true);
				levelPaused.hide();
				levelFinished.showTimesup(curLevelID, best);
				leaderBoard.setFolded(false);
			}
			// Keeps the leaderboard visible exactly while the result popup is.
			if (!levelFinished.displayed && leaderBoard.isVisible()) {
				leaderBoard.setVisible(false);
			} else if ((levelFinished.displayed && !leaderBoard.isVisible())) {
				leaderBoard.setVisible(true);
			}

			updateTimerLabel();
		}

		bgStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30.f));
		bgStage.draw();

		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// Line width shrinks as rows grow, e.g. 5 rows gives 2+8/5 = 3.6 at normal resolution.
		if (Assets.isLowRes) {
			Gdx.gl.glLineWidth(1f + 4f/curLevel.sizeRow);
		} else {
			Gdx.gl.glLineWidth(2f + 8f/curLevel.sizeRow);
		}
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		for (int i=0;i<curLevel.answerLine.length;i++) {
			// Each path cell is filled with its line colour at half alpha. The line under the
			// finger is skipped while it is still open, so the finger circle shows its colour
			// instead.
			if (!(i==curLevel.curAnswerLine && showFinger && !curLevel.answerLine[i].closed)) {
                for (int j=0;j<curLevel.answerLine[i].path.size();j++) {
                	int pos = curLevel.answerLine[i].path.get(j);
					Color color = BoardScreenResources.getColor(i);
					color.a/=2;
					shapeRenderer.setColor(color);
					shapeRenderer.rect(boardGridSize*(0+pos%curLevel.sizeCol)-boardWidth/2+game.getWidth()/2, boardGridSize*(-1-pos/curLevel.sizeCol)+boardHeight/2+game.getHeight()/2, boardGridSize, boardGridSize);
                }
			}
		}
		shapeRenderer.end();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.setColor(new Color(1, 1, 1, 0.8f));
		// Dashes of 12 units every 24 form sizeRow+1 horizontal and sizeCol+1 vertical lines;
		// Math.min cuts the last dash at the board edge. Vertical dashes start 6 units above the
		// board's bottom.
		for(int i=0; i<=curLevel.sizeRow; i++) {
			for(float start=-boardWidth/2+game.getWidth()/2; start<boardWidth/2+game.getWidth()/2; start+=lineStep*2) {
				shapeRenderer.line(start, boardHeight/2-i*boardGridSize+game.getHeight()/2, Math.min(start+lineStep, boardWidth/2+game.getWidth()/2), boardHeight/2-i*boardGridSize+game.getHeight()/2);
			}
		}
		for(int i=0; i<=curLevel.sizeCol; i++) {
			for(float start=-boardHeight/2+game.getHeight()/2+6; start<boardHeight/2+game.getHeight()/2; start+=lineStep*2) {
				shapeRenderer.line(boardWidth/2-i*boardGridSize+game.getWidth()/2, start, boardWidth/2-i*boardGridSize+game.getWidth()/2, Math.min(start+lineStep, boardHeight/2+game.getHeight()/2));
			}
		}
		shapeRenderer.end();
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30.f));
		stage.draw();

		// Capturing right after stage.draw keeps the dim layer and popups out of the screenshot.
		if (shouldCaptureScreen) {
			captureScreen();
			shouldCaptureScreen = false;
		}

		// A dark layer at 0.6 alpha over the board sits under popupStage while any dialog is open.
		if (levelFinished.displayed || levelPaused.displayed || buyHint.displayed || buySkip.displayed || help.displayed || (rateGame != null && rateGame.displayed)) {
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			Color color = new Color(Color.BLACK);
			color.a = 0.6f;
			shapeRenderer.setColor(color);
			shapeRenderer.rect(0, 0, game.getWidth(), game.getHeight());
			shapeRenderer.end();
		}
		
		popupStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30.f));
		popupStage.draw();

		// Finger circle of radius 80 with 60 segments at the touch point, y flipped from top-down
		// input to stage coordinates. Alpha is a fifth of the line colour when faint, otherwise
		// half.
		if (showFinger) {
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			Color color = BoardScreenResources.getColor(curLevel.curAnswerLine);
			
			if (showLighterFinger) {
				color.a /= 5;
			} else {
				color.a /= 2;
			}
			
			shapeRenderer.setColor(color);
			shapeRenderer.circle(lastTouchDown.x, game.getHeight() - lastTouchDown.y, 80, 60);
			shapeRenderer.end();
		}
	}

	/**
	 * The best for a timed pack is the highest curLevelID reached, stored under "TimePack" plus
	 * the pack. A new best is saved, and the sum over all timed packs is posted as the score, e.g.
	 * bests 12, 0 and 7 post 19. With isTimeUp the time's-up events are logged, the first-ever one
	 * only when no best was stored before. Returns the best after the update.
	 */
	private int saveBest(boolean isTimeUp) {
		int best;
		int curPack = game.getCurPackID();
		best = EncryptedPreferences.getInstance().getInteger("TimePack"+curPack, 0);
		if (best==0 && isTimeUp) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(EventParameters.packlevel.toString(), EventTypes.TimePack.toString()+(game.getCurPackID()+1)+ "_" + curLevelID);
			((FlurryInterface)game.android_app).logEvent(EventKeys.Time_Up_First.toString(), parameters);
		}
        if (curLevelID>best) {
            best = curLevelID;
            EncryptedPreferences.getInstance().putInteger("TimePack"+curPack, best);
            EncryptedPreferences.getInstance().flush();
            int score = 0;
            for(int i=0;i<TimePackScreenResources.getPacksSize(); i++) {
                score += EncryptedPreferences.getInstance().getInteger("TimePack"+i, 0);
            }
            game.android_app.postScore(score);
        }
		if (isTimeUp) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(EventParameters.packlevel.toString(), EventTypes.TimePack.toString()+(game.getCurPackID()+1)+ "_" + curLevelID);
			((FlurryInterface)game.android_app).logEvent(EventKeys.Time_Up.toString(), parameters);
		}
		
		return best;
	}
	
	/**
	 * Closes the first open popup in a fixed order and reports true. The result popup only closes
	 * in its not-good state, never on time's up, and then false is returned. A tutorial swallows
	 * the key. With nothing open it shows the pause popup, saving the best in timed mode.
	 */
	public boolean backPressed() {
		boolean handled = false;
		if (levelFinished.displayed) {
			if (!levelFinished.isShowTimesup() && levelFinished.isShowNotGood()) {
				levelFinished.hide();
				handled = true;
			}
		} else if (levelPaused.displayed) {
			levelPaused.hide();
			handled = true;
		} else if (buyHint.displayed) {
			buyHint.hide();
			handled = true;
		} else if (buySkip.displayed) {
			buySkip.hide();
			handled = true;
		} else if (help.displayed) {
			help.hide();
			handled = true;
		} else if (rateGame != null && rateGame.displayed) {
			rateGame.hide();
			handled = true;
		} else if (tutorial != null) {
			handled = true;
		} else {
			levelPaused.show();
			if (timeLimit > 0) {
				saveBest(false);
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Routes a press. Open popups get all input, a tutorial step waiting for a tap swallows it,
	 * and a solved board ignores it. Otherwise coordinates are scaled to stage units, with y still
	 * from the top. During the time attack and hint tutorials, only a press on the highlighted
	 * button reaches stage. In normal play stage sees the press while no line is being drawn, and
	 * a press on a startable cell begins a line.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean handled;
		if (levelFinished.displayed || levelPaused.displayed || buyHint.displayed || buySkip.displayed || help.displayed || (rateGame != null && rateGame.displayed)) {
			handled = popupStage.touchDown(screenX, screenY, pointer, button);
		} else if (tutorial != null && BoardScreenResources.tutorialWithContinue[tutorialType.ordinal()][tutorialStep]) {
			handled = true;
		} else if (curLevel.isFinished()) {
			handled = false;
		} else {
			// Example: display width 1600 and game width 800 turn screenX 710 into 355.
			float stageX = screenX * game.getWidth() / Gdx.graphics.getWidth();
			float stageY = screenY * game.getHeight() / Gdx.graphics.getHeight();
			
			if (tutorial != null && tutorialType == TutorialTypes.timeattack) {
				// Button bounds are in bottom-up stage coordinates, so the top-down stageY is
				// flipped as game height minus stageY.
				if (tutorialStep == 1 && stageX>=skipButton.getX() && stageX<=skipButton.getRight() && game.getHeight()-stageY>=skipButton.getY() && game.getHeight()-stageY<=skipButton.getTop()) {
					stage.touchDown(screenX, screenY, pointer, button);
				} else {
					popupStage.touchDown(screenX, screenY, pointer, button);
				}
				handled = true;
			} else if (tutorial != null && tutorialType == TutorialTypes.hint) {
				if (tutorialStep == 0 && stageX>=hintButton.getX() && stageX<=hintButton.getRight() && game.getHeight()-stageY>=hintButton.getY() && game.getHeight()-stageY<=hintButton.getTop()) {
					stage.touchDown(screenX, screenY, pointer, button);
				} else {
					popupStage.touchDown(screenX, screenY, pointer, button);
				}
				handled = true;
			} else {
				// Buttons on stage only react when no line is being drawn and no tutorial is up.
				if (!showFinger && tutorial == null) stage.touchDown(screenX, screenY, pointer, button);

				lastTouchDown.set(stageX, stageY);

                // Board hit test in top-down coordinates, where posX is the row and posY the
                // column. Example: height 480, boardHeight 450, grid 90 and stageY 200 give row
                // (200-15)/90 = 2; Math.min keeps the far edge in range.
                if (stageY<(game.getHeight()+boardHeight)/2 && stageY>(game.getHeight()-boardHeight)/2
                        && stageX<(game.getWidth()+boardWidth)/2 && stageX>(game.getWidth()-boardWidth)/2) {
                    int posX=Math.min((int) ((stageY-(game.getHeight()-boardHeight)/2)/boardGridSize), curLevel.sizeRow-1);
                    int posY=Math.min((int) ((stageX-(game.getWidth()-boardWidth)/2)/boardGridSize), curLevel.sizeCol-1);

                    // During steps 1 to 4 and 6 of the first tutorial, only cells of the line
                    // being shown accept a press: lines[step-1], or lines[4] for step 6.
                    if (tutorialType == TutorialTypes.original && (tutorialStep > 0 && tutorialStep < 5 || tutorialStep == 6)) {
						int pos = curLevel.position(posX, posY);
						int path[] = curLevel.lines[tutorialStep==6 ? 4 : tutorialStep - 1];

						if (!MyUtils.arrayContains(path, pos)) {
							return true;
						}
					}

                    // Starting a line counts a new track when it differs from the last line
                    // started, and the counters refresh at once.
                    if (curLevel.shouldStartLine(posX, posY)) {
                    	updateLastLine();
						updateLabels();
                    	showFinger = true;
						showLighterFinger = false;
						lastY = posY;
						lastX = posX;
                    } else {
                    	showFinger = false;
						showLighterFinger = false;
                    }
                }
				handled = false;
			}
		}

		return handled;
	}
	
	/**
	 * Counts a track only when the line differs from the last one started, so returning to the
	 * same line is free. Example: starting A, then B, then A again gives 3 for two lines, which
	 * loses the perfect result.
	 */
	private void updateLastLine() {
		if (lastLine != curLevel.curAnswerLine) {
			track_count++;
		}
		lastLine = curLevel.curAnswerLine;
	}

	@Override
	public void pause() {
		// A drag in progress is committed through touchUp, as if the finger had been lifted.
		if (showFinger) {
			touchUp(0, 0, 0, 0);
		}
		if (timeLimit > 0) {
			saveBest(false);
		}
	}

	@Override
	public void dispose() {
		// Releases the renderer and the two stages the constructor created before the base class
		// disposes the rest.
		shapeRenderer.dispose();
		popupStage.dispose();
		bgStage.dispose();
		super.dispose();
	}

	/**
	 * Removes the current step's popup, hand and frame, then shows the next step. Past the last
	 * text of the type, it marks the tutorial done and logs completion. Some steps add cues: in
	 * the first tutorial a hand traces the line to draw and step 5 shows a blinking frame; time
	 * attack step 1 grants skips and points at the skip button; some steps move the popup.
	 */
	public void gotoNextTutorialStep() {
		if (tutorial != null) {
			tutorial.remove();
		}
		if (handImage != null) {
			handImage.remove();
			handImage = null;
		}
		if (attentionRect != null) {
			this.attentionRect.remove();
			this.attentionRect = null;
		}
		tutorialStep++;
		
		if (tutorialStep < BoardScreenResources.tutorialText[tutorialType.ordinal()].length) {
			tutorial = new Tutorial(game, this, tutorialType, tutorialStep);
			tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2);
			if (tutorialType == TutorialTypes.original) {
				if (tutorialStep > 0 && tutorialStep < 5 || tutorialStep == 6) {
					handImage = new Image(SharedResources.getInstance().imageHand);
					popupStage.addActor(handImage);
					int path[] = curLevel.lines[tutorialStep == 6 ? 4 : tutorialStep - 1];
					// set up move action for hand image
					SequenceAction action = Actions.sequence();
					// The hand jumps to the first cell, moves 0.4 s per cell and holds 0.4 s on
					// the last, then repeats. It sits 15 right of the cell centre with its bottom
					// edge at the centre.
					for(int pos : path) {
						Vector2 xy = new Vector2(boardGridSize * (0 + pos % curLevel.sizeCol)
								- boardWidth / 2 + game.getWidth() / 2, 
								boardGridSize * (-1 - pos / curLevel.sizeCol) + boardHeight / 2 + game.getHeight() / 2);
						action.addAction(Actions.moveTo(15 + (xy.x + boardGridSize / 2 - handImage.getWidth() / 2), xy.y + boardGridSize / 2 - handImage.getHeight(), pos == path[0] ? 0 : 0.4f));
						if (pos == path[path.length - 1]) {
							action.addAction(Actions.moveTo(xy.x + boardGridSize / 2 - handImage.getWidth() / 2+15, xy.y + boardGridSize / 2 - handImage.getHeight(), 0.4f));
						}
					}
					handImage.addAction(Actions.forever(action));

					// set up different position for tutorial title
					if (tutorialStep == 1) {
						// Steps 1 to 4 and 6 move the popup away from the board centre so it does
						// not cover the traced line.
						tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2+150);
					} else if (tutorialStep == 2) {
						tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2+150);
					} else if (tutorialStep == 3) {
						tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2-50, (game.getHeight()-tutorial.getHeight())/2+150);
					} else if (tutorialStep == 4) {
						tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2+230, (game.getHeight()-tutorial.getHeight())/2-100);
					} else if (tutorialStep == 6) {
						tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2, (game.getHeight()-tutorial.getHeight())/2-100);
					}
				} else if (tutorialStep == 5) {
					tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2+50, (game.getHeight()-tutorial.getHeight())/2);
					
					attentionRect = new Image(MainScreenResources.getInstance().attentionRect);
					attentionRect.setWidth(115);
					attentionRect.setHeight(93);
					popupStage.addActor(attentionRect);
					attentionRect.setPosition(0, 246);
					// Blinks on and off every 0.1 s at a fixed spot near the left edge.
					attentionRect.addAction(Actions.forever(
							Actions.sequence(
									Actions.visible(true),
									Actions.delay(0.1f),
									Actions.visible(false),
									Actions.delay(0.1f)
									)
							)
					);
				}
			} else if (tutorialType == TutorialTypes.timeattack) {
				if (tutorialStep == 1) {
					Timer.schedule(new Timer.Task() {
						
						@Override
						public void run() {
							// Grants 5 skips the first time, or whenever none are left. After 0.2
							// s a frame and a tapping hand point at the skip button, as the hint
							// tutorial does for hints.
							if (!EncryptedPreferences.getInstance().getBoolean("TutorialSkips", false) || EncryptedPreferences.getInstance().getInteger("Skips", 0) == 0) {
								FlingCoinHintSkip flingSkip = new FlingCoinHintSkip(2, 5);
								popupStage.addActor(flingSkip);
								flingSkip.setPosition(Math.min(skipButton.getX()+(skipButton.getWidth()-flingSkip.getWidth())/2, game.getWidth()-flingSkip.getWidth()-5), 
										skipButton.getY()+skipButton.getHeight()/2);
								int amount = 5;
								int skips = EncryptedPreferences.getInstance().getInteger("Skips", 0);
								skips += amount;
								EncryptedPreferences.getInstance().putInteger("Skips", skips);
								EncryptedPreferences.getInstance().putBoolean("TutorialSkips", true);
								EncryptedPreferences.getInstance().flush();
								skipButton.updateState();
							}

							attentionRect = new Image(MainScreenResources.getInstance().attentionRect);
							attentionRect.setWidth(95);
							attentionRect.setHeight(135);
							popupStage.addActor(attentionRect);
							attentionRect.setPosition(skipButton.getX()+(skipButton.getWidth()-attentionRect.getWidth())/2, 
									skipButton.getY()+(skipButton.getHeight()-attentionRect.getHeight())/2);
							
							handImage = new Image(SharedResources.getInstance().imageHand);
							popupStage.addActor(handImage);
							handImage.addAction(
									Actions.forever(
											Actions.sequence(
													Actions.moveTo(attentionRect.getX()+(attentionRect.getWidth()-handImage.getWidth())/2+20, 
															attentionRect.getY()-10, 0),
															Actions.moveBy(-5, 5, 0.1f),
															Actions.delay(0.1f)
													)
											)
									);
						}
					}, 0.2f);
				}
			} else if (tutorialType == TutorialTypes.hint) {
				if (tutorialStep == 1) {
					tutorial.setPosition((game.getWidth()-tutorial.getWidth())/2+120, (game.getHeight()-tutorial.getHeight())/2+50);
				}
			}
			popupStage.addActor(tutorial);
		} else {
			// Completion is stored per type, so checkTutorials never starts this type again.
			EncryptedPreferences.getInstance().putBoolean("Tutorial"+tutorialType.ordinal(), true);
			EncryptedPreferences.getInstance().flush();
			tutorial = null;

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(EventParameters.type.toString(), tutorialType.toString());
			((FlurryInterface)game.android_app).logEvent(EventKeys.Tutorial_Complete.toString(), parameters);
		}
	}
	
	/**
	 * Mirrors touchDown's routing; a step waiting for a tap advances on release. In normal play,
	 * releasing a drag finishes the line. In the first tutorial, closing the demonstrated line
	 * moves to the next step and returns true.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		boolean handled;
		if (levelFinished.displayed || levelPaused.displayed || buyHint.displayed || buySkip.displayed || help.displayed || (rateGame != null && rateGame.displayed)) {
			handled = popupStage.touchUp(screenX, screenY, pointer, button);
		} else if (tutorial != null && BoardScreenResources.tutorialWithContinue[tutorialType.ordinal()][tutorialStep]) {
			gotoNextTutorialStep();
			handled = true;
		} else {
			float stageX = screenX * game.getWidth() / Gdx.graphics.getWidth();
			float stageY = screenY * game.getHeight() / Gdx.graphics.getHeight();
			if (tutorial != null && tutorialType == TutorialTypes.timeattack) {
				if (tutorialStep == 1 && stageX>=skipButton.getX() && stageX<=skipButton.getRight() && game.getHeight()-stageY>=skipButton.getY() && game.getHeight()-stageY<=skipButton.getTop()) {
					stage.touchUp(screenX, screenY, pointer, button);
				} else {
					popupStage.touchUp(screenX, screenY, pointer, button);
				}
				handled = true;
			} else if (tutorial != null && tutorialType == TutorialTypes.hint) {
				if (tutorialStep == 0 && stageX>=hintButton.getX() && stageX<=hintButton.getRight() && game.getHeight()-stageY>=hintButton.getY() && game.getHeight()-stageY<=hintButton.getTop()) {
					stage.touchUp(screenX, screenY, pointer, button);
				} else {
					popupStage.touchUp(screenX, screenY, pointer, button);
				}
				handled = true;
			} else {
				if (!showFinger && tutorial == null) {
					stage.touchUp(screenX, screenY, pointer, button);
				}
				
				if (showFinger) {
					finishCurrentLine();

					if (tutorialType == TutorialTypes.original && (tutorialStep > 0 && tutorialStep < 5 || tutorialStep == 6) && curLevel.answerLine[tutorialStep == 6 ? 4 : tutorialStep - 1].closed) {
						gotoNextTutorialStep();
						showFinger = false;
						showLighterFinger = false;
						return true;
					}
				}

				showFinger = false;
				showLighterFinger = false;
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * Commits the dragged line to the level, then refreshes counters and tracks and plays sounds;
	 * a solved board starts the trains. Timed mode moves on automatically after the train delay,
	 * or shows time's up if the timer has run out. Pack mode schedules the result after the same
	 * delay and stores 2 stars when track_count equals lineCount, otherwise 1.
	 */
	private void finishCurrentLine() {
		curLevel.updateAnswer();
		if (timeLimit > 0 && curLevel.isFinished()) {
			if (timer<0) {
				int best = saveBest(true);
				levelFinished.showTimesup(curLevelID, best);
				leaderBoard.setFolded(false);
			} else {
				Timer.schedule(new Timer.Task() {
					
					@Override
					public void run() {
						gotoNextLevel();
					}
				}, Math.min(1.9f, (curLevel.maxLineLength-2)*gridAnimationDuration));
			}
		}

		updateLabels();
		reloadTracks();
		if (curLevel.isFinished()) {
			AudioResources.getInstance().playConnectAllSound();
			reloadTrains();
			AudioResources.getInstance().playTrainSound();
		} else if (curLevel.answerLine[curLevel.curAnswerLine].closed) {
			AudioResources.getInstance().playConnectOneSound();
		}

		if (timeLimit < 0) {
			if (curLevel.isFinished()) {
				Timer.schedule(new Timer.Task() {

					@Override
					public void run() {
						if (track_count == curLevel.lineCount) {
							levelFinished.showPerfect(curLevel.lineCount);
						} else {
							levelFinished.showGood(track_count, curLevel.lineCount);
						}
					}
				}, Math.min(1.9f, (curLevel.maxLineLength-2)*gridAnimationDuration));
				if (track_count == curLevel.lineCount) {
					updatePackStar(2);
				} else {
					updatePackStar(1);
				}
			} else if (curLevel.lineCount == curLevel.closedLineCount) {
				levelFinished.showNotGood(curLevel.getCoverage());

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put(EventParameters.packlevel.toString(), PackScreenResources.getPack(
						game.getCurPackID()).getId() + "_" + (game.getCurLevelID()+1));
				((FlurryInterface)game.android_app).logEvent(EventKeys.Level_Failed.toString(), parameters);
			}
		}
	}

	/**
	 * Asks render to capture the board on the next frame. It deletes any old file, shows the pack
	 * and level caption for the capture, then polls every 0.03 s. Once render has captured and the
	 * writer thread has ended, the task stops and runs runnable once. A request while one is
	 * pending does nothing.
	 */
	public void takeScreenShot(final Runnable runnable) {
		if (!shouldCaptureScreen) {
			FileHandle file = Gdx.files.external(BoardScreenResources.screenshotFile);
			if (file.exists()) {
				file.delete();
			}

			charAnswer = null;
			shouldCaptureScreen = true;
			isScreenShotAvailable = false;
			// The level number on the caption is one-based.
			packlevelLabel.setText(String.format(BoardScreenResources.packlevelText, PackScreenResources.getPack(game.getCurPackID()).getName(), game.getCurLevelID()+1));
			packlevelLabel.setVisible(true);
			Timer.schedule(new Timer.Task() {
				
				@Override
				public void run() {
					if (isScheduled() && !shouldCaptureScreen && isScreenShotAvailable) {
						cancel();
						runnable.run();
					}
				}
			}, 0.03f, 0.03f);
		}
	}
	
	public String getCharAnswer() {
		// The text saved when writing the screenshot failed, otherwise the level's own current
		// text answer.
		return charAnswer==null ? curLevel.getCharAnswer() : charAnswer;
	}

	/**
	 * Reads the board rectangle from the frame just drawn, converting stage units to pixels.
	 * Example: an 800x480 game on a 1600x960 display with boardWidth 450 gives x = 175*2 = 350 and
	 * width 900. JPEG writing runs on a new thread. On any exception it logs and stores the text
	 * answer; either way it flags availability and hides the caption.
	 */
	private void captureScreen() {
		final Pixmap pix = Screenshot.getScreenshot(((game.getWidth()-boardWidth)/2)*Gdx.graphics.getWidth()/game.getWidth(), 
				((game.getHeight()-boardHeight)/2)*Gdx.graphics.getHeight()/game.getHeight(), 
				boardWidth*Gdx.graphics.getWidth()/game.getWidth(), 
				boardHeight*Gdx.graphics.getHeight()/game.getHeight());
		new Thread(new Runnable() {

			@Override
			public void run() {
				FileHandle file = Gdx.files.external(BoardScreenResources.screenshotFile);
				try {
					if (pix != null) {
						((SendEmail)game.android_app).writeJpeg(file, pix);
					}
				} catch (Exception e) {
					Gdx.app.log(TAG, e.toString());
					charAnswer = curLevel.getCharAnswer();
				}
				isScreenShotAvailable = true;
				packlevelLabel.setVisible(false);
			}
		}).start();
	}

	/**
	 * Same routing as touchDown. During a drag, a move onto an obstacle makes the finger faint,
	 * and a move to an adjacent addable cell appends it. A jump of up to three steps, or any
	 * distance along a row or column after a faint finger, is tried with extendToPosition. Tracks
	 * are rebuilt only when the cell changed, and moves off the board make the finger faint.
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		boolean handled;
		if (levelFinished.displayed || levelPaused.displayed || buyHint.displayed || buySkip.displayed || help.displayed || (rateGame != null && rateGame.displayed)) {
			handled = popupStage.touchDragged(screenX, screenY, pointer);
		} else if (tutorial != null && BoardScreenResources.tutorialWithContinue[tutorialType.ordinal()][tutorialStep]) {
			handled = true;
		} else {
			float stageX = screenX * game.getWidth() / Gdx.graphics.getWidth();
			float stageY = screenY * game.getHeight() / Gdx.graphics.getHeight();
			if (tutorial != null && tutorialType == TutorialTypes.timeattack) {
				if (tutorialStep == 1 && stageX>=skipButton.getX() && stageX<=skipButton.getRight() && game.getHeight()-stageY>=skipButton.getY() && game.getHeight()-stageY<=skipButton.getTop()) {
					stage.touchDragged(screenX, screenY, pointer);
				} else {
					popupStage.touchDragged(screenX, screenY, pointer);
				}
				handled = true;
			} else if (tutorial != null && tutorialType == TutorialTypes.hint) {
				if (tutorialStep == 0 && stageX>=hintButton.getX() && stageX<=hintButton.getRight() && game.getHeight()-stageY>=hintButton.getY() && game.getHeight()-stageY<=hintButton.getTop()) {
					stage.touchDragged(screenX, screenY, pointer);
				} else {
					popupStage.touchDragged(screenX, screenY, pointer);
				}
				handled = true;
			} else {
				lastTouchDown.set(stageX, stageY);
				if (showFinger) {
					if (stageY<(game.getHeight()+boardHeight)/2 && stageY>(game.getHeight()-boardHeight)/2
							&& stageX<(game.getWidth()+boardWidth)/2 && stageX>(game.getWidth()-boardWidth)/2) {
						int posX=Math.min((int) ((stageY-(game.getHeight()-boardHeight)/2)/boardGridSize), curLevel.sizeRow-1);
						int posY=Math.min((int) ((stageX-(game.getWidth()-boardWidth)/2)/boardGridSize), curLevel.sizeCol-1);
						
						if (posX<0 || posX>=curLevel.sizeRow || posY<0 || posY>=curLevel.sizeCol) {
							Gdx.app.log(TAG, String.format("%d,%d => %d,%d", lastX, lastY, posX, posY));
						}
						
						if (curLevel.isObstacle(posX, posY)) {
							showLighterFinger = true;
						} else if (Math.abs(lastY-posY)+Math.abs(lastX-posX) == 1 && curLevel.couldAddPosition(posX, posY)) {
							int pathLength = curLevel.answerLine[curLevel.curAnswerLine].path.size();
							curLevel.addPosition(posX, posY);
							// The track sound plays only when a cell was really added and the 0.2
							// s cooldown has run out.
							if (!((DoodlePublic)game.android_app).isRestrictSound() && trackSoundTimer < 0 && pathLength!=curLevel.answerLine[curLevel.curAnswerLine].path.size()) {
								AudioResources.getInstance().playTrackSound();
								trackSoundTimer = 0.2f;
							}
							if (lastY != posY || lastX != posX) {
								reloadTracks();
							}
							lastY = posY;
							lastX = posX;
							showLighterFinger = false;
						} else if ((showLighterFinger && (lastY == posY || lastX == posX) || Math.abs(lastY-posY)+Math.abs(lastX-posX) <= 3) && curLevel.extendToPosition(lastX, lastY, posX, posY)) {
							if (!((DoodlePublic)game.android_app).isRestrictSound() && trackSoundTimer < 0) {
								AudioResources.getInstance().playTrackSound();
								trackSoundTimer = 0.2f;
							}
							if (lastY != posY || lastX != posX) {
								reloadTracks();
							}
							lastY = posY;
							lastX = posX;
							showLighterFinger = false;
						} else {
							showLighterFinger = false;
						}
					} else {
						showLighterFinger = true;
					}
				}
				handled = false;
			}
		}

		return handled;
	}

	/**
	 * Crops the coverage bar to getCoverage percent of its width, e.g. width 200 at 45 keeps 90
	 * and the label reads "45%". The rail bar uses closed over all lines, e.g. 2 of 5 keeps 80.
	 * The level label shows the run count in timed mode and the one-based level in pack mode.
	 */
	private void updateLabels() {
		coverageIndicator.setMask(coverageIndicator.getX(), coverageIndicator.getY(), coverageIndicator.getWidth()*
				curLevel.getCoverage()/100, coverageIndicator.getHeight());
		// A bar is hidden whenever isMasked reports false after its new mask.
		if (coverageIndicator.isMasked()) {
			coverageIndicator.setVisible(true);
		} else {
			coverageIndicator.setVisible(false);
		}
		coverageIndicatorLabel.setText(String.format("%d%%", curLevel.getCoverage()));
        raillinesIndicator.setMask(raillinesIndicator.getX(), raillinesIndicator.getY(), raillinesIndicator.getWidth()*
        		curLevel.closedLineCount/curLevel.lineCount, raillinesIndicator.getHeight());
		if (raillinesIndicator.isMasked()) {
			raillinesIndicator.setVisible(true);
		} else {
			raillinesIndicator.setVisible(false);
		}
		raillinesIndicatorLabel.setText(String.format("%d/%d", curLevel.closedLineCount, curLevel.lineCount));


		if (timeLimit > 0) {
			levelLabel.setText(String.valueOf(curLevelID));
			updateTimerLabel();
		} else {
			levelLabel.setText(String.valueOf(game.getCurLevelID()+1));
			trackcountIndicator.setText(String.valueOf(track_count));
		}
	}

	private void updateTimerLabel() {
		// Below one second it shows 00:00; otherwise minutes and seconds, e.g. 75.4 gives 01:15.
		if (timer < 1) {
			countdownIndicator.setText("00:00");
		} else {
			countdownIndicator.setText(String.format("%02d:%02d", (int)(timer/60), (int)(timer%60)));
		}
	}

	public void showBuyHint() {
		buyHint.show();
	}

	/**
	 * Uses a stored hint, or a free one when the button shows infinite hints, to solve one line
	 * via curLevel.hint(), then finishes it like a drag. Without hints it opens the purchase
	 * popup. The hinted line counts as a track through updateLastLine. Achievements 21 and 22
	 * unlock at the first and third hint on a level once the hint tutorial is done, and during a
	 * tutorial a hint advances it.
	 */
	public void getHint() {
        int hints = EncryptedPreferences.getInstance().getInteger("Hints", 0);
        if (hints <= 0 && !hintButton.isShowInfiniteHint()) {
            buyHint.show();
        } else {
            if (curLevel.hint()) {
				if ((!hasAchievement(21) || !hasAchievement(22)) &&
                        EncryptedPreferences.getInstance().getBoolean("Tutorial"+TutorialTypes.hint.ordinal(), false)) {
                    usedHints++;
                    if (usedHints==1 && !hasAchievement(21)) {
                        activeAchievement(21);
                    } else if (usedHints==3 && !hasAchievement(22)) {
                        activeAchievement(22);
                    }
                }
                updateLastLine();
                if (!hintButton.isShowInfiniteHint()) {
                    hints--;
                    EncryptedPreferences.getInstance().putInteger("Hints", hints);
                    EncryptedPreferences.getInstance().flush();
                }
				hintButton.updateState();
                finishCurrentLine();

                Map<String, String> parameters = new HashMap<String, String>();
    			if (timeLimit > 0) {
    				parameters.put(EventParameters.packlevel.toString(), EventTypes.TimePack.toString()+(game.getCurPackID()+1)+ "_" + curLevelID);
    			} else {
					parameters.put(EventParameters.packlevel.toString(), PackScreenResources.getPack(
							game.getCurPackID()).getId() + "_" + (game.getCurLevelID()+1));
    			}
    			parameters.put(EventParameters.booster.toString(), EventTypes.Hint.toString());
    			((FlurryInterface)game.android_app).logEvent(EventKeys.Booster_Use.toString(), parameters);

    			if (tutorial != null) {
    				gotoNextTutorialStep();
    			}
            } else {
                Gdx.app.log(TAG, "error call of getHint");
            }
        }
	}

	/**
	 * Refreshes button counters, e.g. after a purchase; skipButton exists only in timed mode.
	 */
	public void updateState() {
		hintButton.updateState();
		if (skipButton != null) {
			skipButton.updateState();
		}
	}

	@Override
	public void setMeInformation(FacebookUser user) {
		// leaderBoard is built only in timed mode, so pack mode skips this.
		if (leaderBoard != null) {
			leaderBoard.setFolded(false);
		}
	}

	@Override
	public void setScores() {
		if (leaderBoard != null) {
			leaderBoard.setFolded(false);
		}
	}

	/**
	 * Pays the coin reward for connecting only once, guarded by FacebookConnectReward. The coin
	 * animation goes on popupStage when the result popup or leaderboard is showing, so it draws
	 * above them. The connect event is logged on every call.
	 */
	@Override
	public void loggedIn(String type) {
		if (!EncryptedPreferences.getInstance().getBoolean("FacebookConnectReward", false)) {
			int coins = EncryptedPreferences.getInstance().getInteger("Coins", 0);
			coins += SharedResources.facebookConnectRewardCoins;
			EncryptedPreferences.getInstance().putBoolean("FacebookConnectReward", true);
			EncryptedPreferences.getInstance().putInteger("Coins", coins);
			EncryptedPreferences.getInstance().flush();

			FlingCoinHintSkip flingCoin = new FlingCoinHintSkip(0, SharedResources.facebookConnectRewardCoins);
			flingCoin.setPosition((game.getWidth()-flingCoin.getWidth())/2, (game.getHeight()-flingCoin.getHeight())/2);
			if (!levelFinished.displayed && (leaderBoard == null || !leaderBoard.isVisible())) {
				this.stage.addActor(flingCoin);
			} else {
				popupStage.addActor(flingCoin);
			}
			game.android_app.showToast(SharedResources.facebookConnectRewardText);
			AudioResources.getInstance().playCoinsSound();
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(EventParameters.type.toString(), type);
		((FlurryInterface)game.android_app).logEvent(EventKeys.FB_Connect_OK.toString(), parameters);
	}

	/**
	 * Carries the train image, its last cell and its direction into the mask runnable built in
	 * reloadTrain. Its own run does nothing; the anonymous subclass there overrides it.
	 */
	class RunnableMaskImage implements Runnable {
		int pos;
		RectMaskedImage image;
		Vector2 dir;

		public RunnableMaskImage(RectMaskedImage image, int pos, Vector2 dir) {
			this.pos = pos;
			this.image = image;
			this.dir = dir;
		}

		@Override
		public void run() {}
	}

	public void showHelp() {
		help.show();
	}
}
