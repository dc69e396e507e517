/*
 * Parameter keys for logged events; each constant's name becomes a map key.
 */
package com.lanbetor.pocketrailroad.flurry;

public enum EventParameters {
	type, coins, day, pack, level, name, hourleft, packlevel, booster, dollars, friends
}
