/*
 * Holds the text, colors and image regions for the board screen and its popups, shared through one
 * lazily created instance. The static parts are ready as soon as the class loads: share and help
 * strings, the color table in getColor, and the per-step tutorial tables indexed first by
 * TutorialTypes ordinal. The image fields stay null until init has been called once for each path
 * returned by getAtlasFileList. Each call fills only the fields belonging to that atlas. Several
 * lists and getColor share one color order, purple through yellow, so one index selects the
 * matching color, block, branch pieces and train animation.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.lanbetor.pocketrailroad.animation.DFAnimation;
import com.lanbetor.pocketrailroad.popup.TutorialTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoardScreenResources extends BaseResources {

	/**
	 * 3 * 60 gives 180; the unit and how it is counted down are decided by the code that reads it.
	 */
	public static final int infiniteHintsTime = 3 * 60; //infinite hint time

	public static final String gameName = "Pocket Railroad";
	public static final String googlePlayLink = "https://play.google.com/store/apps/details?id=com.lanbetor.pocketrailroad";
	public static final String screenshotFile = "com.lanbetor.pocketrailroad/screenshot.jpg";
	public static final String iconLink = "https://fbcdn-photos-e-a.akamaihd.net/hphotos-ak-frc1/t39.2081-0/p128x128/10333100_893645107328318_1471512065_n.png";

	public static final String helpTextA = "Connect 2 stations of the same color to construct a railroad line.";
	public static final String helpTextB = "Achive 100% coverage to complete a level.";
	public static final String helpTextC = "Use Bridge / Branch / Bend wisely, and avoid obstacle.";
	public static final String helpTextD = "Tap \"Hint\" or \"Skip\" if you are stuck.";
	public static final String packlevelText = "%s, Level %d";
	public static final String tutorialContinue = "Touch to continue";

	//all share functions are configured here, shareEmailSubject, shareEmailText, etc
	public static final String shareEmailSubject = "I share my solution! (%s, Level %d)";
	/**
	 * Built by concatenation when the class loads, so googlePlayLink is inlined here. The br and b
	 * tags mean the body is HTML, and its %s and %d take a name and a level number in that order,
	 * as in packlevelText.
	 */
	public static final String shareEmailText = "Step 1. Install the Top-Rated puzzle game (Free!)<br/>"
			+googlePlayLink+"<br/>Step 2. Solution for <b>%s, Level %d</b> is as follow.<br/>Step 3. Launch the game to try it yourself.<br/><br/>";
	public static final String askHelpEmailSubject = "Help me to solve this puzzle!";
	/**
	 * Uses the same placeholder order as shareEmailText, so both can be passed the same arguments
	 * through String.format.
	 */
	public static final String askHelpEmailText = "Step 1. Install the Top-Rated puzzle game (Free!)<br/>"+googlePlayLink+
			"<br/>Step 2. Play through to the puzzle: <b>%s, Level %d</b><br/>Step 3. Share your solution to me in the game.<br/><br/>";
	public static final String inviteText = "Install the top-rated puzzle game " +gameName+ " to challenge me.";

	public static final String shareFacebookSubject = "I share my solution! (%s, Level %d)";
	public static final String shareFacebookText = "Install the top-rated puzzle game "+gameName+" to try it yourself.";
	public static final String askHelpFacebookSubject = "Help me to solve this puzzle! (%s, Level %d)";
	public static final String askHelpFacebookText = "Install the top-rated puzzle game "+gameName+", and tell me the solution.";
	/**
	 * Both placeholders are %s, so the second value must already be formatted as text before it is
	 * passed in, unlike the %s, %d pairs above.
	 */
	public static final String scoreShareFacebookSubject = "I solved %s within %s!";
	public static final String scoreShareFacebookText = "Install the top-rated puzzle game "+gameName+" to challenge me.";

	/**
	 * Stays null until the first getInstance call; after that every caller gets this same object
	 * and the same loaded regions.
	 */
	private static BoardScreenResources instance = null;

	/**
	 * Creates the instance on the first call and returns it on every later call; the regions
	 * inside are filled only by init, not by this method.
	 */
	public static BoardScreenResources getInstance(){
		if(instance == null){
			instance = new BoardScreenResources();
		}
		return instance;
	}

	
	/**
	 * Maps a color index to a Color. Indices 0 to 8 follow the same order as trainAnimationsFile
	 * and the dots list, so getColor(2) returns the color parsed from "0b91d0", which sits next to
	 * "block_blue" and "res/train_blue.anim". Indices 9 to 14 are built from float components
	 * instead of hex strings. Any other index, including a negative one, falls to the default, so
	 * getColor(20) returns (0, 0.5, 0.5, 1).
	 */
	public static Color getColor(int colorIndex){
		Color color;
		switch(colorIndex){
		case 0: color = Color.valueOf("bd4ae7"); //purple
		break;
		case 1: color = Color.valueOf("f72c36"); //red
		break;
		case 2: color = Color.valueOf("0b91d0"); //blue
		break;
		case 3: color = Color.valueOf("8a6328"); //brown
		break;
		case 4: color = Color.valueOf("43413f"); //black
		break;
		case 5: color = Color.valueOf("1b8700"); //green
		break;
		case 6: color = Color.valueOf("f98e0b"); //orange
		break;
		case 7: color = Color.valueOf("acaaa9"); //grey
		break;
		case 8: color = Color.valueOf("ffd813"); //yellow
		break;
		case 9: color = new Color(1.00f , 0.0f , 1.00f , 1.0f); //magenta
		break;
		case 10: color = new Color(0.50f , 0.0f , 0.0f , 1.0f); //dark red
		break;
		case 11: color = new Color(1.0f , 1.0f , 1.0f , 1.0f); //white
		break;
		case 12: color = new Color(0.0f , 1.0f , 1.0f , 1.0f); //cyan
		break;
		case 13: color = new Color(0.0f , 1.0f , 0.0f , 1.0f); //green
		break;
		case 14: color = new Color(0.0f , 0.0f , 1.0f , 1.0f); //blue
		break;
		default: color = new Color(0.0f , 0.50f , 0.50f , 1.0f);
		}
		return color;
	}

	////////////////////////////// create init ///////////////////////////////////
	private static final String screenAtlasFile = "res/board.atlas";
	/**
	 * These three paths are the values init compares against, so a file name passed to init must
	 * match one of them exactly to load anything.
	 */
	private static final String popupAtlasFile = "res/popup.atlas";
	private static final String trainAnimationAtlasFile = "res/train_animation.atlas";

	/**
	 * One animation file per color, in the same order as cases 0 to 8 of getColor; init loads them
	 * in list order, so trainAnimations.get(i) is the train for color i.
	 */
	private static final List<String> trainAnimationsFile = Arrays.asList("res/train_purple.anim",
			"res/train_red.anim",
			"res/train_blue.anim",
			"res/train_brown.anim",
			"res/train_black.anim",
			"res/train_green.anim",
			"res/train_orange.anim",
			"res/train_grey.anim",
			"res/train_yellow.anim");

	/**
	 * Image regions for the board's status bar and controls; they stay null until init runs with
	 * the screen atlas.
	 */
	public TextureRegion stateWood;
	public TextureRegion stateCoverage;
	public TextureRegion stateRaillines;
	public TextureRegion stateTracks;
	public TextureRegion state_bg;
	public TextureRegion backgroundLevel;
	public TextureRegion stateCountDown;
	public TextureRegion buttonPause;
	public TextureRegion buttonReload;
	public TextureRegion stateIndicatorGreen;
	public TextureRegion stateIndicatorRed;
	public TextureRegion stateIndicatorYellow;
	public TextureRegion imageInfinite;
	public TextureRegion solvedText;

	public TextureRegion dotObstacle;
	public TextureRegion dotBridge;
	public TextureRegion dotBendLeft, dotBendRight;
	public TextureRegion dotBranch2, dotBranch3, dotBranch4;

	/**
	 * The five lists below receive one region per color, appended together in init in getColor's
	 * order 0 to 8, so they always hold the same number of entries and share an index.
	 */
	public ArrayList<TextureRegion> dots = new ArrayList<TextureRegion>();
	public ArrayList<TextureRegion> dotBranch2Pieces = new ArrayList<TextureRegion>();
	public ArrayList<TextureRegion> dotBranch3PiecesTop = new ArrayList<TextureRegion>();
	public ArrayList<TextureRegion> dotBranch3Pieces = new ArrayList<TextureRegion>();
	public ArrayList<TextureRegion> dotBranch4Pieces = new ArrayList<TextureRegion>();
	/**
	 * Filled only when init receives the train animation atlas, with one entry per path in
	 * trainAnimationsFile.
	 */
	public ArrayList<DFAnimation> trainAnimations = new ArrayList<DFAnimation>();

	//achievements
	public TextureRegion achievementTitle;
	public TextureRegion achievementPopupBackground;
	public TextureRegion achievementBackground;

	/**
	 * Holds 24 icons in a fixed order: four general ones, ten railroad ranks, three star tiers,
	 * then seven booster-related ones. Callers select an icon by its position, so inserting an
	 * entry shifts every icon after it.
	 */
	public ArrayList<TextureRegion> achievementIcons = new ArrayList<TextureRegion>();

	//panel popups
	public TextureRegion popupBackground;
	public TextureRegion popupClock;
	public TextureRegion popupButtonReload;
	public TextureRegion popupButtonBack;
	public TextureRegion popupButtonNext;
	public TextureRegion coverageText, solvedbestText, costbestText, movesText;
	public TextureRegion finishedTextTimesup, finishedTextPerfect, finishedTextGood, finishedTextNotGood;
	public TextureRegion finishedProtagonistPrefect;
	public TextureRegion finishedProtagonistGood;
	public TextureRegion finishedProtagonistNotGood;
	public TextureRegion finishedRewardPrefect;
	public TextureRegion finishedRewardGood;
	public TextureRegion finishedRewardNotGood;
	
	//popup hint & skip
	public TextureRegion imageMoreHintText;
	public TextureRegion buyHintTitle;
	public TextureRegion buySkipTitle;
	/**
	 * Both lists get four regions each, in the order of the 5, 10, 20 and 50 region names.
	 */
	public ArrayList<TextureRegion> backgroundHintAmount = new ArrayList<TextureRegion>();
	public ArrayList<TextureRegion> backgroundSkipAmount = new ArrayList<TextureRegion>();
	public TextureRegion creditsTitle;
	public TextureRegion creditsIcon1, creditsIcon2, creditsIcon3, creditsIcon4;
	
	//ask help
	public TextureRegion askHelpTitle;
	public TextureRegion askHelpDescription;


	//pause popups
	public TextureRegion pausedWoodTitle;
	public TextureRegion pausedButtonBack, pausedButtonReload, pausedButtonContinue;

	///tutorials
	public static final int tutorialCount = TutorialTypes.values().length;
	/**
	 * The tables below are parallel. The outer index is the TutorialTypes ordinal and the inner
	 * index is the step, so all five rows for one type must have the same length. They are
	 * declared after tutorialCount, so when the static block runs the outer arrays already exist.
	 * Any ordinal the block does not assign keeps a null row.
	 */
	public static final boolean[][] tutorialWithContinue = new boolean[tutorialCount][];
	public static final int[][] tutorialSize = new int[tutorialCount][];
	public static final String[][] tutorialText = new String[tutorialCount][];
	public static final int[][] tutorialTextY = new int[tutorialCount][];
	public static final String[][] tutorialTitle = new String[tutorialCount][];

	static{
		//original tutorial
		tutorialSize[TutorialTypes.original.ordinal()] = new int[]{1, 1, 1, 2, 2, 1, 1};
		// Seven steps here. The first and sixth show the continue prompt; the other steps have no
		// prompt.
		tutorialWithContinue[TutorialTypes.original.ordinal()] = new boolean[]{true, false, false, false, false, true, false};
		tutorialTitle[TutorialTypes.original.ordinal()] = new String[]{"", "", "", "", "", "", ""};
		tutorialText[TutorialTypes.original.ordinal()] = new String[]{"Welcome to the world of railroad!\nI am Mr. Rail. I will help you get started!",
				"Construct a rairoad line by connecting 2 stations of the same color.",
				"Good! Construct the 2nd railroad line.",
				"And the 3rd railroad line.",
				"The 4th railroad line.",
				"Coverage means how many grids have been covered. You should achieve 100% coverage to complete this level.",
				"Construct the last railroad line to finish this level."
		};
		// Per-step vertical positions for the text. The sixth step has the longest text of this
		// tutorial and gets 70 instead of 60.
		tutorialTextY[TutorialTypes.original.ordinal()] = new int[]{60, 60, 60, 60, 60, 70, 60};

		//special block tutorial
		tutorialSize[TutorialTypes.bridge.ordinal()] = new int[]{0};
		// Each block tutorial has a single step with a continue prompt, and it is the only one in
		// this group with a non-empty title.
		tutorialWithContinue[TutorialTypes.bridge.ordinal()] = new boolean[]{true};
		tutorialTitle[TutorialTypes.bridge.ordinal()] = new String[]{"New Block: Bridge"};
		tutorialText[TutorialTypes.bridge.ordinal()] = new String[]{"A bridge can be crossed by 2 raiload lines."};
		tutorialTextY[TutorialTypes.bridge.ordinal()] = new int[]{70};

		tutorialSize[TutorialTypes.branch.ordinal()] = new int[]{0};
		tutorialWithContinue[TutorialTypes.branch.ordinal()] = new boolean[]{true};
		tutorialTitle[TutorialTypes.branch.ordinal()] = new String[]{"New Block: Branch"};
		tutorialText[TutorialTypes.branch.ordinal()] = new String[]{"A branch is a muti-color station. One station can be connected to it if color matches with one color sector of the branch."};
		tutorialTextY[TutorialTypes.branch.ordinal()] = new int[]{90};

		tutorialSize[TutorialTypes.bend.ordinal()] = new int[]{0};
		tutorialWithContinue[TutorialTypes.bend.ordinal()] = new boolean[]{true};
		tutorialTitle[TutorialTypes.bend.ordinal()] = new String[]{"New Block: Bend"};
		tutorialText[TutorialTypes.bend.ordinal()] = new String[]{"Two railroad lines bend at the Bend block."};
		tutorialTextY[TutorialTypes.bend.ordinal()] = new int[]{70};

		tutorialSize[TutorialTypes.obstacle.ordinal()] = new int[]{0};
		tutorialWithContinue[TutorialTypes.obstacle.ordinal()] = new boolean[]{true};
		tutorialTitle[TutorialTypes.obstacle.ordinal()] = new String[]{"New Block: Obstacle"};
		tutorialText[TutorialTypes.obstacle.ordinal()] = new String[]{"A obstacle can not be crossed by any railroad line."};
		tutorialTextY[TutorialTypes.obstacle.ordinal()] = new int[]{60};

		//time attack tutorial
		tutorialSize[TutorialTypes.timeattack.ordinal()] = new int[]{1, 1, 1, 0};
		// Four steps. The last one has a title but a size entry of 0, the same as the block
		// tutorials.
		tutorialWithContinue[TutorialTypes.timeattack.ordinal()] = new boolean[]{true, false, true, false};
		tutorialTitle[TutorialTypes.timeattack.ordinal()] = new String[]{"", "", "", "A reward for your hard work!"};
		tutorialText[TutorialTypes.timeattack.ordinal()] = new String[]{"Welcome to play Time Attack! You should solve levels as many as possible before the time is up.",
				"If you are stuck, use Skip booster to change a new level. You get 5 Skips for free. Tap Skip button to use it.",
				"Great! A new level is ready for you to solve. Keep playing to solve more levels!",
				"Tutorial for Time Attack is complete."};
		tutorialTextY[TutorialTypes.timeattack.ordinal()] = new int[]{70, 60, 70, 90};

		//free play tutorial
		tutorialSize[TutorialTypes.hint.ordinal()] = new int[]{1, 1, 0};
		// Three steps. Unlike the others, this tutorial starts without a continue prompt.
		tutorialWithContinue[TutorialTypes.hint.ordinal()] = new boolean[]{false, true, false};
		tutorialTitle[TutorialTypes.hint.ordinal()] = new String[]{"", "", "A reward for your hard work!"};
		tutorialText[TutorialTypes.hint.ordinal()] = new String[]{"Hint booster is avaiable! You get 5 hints for free. Tap Hint button to use it.",
				"Great! A new railroad line was constructed automatically!",
				"Tutorial for Free Play is complete."};
		tutorialTextY[TutorialTypes.hint.ordinal()] = new int[]{60, 70, 90};
	}



	/**
	 * Lists all three atlases that init can handle; the loader has to call init once with each of
	 * them before every field here is usable.
	 */
	@Override
	public List<String> getAtlasFileList() {
		return Arrays.asList(screenAtlasFile, popupAtlasFile, trainAnimationAtlasFile);
	}

	/**
	 * Returns only the board atlas, even though getAtlasFileList names three.
	 */
	@Override
	public String getAtlasFile() {
		return screenAtlasFile;
	}

	/**
	 * Fills the fields that belong to the atlas named by currentAtlasFile and leaves every other
	 * field untouched. An unknown name matches no branch and does nothing. Calls for different
	 * atlases can come in any order, because each branch writes only its own fields.
	 */
	@Override
	public void init(String currentAtlasFile, TextureAtlas atlas) {
		// If a region name is absent from the atlas, findRegion returns null and the field simply
		// becomes null; nothing here checks for that.
		if(currentAtlasFile.equals(screenAtlasFile)) {
			stateWood = atlas.findRegion("main_wood");
			stateCoverage = atlas.findRegion("main_coverage");
			stateRaillines = atlas.findRegion("main_raillines");
			stateTracks = atlas.findRegion("main_moves");
			state_bg = atlas.findRegion("main_tiaobg");
			backgroundLevel = atlas.findRegion("main_back_bg");
			stateCountDown = atlas.findRegion("main_time");
			buttonPause = atlas.findRegion("main_pause");
			stateIndicatorGreen = atlas.findRegion("main_tiaogreen");
			stateIndicatorRed = atlas.findRegion("main_tiaored");
			stateIndicatorYellow = atlas.findRegion("main_tiaoyellow");
			imageInfinite = atlas.findRegion("main_wuqiong");
			solvedText = atlas.findRegion("solved");

			dotObstacle = atlas.findRegion("specialblock_obstacle");
			dotBridge = atlas.findRegion("specialblock_bridge");
			dotBendLeft = atlas.findRegion("specialblock_bend_a");
			dotBendRight = atlas.findRegion("specialblock_bend_b");
			dotBranch2 = atlas.findRegion("specialblock_branch_a");
			dotBranch3 = atlas.findRegion("specialblock_branch_b");
			dotBranch4 = atlas.findRegion("specialblock_branch_c");


			// Clearing the lists before appending lets init run again for the same atlas without
			// doubling the entries or mixing regions from an older atlas into the new one.
			dots.clear();
			dotBranch2Pieces.clear();
			dotBranch3PiecesTop.clear();
			dotBranch3Pieces.clear();
			dotBranch4Pieces.clear();
			// Each group of five appends adds one color to all five lists at once, so index i
			// stays aligned across them and with getColor(i).
			dots.add(atlas.findRegion("block_purple"));
			dotBranch2Pieces.add(atlas.findRegion("specialblock2_purple"));
			dotBranch3PiecesTop.add(atlas.findRegion("specialblock3shang_purple"));
			dotBranch3Pieces.add(atlas.findRegion("specialblock3_purple"));
			dotBranch4Pieces.add(atlas.findRegion("specialblock4_purple"));
			dots.add(atlas.findRegion("block_red"));
			dotBranch2Pieces.add(atlas.findRegion("specialblock2_red"));
			dotBranch3PiecesTop.add(atlas.findRegion("specialblock3shang_red"));
			dotBranch3Pieces.add(atlas.findRegion("specialblock3_red"));
			dotBranch4Pieces.add(atlas.findRegion("specialblock4_red"));
			dots.add(atlas.findRegion("block_blue"));
			dotBranch2Pieces.add(atlas.findRegion("specialblock2_blue"));
			dotBranch3PiecesTop.add(atlas.findRegion("specialblock3shang_blue"));
			dotBranch3Pieces.add(atlas.findRegion("specialblock3_blue"));
			dotBranch4Pieces.add(atlas.findRegion("specialblock4_blue"));
			dots.add(atlas.findRegion("block_brown"));
			dotBranch2Pieces.add(atlas.findRegion("specialblock2_brown"));
			dotBranch3PiecesTop.add(atlas.findRegion("specialblock3shang_brown"));
			dotBranch3Pieces.add(atlas.findRegion("specialblock3_brown"));
			dotBranch4Pieces.add(atlas.findRegion("specialblock4_brown"));
			dots.add(atlas.findRegion("block_black"));
			dotBranch2Pieces.add(atlas.findRegion("specialblock2_black"));
			dotBranch3PiecesTop.add(atlas.findRegion("specialblock3shang_black"));
			dotBranch3Pieces.add(atlas.findRegion("specialblock3_black"));
			dotBranch4Pieces.add(atlas.findRegion("specialblock4_black"));
			dots.add(atlas.findRegion("block_green"));
			dotBranch2Pieces.add(atlas.findRegion("specialblock2_green"));
			dotBranch3PiecesTop.add(atlas.findRegion("specialblock3shang_green"));
			dotBranch3Pieces.add(atlas.findRegion("specialblock3_green"));
			dotBranch4Pieces.add(atlas.findRegion("specialblock4_green"));
			dots.add(atlas.findRegion("block_orange"));
			dotBranch2Pieces.add(atlas.findRegion("specialblock2_orange"));
			dotBranch3PiecesTop.add(atlas.findRegion("specialblock3shang_orange"));
			dotBranch3Pieces.add(atlas.findRegion("specialblock3_orange"));
			dotBranch4Pieces.add(atlas.findRegion("specialblock4_orange"));
			dots.add(atlas.findRegion("block_grey"));
			dotBranch2Pieces.add(atlas.findRegion("specialblock2_grey"));
			dotBranch3PiecesTop.add(atlas.findRegion("specialblock3shang_grey"));
			dotBranch3Pieces.add(atlas.findRegion("specialblock3_grey"));
			dotBranch4Pieces.add(atlas.findRegion("specialblock4_grey"));
			dots.add(atlas.findRegion("block_yellow"));
			dotBranch2Pieces.add(atlas.findRegion("specialblock2_yellow"));
			dotBranch3PiecesTop.add(atlas.findRegion("specialblock3shang_yellow"));
			dotBranch3Pieces.add(atlas.findRegion("specialblock3_yellow"));
			dotBranch4Pieces.add(atlas.findRegion("specialblock4_yellow"));

			//Achievements
			achievementTitle = atlas.findRegion("achievement_title");
			achievementPopupBackground = atlas.findRegion("achievement_popup_bg");
			achievementBackground = atlas.findRegion("achievement_wordbg");

			// Cleared for the same reason as the color lists; the appends that follow define the
			// icon indices.
			achievementIcons.clear();
			achievementIcons.add(atlas.findRegion("achievement_icon_justloveit"));
			achievementIcons.add(atlas.findRegion("achievement_icon_immersive"));
			achievementIcons.add(atlas.findRegion("achievement_icon_addictive"));
			achievementIcons.add(atlas.findRegion("achievement_icon_welcomeback"));

			achievementIcons.add(atlas.findRegion("achievement_icon_railroadnovice"));
			achievementIcons.add(atlas.findRegion("achievement_icon_railroadrookie"));
			achievementIcons.add(atlas.findRegion("achievement_icon_railroadapprentice"));
			achievementIcons.add(atlas.findRegion("achievement_icon_railroadmavin"));
			achievementIcons.add(atlas.findRegion("achievement_icon_railroadexpert"));
			achievementIcons.add(atlas.findRegion("achievement_icon_railroadmania"));
			achievementIcons.add(atlas.findRegion("achievement_icon_railroadfever"));
			achievementIcons.add(atlas.findRegion("achievement_icon_railroadcraze"));
			achievementIcons.add(atlas.findRegion("achievement_icon_railroadmadness"));
			achievementIcons.add(atlas.findRegion("achievement_icon_railroadfrenzy"));

			achievementIcons.add(atlas.findRegion("achievement_icon_bronzestars"));
			achievementIcons.add(atlas.findRegion("achievement_icon_silverstars"));
			achievementIcons.add(atlas.findRegion("achievement_icon_goldenstars"));

			achievementIcons.add(atlas.findRegion("achievement_icon_sweethint"));
			achievementIcons.add(atlas.findRegion("achievement_icon_skipskip"));
			achievementIcons.add(atlas.findRegion("achievement_icon_specialbooster"));
			achievementIcons.add(atlas.findRegion("achievement_icon_hintapprentice"));
			achievementIcons.add(atlas.findRegion("achievement_icon_superclear"));
			achievementIcons.add(atlas.findRegion("achievement_icon_hintsmaster"));
			achievementIcons.add(atlas.findRegion("achievement_icon_freecoins"));
		} else if(currentAtlasFile.equals(popupAtlasFile)){
			/////POPUPS
			buttonReload = atlas.findRegion("reload");

			//finished popups
			popupBackground = atlas.findRegion("time_up_bg");
			// The popup atlas supplies buttonReload, popupButtonReload and pausedButtonReload from
			// the same "reload" region, and the back buttons share "huicaidan".
			popupClock = atlas.findRegion("clock");
			popupButtonBack = atlas.findRegion("huicaidan");
			popupButtonReload = atlas.findRegion("reload");
			popupButtonNext = atlas.findRegion("pause_next");
			coverageText = atlas.findRegion("coverage_text");
			costbestText = atlas.findRegion("costbest");
			movesText = atlas.findRegion("moves");
			// This reads "solved" from the popup atlas, while solvedText reads a region of the
			// same name from the board atlas, so the two fields can hold different images.
			solvedbestText = atlas.findRegion("solved");
			
			finishedTextTimesup = atlas.findRegion("timesup_text");
			finishedTextPerfect = atlas.findRegion("perfect_text");   
			finishedProtagonistPrefect = atlas.findRegion("protagonist_prefect");
			finishedRewardPrefect = atlas.findRegion("perfect_star");
			finishedTextGood = atlas.findRegion("good_text");
			finishedProtagonistGood = atlas.findRegion("protagonist_good");
			finishedRewardGood = atlas.findRegion("good");
			
			finishedTextNotGood = atlas.findRegion("notgood_text");
			finishedProtagonistNotGood = atlas.findRegion("protagonist_notgood");
			finishedRewardNotGood = atlas.findRegion("notgoodbiaozhi");
			
			//getmore popup
			imageMoreHintText = atlas.findRegion("getitnow");
			buyHintTitle = atlas.findRegion("getmorehints_title");
			buySkipTitle = atlas.findRegion("getmoreskips_title");
			creditsTitle = atlas.findRegion("credis_title");
			creditsIcon1 = atlas.findRegion("creditsa");
			creditsIcon2 = atlas.findRegion("creditsb");
			creditsIcon3 = atlas.findRegion("creditsc");
			creditsIcon4 = atlas.findRegion("creditsd");

			// Cleared before each refill so that index 0 to 3 always maps to the four amounts, in
			// the order added below.
			backgroundHintAmount.clear();
			backgroundHintAmount.add(atlas.findRegion("5hints"));
			backgroundHintAmount.add(atlas.findRegion("10hints"));
			backgroundHintAmount.add(atlas.findRegion("20hints"));
			backgroundHintAmount.add(atlas.findRegion("50hints"));
			
			backgroundSkipAmount.clear();
			backgroundSkipAmount.add(atlas.findRegion("5skip"));
			backgroundSkipAmount.add(atlas.findRegion("10skip"));
			backgroundSkipAmount.add(atlas.findRegion("20skip"));
			backgroundSkipAmount.add(atlas.findRegion("50skip"));
			
			//Pause popups
			pausedWoodTitle = atlas.findRegion("pause_title");
			pausedButtonBack = atlas.findRegion("huicaidan");
			pausedButtonReload = atlas.findRegion("reload");
			pausedButtonContinue = atlas.findRegion("pause_continue");

			askHelpTitle = atlas.findRegion("askforhelp_title");
			askHelpDescription = atlas.findRegion("askforhelp_text");

		} else if(currentAtlasFile.equals(trainAnimationAtlasFile)) {
			// Cleared first so that reloading this atlas replaces the nine animations instead of
			// adding nine more.
			trainAnimations.clear();
			for(String animationFile : trainAnimationsFile) {
				// Every color's animation is built from the same atlas with the same 0.025f
				// argument; only the file path differs.
				trainAnimations.add(new DFAnimation(animationFile, atlas, 0.025f));
			}
		}
	}
}
