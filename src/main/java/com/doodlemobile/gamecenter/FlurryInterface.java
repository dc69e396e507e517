/*
 * Declares the analytics calls the game makes: an event name alone, or an event name with string
 * parameters.
 */
package com.doodlemobile.gamecenter;

import java.util.Map;

/**
 * Analytics events the game code logs.
 */
public interface FlurryInterface {
	public void logEvent(String eventId);
	public void logEvent(String eventId, Map<String, String> parameters);
}
