/*
 * Static lookup tables for the time-attack screen: per-pack layout coordinates, display names,
 * descriptions, time limits and name colours, plus a list of level files with a level count for
 * each file. Pack data is indexed 0 to 2 and file data 0 to 15. The position tables store x and y
 * side by side, so each getter pair reads slots index*2 and index*2+1. The bounds-checked getters
 * return an empty string or 0 for an out-of-range index, while the position and colour getters
 * index their arrays directly.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.graphics.Color;

public class TimePackScreenResources {
	
	/**
	 * Interleaved x,y pairs, one pair per pack; index 1 reads slots 2 and 3, giving (55, 172).
	 */
	private static final int[] packFlagPosition = new int[] {
		91, 172,
		55, 172, 
		55, 172, 		
	};
	
	private static final int[] packButtonPosition = new int[] {
		57, 95,
		56, 95, 
		20, 77,
	};
	
	private static final int[] packLimitPosition = new int[] {
		72, 181,
		72, 186, 
		70, 183,
	};
	
	private static final String[] files = new String[] {
		"1TimeAttack1.txt",
		"1TimeAttack2.txt",
		"1TimeAttack3.txt",
		"1TimeAttack4.txt",
		"1TimeAttack5.txt",
		"1TimeAttack6.txt",
		"1TimeAttack7.txt",
		"1TimeAttack8.txt",
		"1TimeAttack9.txt",
		"1TimeAttack10.txt",
		"1TimeAttack11.txt",
		"1TimeAttack12.txt",
		
		"1TimeAttack13.txt",
		"1TimeAttack14.txt",
		"1TimeAttack15.txt",
		"1TimeAttack16.txt",
		
	};
	
	private static final int[] levels = new int[] {
		10, 10, 10, 10, 
		10, 10, 10, 10,
		10, 10, 10, 10,
		10, 10, 10, 10,
	};
	
	private static final String[] names = new String[] {
		 "Bronze Attack",  "Silver Attack",  "Golden Attack", 
	};
	
	private static final String[] texts = new String[] {
		"5X5-8X10, 1 min", "5X5-8X10, 2 min", "5X5-8X10, 3 min",
	};
	
	/**
	 * The values 60, 120 and 180 line up with the 1, 2 and 3 min shown in texts.
	 */
	private static final int[] limits = new int[] {
		60, 120, 180, 
	};

	private static final Color[] nameColor = new Color[] {
			Color.valueOf("fffda3"), Color.valueOf("3538ab"), Color.valueOf("002230"), 
	};

	public static int getPackFlagPosX(int index) {
		return packFlagPosition[index * 2];
	}

	public static int getPackFlagPosY(int index) {
		return packFlagPosition[index * 2 + 1];
	}

	public static int getPackLimitPosX(int index) {
		return packLimitPosition[index * 2];
	}

	public static int getPackLimitPosY(int index) {
		return packLimitPosition[index * 2 + 1];
	}

	public static int getPackButtonPosX(int index) {
		return packButtonPosition[index * 2];
	}

	public static int getPackButtonPosY(int index) {
		return packButtonPosition[index * 2 + 1];
	}
	
	/**
	 * Returns 81 for every index; the argument is not read.
	 */
	public static int getPackFlagStarPosX(int index) {
		return 81;
	}
	
	public static int getPackFlagStarPosY(int index) {
		return 60;
	}
	
	public static Color getNameColor(int index) {
		return nameColor[index];
	}

	/**
	 * Counts only indices valid in both files and levels, which gives 16 with the current tables.
	 */
	public static int getFilesSize() {
		return Math.min(files.length, levels.length);
	}
	
	/**
	 * Gives 3 here. nameColor is not part of the minimum and is indexed without a check, so it
	 * needs at least as many entries.
	 */
	public static int getPacksSize() {
		return Math.min(names.length, limits.length);
	}
	
	public static String getFile(int index) {
		if(index >= files.length || index < 0)
			return "";
		return files[index];
	}
	
	public static int getLevel(int index) {
		if(index >= levels.length || index < 0)
			return 0;
		return levels[index];
	}
	
	public static String getName(int index) {
		if(index >= names.length || index < 0)
			return "";
		return names[index];
	}
	
	public static  String getText(int index) {
		if(index >= texts.length || index < 0)
			return "";
		return texts[index];
	}
	
	public static  int getLimit(int index) {
		if(index >= limits.length || index < 0)
			return 0;
		return limits[index];
	}

}
