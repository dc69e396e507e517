/*
 * Names the analytics events the game logs. The popups pass a constant's toString() to
 * FlurryInterface.logEvent as the event key, so renaming a constant changes the key that is
 * logged.
 */
package com.lanbetor.pocketrailroad.flurry;

public enum EventKeys {
	Coins_Out,
	Coins_Consume,
	First_Coins_Consume,
	Coins_Purchase,
	First_Coins_Purchase,
	Achievement_Complete,
	Coins_Open,
	Shop_Open,
	Achievement_Open,
	Tutorial_Start, Tutorial_Complete,
	DailyBonus_Open, LimitedOffer_Open, LimitedOffer_Purchase,
	Level_Play_First,
	Level_Complete_First,
	Level_Play_Replay,
	Level_Failed,
	Time_Play_First,
	Time_Up_First,
	Time_Play_Replay,
	Time_Up,
	Booster_Use,
	MoreLevels_Open,
	FB_Connect, FB_Connect_OK, FB_Logout, FB_Logout_OK, FB_Share, FB_Share_OK, FB_Invite, FB_Invite_OK, Email_Share
}
