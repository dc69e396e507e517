/*
 * Static store data with no atlas or instance: four parallel arrays describe the store cards by
 * shared index, and two flattened tables hold hint and skip bundles as coin-cost and amount pairs,
 * read through range-checked getters.
 */
package com.lanbetor.pocketrailroad.resources;

import com.lanbetor.pocketrailroad.blocks.StoreCardType;

public class StoreScreenResources {
	/**
	 * storeCards, storeCardsTitle, storeCardsPrice and storeCardsText each hold four entries that
	 * line up by index; e.g. index 2 is TRACKS MACHINE at 990.
	 */
	public static final StoreCardType[] storeCards = new StoreCardType[] {StoreCardType.PacksVIP, StoreCardType.InfiniteHints, 
		StoreCardType.TracksMachine, StoreCardType.TimeBonus};
	public static final String[] storeCardsTitle = new String[] {"PACKS VIP", "INFINITE HINTS", "TRACKS MACHINE", "TIME BONUS"};
	public static final int[] storeCardsPrice = new int[] {288, 825, 990, 1290};
	public static final String[] storeCardsText = new String[] {"Unlock all level packs instantly.", 
		"You can use hints infinitely within 3 minutes.", "1 pre-built railroad for each level.", 
		"2 seconds bonus for each level you solved in Time Attack."};
	
	/**
	 * Pairs of (coins, amount): bundle n has its cost at 2n and its count at 2n+1, so bundle 1
	 * costs 90 coins for 10 hints.
	 */
	private static final int[] hints = new int[] {50, 5, 90, 10, 170, 20, 375, 50};
	private static final int[] skips = new int[] {100, 5, 180, 10, 340, 20, 750, 50};
	
	public static int getHintsSize() {
		return hints.length / 2;
	}
	
	public static int getSkipsSize() {
		return skips.length / 2;
	}
	
	/**
	 * Out-of-range positions return 0 instead of throwing; with four bundles, the valid positions
	 * are 0 to 3.
	 */
	public static int getHintAmount(int position) {
		if (position < hints.length / 2 && position >= 0)
			return hints[2*position + 1];
		else
			return 0;
	}
	
	public static int getHintCoin(int position) {
		if (position < hints.length / 2 && position >= 0)
			return hints[2*position];
		else
			return 0;
	}
	
	public static int getSkipAmount(int position) {
		if (position < skips.length / 2 && position >= 0)
			return skips[2*position + 1];
		else
			return 0;
	}
	
	public static int getSkipCoin(int position) {
		if (position < skips.length / 2 && position >= 0)
			return skips[2 * position];
		else
			return 0;
	}
}
