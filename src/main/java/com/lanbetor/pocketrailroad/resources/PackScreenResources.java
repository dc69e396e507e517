/*
 * Holds the pack-selection screen's assets and fixed per-pack tables: one lazily created instance
 * whose texture-region fields come from a single atlas, plus static data read through static
 * getters. A loader takes the path from getAtlasFile or getAtlasFileList, loads that atlas and
 * passes it back through init, which fills the region fields only when the path matches
 * res/freeplay.atlas. The pack list, the flattened coordinate tables and the colour arrays are
 * static and need no atlas, so they can be queried before init runs. Region fields stay null, and
 * the region lists empty, until init has run with the matching atlas.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackScreenResources extends BaseResources {
	/**
	 * Created on the first getInstance call and reused afterwards, so every caller reads the same
	 * region fields that init filled.
	 */
	private static PackScreenResources instance = null;
	
	public static final int packLevels = 120;
	/**
	 * Comma-separated pack indices; the seven listed, 0 through 6, are the first seven entries of
	 * packs, each of which passes 0 as its fourth constructor argument.
	 */
	public static final String unlockedPacks = "0,1,2,3,4,5,6";
	/**
	 * Both more-packs colour lists hold three entries, so an index into either must be 0 to 2;
	 * Arrays.asList gives fixed-size lists, so add or remove throws while set still works.
	 */
	public static List<Color> blockMorePacksNameColor = Arrays.asList(Color.valueOf("bafa67"), Color.valueOf("fff48c"), 
			Color.valueOf("6af4fe"));
	public static List<Color> blockMorePacksTextColor = Arrays.asList(Color.valueOf("4a8200"), Color.valueOf("823500"), 
			Color.valueOf("008bab"));
	
	/**
	 * Filled by init with three, sixteen and eight regions respectively; all three lists are empty
	 * until init runs with the freeplay atlas.
	 */
	public ArrayList<TextureRegion> blockLoads = new ArrayList<TextureRegion>();
	public ArrayList<TextureRegion> blockTrains = new ArrayList<TextureRegion>();
	public ArrayList<TextureRegion> blockTrainWheels = new ArrayList<TextureRegion>();
	
	public TextureRegion title;
	public TextureRegion smoke;
	public TextureRegion blockTrainTail;
	public TextureRegion blockSpecialBridge;
	public TextureRegion blockSpecialBend;
	public TextureRegion blockSpecialBranch;
	public TextureRegion blockSpecialObstacle;
	public TextureRegion blockSpecialBridgeSmall;
	public TextureRegion blockSpecialBendSmall;
	public TextureRegion blockSpecialBranchSmall;
	public TextureRegion blockSpecialObstacleSmall;
	public TextureRegion blockButton;
	public TextureRegion buttonMoreLevels;
	public TextureRegion morePacksTitle;
	
	private static final String screenAtlasFile = "res/freeplay.atlas";
	
	/**
	 * Kept in display order rather than id order: FreePlay18 to 20 sit at indices 5 to 7, and
	 * FreePlay999 is last at index 20, making 21 entries. Each id equals its file name without
	 * .txt, and the third argument summarises the five size strings, e.g. "5X5-8X10" for 5X5
	 * through 8X10. Of the four flags, "Bridge Pack #1" sets only the first, "Branch Pack #1" only
	 * the second, "Bend Pack #1" only the third and "Obstacle Pack #1" only the fourth.
	 */
	private static final PackInfo[] packs = 
		{ new PackInfo("0FreePlay1", "Original Pack #1", "5X5-8X10", 0, "0FreePlay1.txt", false, false, false, false, 
			new String[] {"5X5", "6X6", "7X7", "8X8", "8X10"}),
		  new PackInfo("0FreePlay2", "Bridge Pack #1", "5X5-8X10", 0, "0FreePlay2.txt", true, false, false, false, 
			new String[] {"5X5", "6X6", "7X7", "8X8", "8X10"}),
		  new PackInfo("0FreePlay3", "Branch Pack #1", "6X6-8X10", 0, "0FreePlay3.txt", false, true, false, false, 
			new String[] {"6X6", "7X7", "8X8", "8X9", "8X10"}),
		  new PackInfo("0FreePlay4", "Bend Pack #1", "6X6-8X10", 0, "0FreePlay4.txt", false, false, true, false, 
			new String[] {"6X6", "7X7", "8X8", "8X9", "8X10"}),
		  new PackInfo("0FreePlay5", "Obstacle Pack #1", "6X6-8X10", 0, "0FreePlay5.txt", false, false, false, true, 
			new String[] {"6X6", "7X7", "8X8", "8X9", "8X10"}),
		  new PackInfo("0FreePlay18", "Original Pack #2", "All 7X7", 0, "0FreePlay18.txt", false, false, false, false, 
			new String[] {"7X7", "7X7", "7X7", "7X7", "7X7"}),
		  new PackInfo("0FreePlay19", "Original Pack #3", "All 8X8", 0, "0FreePlay19.txt", false, false, false, false, 
			new String[] {"8X8", "8X8", "8X8", "8X8", "8X8"}),
		  new PackInfo("0FreePlay20", "Original Pack #4", "All 8X10", 100, "0FreePlay20.txt", false, false, false, false, 
			new String[] {"8X10", "8X10", "8X10", "8X10", "8X10"}),
		  new PackInfo("0FreePlay6", "Expert Pack #1", "All 7X7", 100, "0FreePlay6.txt", true, true, false, false, 
			new String[] {"7X7", "7X7", "7X7", "7X7", "7X7"}),
		  new PackInfo("0FreePlay7", "Expert Pack #2", "All 7X8", 110, "0FreePlay7.txt", true, false, true, false, 
			new String[] {"7X8", "7X8", "7X8", "7X8", "7X8"}),
		  new PackInfo("0FreePlay8", "Expert Pack #3", "All 8X8", 120, "0FreePlay8.txt", true, false, false, true, 
			new String[] {"8X8", "8X8", "8X8", "8X8", "8X8"}),
		  new PackInfo("0FreePlay9", "Expert Pack #4", "All 8X8", 130, "0FreePlay9.txt", false, true, true, false, 
			new String[] {"8X8", "8X8", "8X8", "8X8", "8X8"}),
		  new PackInfo("0FreePlay10", "Expert Pack #5", "All 8X9", 140, "0FreePlay10.txt", false, true, false, true, 
			new String[] {"8X9", "8X9", "8X9", "8X9", "8X9"}),
		  new PackInfo("0FreePlay11", "Expert Pack #6", "All 8X10", 150, "0FreePlay11.txt", false, false, true, true, 
			new String[] {"8X10", "8X10", "8X10", "8X10", "8X10"}),
		  new PackInfo("0FreePlay12", "Elite Pack #1", "All 8X8", 200, "0FreePlay12.txt", false, true, true, true, 
			new String[] {"8X8", "8X8", "8X8", "8X8", "8X8"}),
		  new PackInfo("0FreePlay13", "Elite Pack #2", "All 8X9", 210, "0FreePlay13.txt", true, false, true, true, 
			new String[] {"8X9", "8X9", "8X9", "8X9", "8X9"}),
		  new PackInfo("0FreePlay14", "Elite Pack #3", "All 8X9", 220, "0FreePlay14.txt", true, true, false, true, 
			new String[] {"8X9", "8X9", "8X9", "8X9", "8X9"}),
		  new PackInfo("0FreePlay15", "Elite Pack #4", "All 8X10", 230, "0FreePlay15.txt", true, true, true, false, 
			new String[] {"8X10", "8X10", "8X10", "8X10", "8X10"}),
		  new PackInfo("0FreePlay16", "Royal Pack #1", "All 8X10", 250, "0FreePlay16.txt", true, true, true, true, 
			new String[] {"8X10", "8X10", "8X10", "8X10", "8X10"}),
		  new PackInfo("0FreePlay17", "Royal Pack #2", "All 8X10", 260, "0FreePlay17.txt", true, true, true, true, 
			new String[] {"8X10", "8X10", "8X10", "8X10", "8X10"}),
		  new PackInfo("0FreePlay999", "Exclusive Pack #1", "5X5-8X10", 0, "0FreePlay999.txt", false, false, false, false, 
			new String[] {"5X5", "6X6", "7X7", "8X8", "8X10"})
		};
	
	/**
	 * Flattened (x, y) pairs: entry n sits at indices 2n and 2n+1, giving 16 entries, so n runs 0
	 * to 15 and a larger n throws ArrayIndexOutOfBoundsException. Entry 0 is (0, 0) in this table
	 * and in the two below.
	 */
	private static final int[] packLoadPosition = new int[] {0, 0,  128, 199,  140, 199,  123, 199,  142, 199,  120, 199,  140, 199,  123, 199,  
		140, 199,  123, 199,  140, 199,  123, 199,  140, 199,  123, 199,  140, 199,  123, 199};
	/**
	 * Same layout as packLoadPosition, 16 pairs; entry 2, at indices 4 and 5, is (62, 82).
	 */
	private static final int[] packButtonPosition = new int[] {0, 0,  45, 83,  62, 82,  46, 79,  64, 82,  39, 79,  63, 82,  43, 79,  
		62, 82,  43, 79,  62, 82,  46, 79,  62, 82,  43, 79,  63, 82,  43, 79};
	/**
	 * Same layout again; entry 1, at indices 2 and 3, is (123, 171).
	 */
	private static final int[] packStatePosition = new int[] {0, 0,  123, 171,  140, 172,  118, 173,  136, 172,  112, 168,  137, 172,  118, 173,  
		138, 173,  121, 172,  140, 172,  118, 173,  137, 173,  121, 173,  137, 172,  118, 173};
	/**
	 * Eight colours, the same count as the wheel regions init adds, while blockTrains holds twice
	 * that; getNameColor accepts 0 to 7.
	 */
	private static final Color[] nameColor = new Color[] {Color.valueOf("cf0000"), Color.valueOf("b84300"), Color.valueOf("006936"), 
		Color.valueOf("00428c"), Color.valueOf("530070"), Color.valueOf("b84300"), Color.valueOf("530070"), Color.valueOf("00428c")};
	/**
	 * Three colours, so getTextColor accepts 0 to 2.
	 */
	private static final Color[] textColor = new Color[] {Color.valueOf("3b0000"), Color.valueOf("001e66"), Color.valueOf("751e1e")};
	
	/**
	 * Twenty-four entries, each 0, 1 or 2, filled once by the static block below when the class
	 * loads; that range matches the three-entry blockLoads, textColor and more-packs colour lists.
	 */
	public static final ArrayList<Integer> packLoadMap = new ArrayList<Integer>();
	
	static {
		packLoadMap.add(2);
		packLoadMap.add(2);
		packLoadMap.add(2);
		packLoadMap.add(1);
		packLoadMap.add(0);
		packLoadMap.add(2);
		packLoadMap.add(0);
		packLoadMap.add(1);
		packLoadMap.add(2);
		packLoadMap.add(2);
		packLoadMap.add(1);
		packLoadMap.add(0);
		packLoadMap.add(1);
		packLoadMap.add(2);
		packLoadMap.add(0);
		packLoadMap.add(1);
		packLoadMap.add(0);
		packLoadMap.add(2);
		packLoadMap.add(0);
		packLoadMap.add(2);
		packLoadMap.add(1);
		packLoadMap.add(2);
		packLoadMap.add(1);
		packLoadMap.add(0);
	}
	
	/**
	 * Returns the same object on every call after the first, so regions that init fills on it are
	 * visible to all callers.
	 */
	public static PackScreenResources getInstance() {
		if (instance == null)
			instance = new PackScreenResources();
		return instance;
	}
	
	@Override
	public String getAtlasFile() {
		return screenAtlasFile;
	}
	
	/**
	 * Single-element list holding the same path getAtlasFile returns.
	 */
	@Override
	public List<String> getAtlasFileList() {
		return Arrays.asList(screenAtlasFile);
	}
	
	@Override
	public void init(String atlasFile, TextureAtlas atlas) {
		// Any other atlas path is ignored and the fields keep their previous values. findRegion
		// returns null for a name missing from the atlas, so a misspelt region leaves its field
		// null rather than failing here.
		if (atlasFile.equals(screenAtlasFile)) {
			title = atlas.findRegion("freeplay");
			smoke = atlas.findRegion("freeplay_train_yellow_smoke");
			blockSpecialBridge = atlas.findRegion("FREEPLAY_blockicond");
			blockSpecialBend = atlas.findRegion("FREEPLAY_blockicona");
			blockSpecialBranch = atlas.findRegion("FREEPLAY_blockiconc");
			blockSpecialObstacle = atlas.findRegion("FREEPLAY_blockiconb");
			blockSpecialBridgeSmall = atlas.findRegion("getmorelevelsOK_blockicond");
			blockSpecialBendSmall = atlas.findRegion("getmorelevelsOK_blockicona");
			blockSpecialBranchSmall = atlas.findRegion("getmorelevelsOK_blockiconc");
			blockSpecialObstacleSmall = atlas.findRegion("getmorelevelsOK_blockiconb");
			blockButton = atlas.findRegion("freeplay_button");
			buttonMoreLevels = atlas.findRegion("morelevels");
			
			// Each list is cleared before it is refilled, so a second init call replaces the
			// regions instead of appending; blockLoads stays at three entries.
			blockLoads.clear();
			blockLoads.add(atlas.findRegion("freeplay_tu"));
			blockLoads.add(atlas.findRegion("FREEPLAY_grey"));
			blockLoads.add(atlas.findRegion("FREEPLAY_gold"));
			
			morePacksTitle = atlas.findRegion("getmorelevelsOK_title");
			
			blockTrainWheels.clear();
			blockTrainWheels.add(atlas.findRegion("freeplay_lunzi_red"));
			blockTrainWheels.add(atlas.findRegion("freeplay_lunzi_yellow"));
			blockTrainWheels.add(atlas.findRegion("freeplay_lunzi_green"));
			blockTrainWheels.add(atlas.findRegion("freeplay_lunzi_blue"));
			blockTrainWheels.add(atlas.findRegion("freeplay_lunzi_purple"));
			// The yellow wheel appears at indices 1 and 5 and the blue at 3 and 7, so the list has
			// eight entries built from only six distinct region names.
			blockTrainWheels.add(atlas.findRegion("freeplay_lunzi_yellow"));
			blockTrainWheels.add(atlas.findRegion("freeplay_lunzi_darkblue"));
			blockTrainWheels.add(atlas.findRegion("freeplay_lunzi_blue"));
			
			blockTrainTail = atlas.findRegion("FREEPLAY_morelevels");
			// Regions are added in a/b pairs, so entries 2k and 2k+1 share a colour name with
			// wheel entry k; e.g. k = 6 gives FREEPLAY_darkbluea, FREEPLAY_darkblueb and
			// freeplay_lunzi_darkblue.
			blockTrains.clear();
			blockTrains.add(atlas.findRegion("FREEPLAY_reda"));
			blockTrains.add(atlas.findRegion("FREEPLAY_redb"));
			blockTrains.add(atlas.findRegion("FREEPLAY_yellowa"));
			blockTrains.add(atlas.findRegion("FREEPLAY_yellowb"));
			blockTrains.add(atlas.findRegion("FREEPLAY_greena"));
			blockTrains.add(atlas.findRegion("FREEPLAY_greenb"));
			blockTrains.add(atlas.findRegion("FREEPLAY_bluea"));
			blockTrains.add(atlas.findRegion("FREEPLAY_blueb"));
			blockTrains.add(atlas.findRegion("FREEPLAY_purplea"));
			blockTrains.add(atlas.findRegion("FREEPLAY_purpleb"));
			blockTrains.add(atlas.findRegion("FREEPLAY_yellowa"));
			blockTrains.add(atlas.findRegion("FREEPLAY_yellowb"));
			blockTrains.add(atlas.findRegion("FREEPLAY_darkbluea"));
			blockTrains.add(atlas.findRegion("FREEPLAY_darkblueb"));
			blockTrains.add(atlas.findRegion("FREEPLAY_bluea"));
			blockTrains.add(atlas.findRegion("FREEPLAY_blueb"));
		}
	}
	
	public static int getPacksSize() {
		return packs.length;
	}
	
	/**
	 * Returns null for a negative position or one at or past 21, so callers must check the result
	 * before using it.
	 */
	public static PackInfo getPack(int position) {
		if (position < packs.length && position >= 0)
			return packs[position];
		else
			return null;
	}
	
	/**
	 * Reads index 2*position; position 3 gives 123 here and 199 from the Y getter below.
	 */
	public static float getPackLoadPositionX(int position) {
		return packLoadPosition[2*position];
	}
	
	public static float getPackLoadPositionY(int position) {
		return packLoadPosition[2*position + 1];
	}
	
	public static float getPackButtonPositionX(int position) {
		return packButtonPosition[2*position];
	}
	
	public static float getPackButtonPositionY(int position) {
		return packButtonPosition[2*position + 1];
	}
	
	public static float getPackStatePositionX(int position) {
		return packStatePosition[2*position];
	}
	
	public static float getPackStatePositionY(int position) {
		return packStatePosition[2*position + 1];
	}
	
	/**
	 * Position must be 0 to 7; beyond that the array access throws.
	 */
	public static Color getNameColor(int position) {
		return nameColor[position];
	}
	
	/**
	 * Position must be 0 to 2; beyond that the array access throws.
	 */
	public static Color getTextColor(int position) {
		return textColor[position];
	}
}
