package com.lanbetor.pocketrailroad.blocks;

/**
 * Ordinals choose store pages, and names serve as preference keys.
 */
public enum StoreCardType {
	//order doesn't change!
	PacksVIP,
	TracksMachine,
	InfiniteHints,
	TimeBonus,
}
