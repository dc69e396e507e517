/*
 * Identifiers passed to game.gotoScreen to choose which screen to open.
 */
package com.lanbetor.pocketrailroad.screens;

public enum ScreenType {
	MainScreen,
	PackScreen,
	LevelScreen,
	BoardScreen,
	TimePackScreen,
	MoreCoinsScreen,
	AchievementScreen,
	LoadingScreen,
	StoreScreen,
	DailyBonusScreen,
	TimeLimitedOfferScreen,
	MorePacksScreen
}
