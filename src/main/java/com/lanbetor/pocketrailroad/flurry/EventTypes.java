/*
 * Values logged under the type parameter; BuyHint appends a letter to Hint.
 */
package com.lanbetor.pocketrailroad.flurry;

public enum EventTypes {
	Buy, DailyBonus, LimitedOffer, Achievement, PlusCoins, Main, FreePack, FreeLevels, TimeAttack, NotGood, TimeUp, Hint, Skip, MainScreen, Option, TimePack, TimeUpLeader, FreeShare, FreeHelp, TimeShare, Null, Train, Button
}
