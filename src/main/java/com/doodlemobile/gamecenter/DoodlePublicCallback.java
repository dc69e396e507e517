/*
 * Lets the platform tell the game that a purchase succeeded, passing an index and an adFree flag.
 */
package com.doodlemobile.gamecenter;

/**
 * Calls from the platform to the game: a purchase went through.
 */
public interface DoodlePublicCallback {
	public void onPurchaseSuccess(int index, boolean adFree);
}
