/*
 * Holds a fixed table that maps each GridAnimationType to a Vector2 offset in multiples of
 * gridSize. DFAnimation subtracts these offsets from sprite coordinates when it builds frames.
 * Types absent from the table give null after a log message.
 */
package com.lanbetor.pocketrailroad.animation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GridAnimationInfo {

	/**
	 * Also used in DFAnimation's mirror formula, where x becomes offset.x + gridSize - sprite x.
	 */
	public static final float gridSize = 92;

	private final static String TAG = GridAnimationInfo.class.getSimpleName();

	private final static Map<GridAnimationType, Vector2> offsets;

	static {
		Map<GridAnimationType, Vector2> aMap = new HashMap<GridAnimationType, Vector2>();
		// RIGHT_RIGHT resolves to (-92, -184).
		aMap.put(GridAnimationType.RIGHT_RIGHT, new Vector2(-gridSize, -2 * gridSize));
		aMap.put(GridAnimationType.DOWN_DOWN, new Vector2(0, 0));
		aMap.put(GridAnimationType.UP_UP, new Vector2(-3 * gridSize, -1 * gridSize));
		aMap.put(GridAnimationType.UP_TURNRIGHT, new Vector2(-3 * gridSize, -2 * gridSize));
		aMap.put(GridAnimationType.UP_TURNRIGHT_RIGHT, new Vector2(-2 * gridSize, -2 * gridSize));
		aMap.put(GridAnimationType.RIGHT_TURNDOWN, new Vector2(0, -2 * gridSize));
		aMap.put(GridAnimationType.RIGHT_TURNDOWN_DOWN, new Vector2(0, -1 * gridSize));
		aMap.put(GridAnimationType.DOWN_TURNLEFT, new Vector2(0, 1 * gridSize));
		aMap.put(GridAnimationType.DOWN_TURNLEFT_LEFT, new Vector2(-1 * gridSize, 1 * gridSize));
		aMap.put(GridAnimationType.LEFT_TURNUP, new Vector2(-3 * gridSize, 1 * gridSize));
		aMap.put(GridAnimationType.LEFT_TURNUP_UP, new Vector2(-3 * gridSize, 0));

		// Entries from here on use three-part type names.
		aMap.put(GridAnimationType.RIGHT_TURNDOWN_TURNLEFT, new Vector2(-2 * gridSize, 3 * gridSize));
		aMap.put(GridAnimationType.DOWN_TURNLEFT_TURNUP, new Vector2(-3 * gridSize, 3 * gridSize));
		aMap.put(GridAnimationType.LEFT_TURNUP_TURNRIGHT, new Vector2(-3 * gridSize, 2 * gridSize));
		aMap.put(GridAnimationType.UP_TURNRIGHT_TURNDOWN, new Vector2(-2 * gridSize, 2 * gridSize));
		aMap.put(GridAnimationType.LEFT_TURNUP_TURNLEFT, new Vector2(-1 * gridSize, 2 * gridSize));
		aMap.put(GridAnimationType.RIGHT_TURNDOWN_TURNRIGHT, new Vector2(-1 * gridSize, 3 * gridSize));
		aMap.put(GridAnimationType.UP_TURNLEFT_TURNUP, new Vector2(1 * gridSize, -2 * gridSize));
		aMap.put(GridAnimationType.DOWN_TURNRIGHT_TURNDOWN, new Vector2(2 * gridSize, -2 * gridSize));

		// Only the map is read-only: getOffset returns the stored Vector2 instances, so changing
		// one alters every later lookup of that type.
		offsets = Collections.unmodifiableMap(aMap);
	}

	public static Vector2 getOffset(GridAnimationType type) {
		if (!offsets.containsKey(type)) {
			// Logs, then still returns null for the missing type.
			Gdx.app.log(TAG, "no type: " + type);
		}
		return offsets.get(type);
	}
}
