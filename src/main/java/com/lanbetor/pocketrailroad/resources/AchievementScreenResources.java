/*
 * Keeps the achievement tables as parallel arrays of names, descriptions and coin rewards, plus
 * two six-entry color palettes. Text and reward lookups take a 1-based sequence number and return
 * "" or 0 when it is out of range. Color lookups take an index and map it to one palette entry by
 * range.
 */
package com.lanbetor.pocketrailroad.resources;

import com.badlogic.gdx.graphics.Color;

public class AchievementScreenResources {
	private static final String[] names = {
		"Just Love it",
		"Immersive",
		"Addictive",
		"Welcome Back",
		"Railroad Novice",
		"Railroad Rookie",
		"Railroad Apprentice",
		"Railroad Mavin",
		"Railroad Expert",
		"Railroad Mania",
		"Railroad Fever",
		"Railroad Craze",
		"Railroad Madness",
		"Railroad Frenzy",
		"Bronze Stars",
		"Silver Stars",
		"Golden Stars",
		"Sweet Hint",
		"Skip! Skip!",
		"Special Booster",
		"Hint Apprentice",
		"Super Clear",
		"Hints Master",
		"Free Coins"
	};
	private static final String[] texts = {
		"Play the game for 5 minutes.",
		"Play the game for 1 hours.",
		"Play the game continuously for 7 days.",
		"Not play the game for 7 days.",
		"Original pack #1 Completed.",
		"Bridge pack #1 Completed.",
		"Branch pack #1 Completed.",
		"Bend pack #1 Completed.",
		"Obstacle pack #1 Completed.",
		"Play 1 free play level for more than 10 times.",
		"Play time attack for more than 30 times.",
		"Play time attack for more than 50 times.",
		"Play time attack for more than 70 times.",
		"Play time attack for more than 100 times.",
		"Get 120 stars.",
		"Get 240 stars.",
		"Get 360 stars.",
		"Purchase a hint.",
		"Purchase a skip.",
		"Purchase a special booster in the shop.",
		"Use a hint.",
		"Use 3 hints in a level.",
		"Purchase more than 20 hints in total.",
		"Get 1000 coins for free."
	};
	/**
	 * Each position here matches the same position in names and texts, so seq 14 ("Railroad
	 * Frenzy") reads rewards[13] = 100.
	 */
	private static final int[] rewards = {
		5, 10, 50, 50, 10,
		20, 30, 40, 50, 20,
		25, 30, 35, 100, 20,
		30, 40, 10, 10, 30,
		10, 10, 20, 30
	};
	
	private static final Color[] nameColor = {
		Color.valueOf("FF8800"),
		Color.valueOf("008065"),
		Color.valueOf("FF8800"),
		Color.valueOf("008065"),
		Color.valueOf("0072C4"),
		Color.valueOf("9E49B3"),
	};
	private static final Color[] textColor = {
		Color.valueOf("A35700"),
		Color.valueOf("007D41"),
		Color.valueOf("A35700"),
		Color.valueOf("007D41"),
		Color.valueOf("00487D"),
		Color.valueOf("6E3A82"),
	};
	
	/**
	 * Only rewards and names bound the count, so a shorter texts array would not shrink it.
	 */
	public static int getAchievementsSize() {
		return Math.min(rewards.length, names.length);
	}
	
	public static int getReward(int seq) {
		// seq is 1-based: seq 1 gives rewards[0] = 5, while seq 0, a negative seq or seq 25 gives
		// 0.
		return seq <= rewards.length && seq > 0 ? rewards[seq - 1] : 0;
	}

	public static String getName(int seq) {
		return seq <= names.length && seq > 0 ? names[seq - 1] : "";
	}
	
	public static String getText(int seq) {
		return seq <= texts.length && seq > 0 ? texts[seq - 1] : "";
	}
	
	public static Color getNameColor(int index) {
		// Index ranges 0-3, 4-8, 9-13, 14-16, 17-19 and 20 upward pick palette entries 0 to 5, and
		// a negative index falls in the first. With a 0-based index these ranges match the name
		// groups: index 5 gets entry 1, the same achievement that getName returns for seq 6.
		return index < 4 ? nameColor[0]
			: index < 9 ? nameColor[1]
			: index < 14 ? nameColor[2]
			: index < 17 ? nameColor[3]
			: index < 20 ? nameColor[4]
			: nameColor[5];
	}
	
	public static Color getTextColor(int index) {
		// Uses the same ranges as getNameColor, so an achievement's name and description always
		// come from the same palette row.
		return index < 4 ? textColor[0]
			: index < 9 ? textColor[1]
			: index < 14 ? textColor[2]
			: index < 17 ? textColor[3]
			: index < 20 ? textColor[4]
			: textColor[5];		
	}

}
