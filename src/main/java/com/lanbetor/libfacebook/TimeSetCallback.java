/*
 * Lets the platform tell the game that the system clock was changed.
 */
package com.lanbetor.libfacebook;

/**
 * Called by the platform when the system time or date is set.
 */
public interface TimeSetCallback {
	public void onTimeSet();
}
