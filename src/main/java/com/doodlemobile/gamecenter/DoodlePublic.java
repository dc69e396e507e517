/*
 * Declares platform services the game calls: purchasing an item by index, feature and full-screen
 * views, more games, rating, and a sound-restriction check.
 */
package com.doodlemobile.gamecenter;

import com.badlogic.gdx.math.Rectangle;

public interface DoodlePublic {

	public void purchaseSKU(int index);
	public void showFeatureViewRect(Rectangle rect);
	public void showFeatureView();
	public void hideFeatureView();
	public void showMoreGames();
	public void rateGame();
	public void showFullScreen();
	public void hideFullScreen();
	public boolean isRestrictSound();
}
