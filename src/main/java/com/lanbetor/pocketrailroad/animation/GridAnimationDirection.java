/*
 * Enumerates NONE, the four straight directions and four turning directions.
 */
package com.lanbetor.pocketrailroad.animation;

public enum GridAnimationDirection {
	NONE, UP, DOWN, LEFT, RIGHT, TURNUP, TURNDOWN, TURNRIGHT, TURNLEFT
}
