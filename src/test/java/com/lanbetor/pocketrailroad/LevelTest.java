/*
 * Parses one hand-built level that holds one of each tile, drives Level's drawing rules directly
 * by row and column, then reloads and lets hint finish it. Cells are row * 6 + column, so (1, 1)
 * is the bend 7, (3, 1) the bridge 19 and (5, 5) the obstacle 35.
 */
package com.lanbetor.pocketrailroad;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {
	// 6x6: obstacle 35, bridge 19, bend 7 (flag 1: right turns down, down turns right), branch 22
	// ending lines 2 and 3.
	static final String LEVEL = "6,6,5,0,1,1,1,1,35,19,7,1,22;0,1,7,8,9,10,11,5,4,3,2;6,7,13,19,25,24,30,31,32;"
			+ "12,18,19,20,21,22;14,15,16,17,23,29,28,22;26,27,33,34";

	@BeforeClass
	public static void startApp() {
		TestApp.start();
	}

	@Test
	public void parsesTilesAndRefusesBadMovesAndStoredLinesFinish() {
		Level level = new Level(LEVEL);
		assertEquals(6, level.sizeRow);
		assertEquals(5, level.lineCount);
		assertArrayEquals(new int[] {35}, level.obstacles);
		assertArrayEquals(new int[] {19}, level.bridges);
		assertArrayEquals(new int[] {7}, level.bends);
		assertFalse(level.bendsLeft[0]);
		assertArrayEquals(new int[] {22}, level.branches);
		// Two entries, because the branch ends two lines.
		assertEquals(2, level.mapLineBranch.size());

		assertTrue(level.shouldStartLine(1, 0)); // line 1 from its station 6
		level.addPosition(1, 1); // onto the bend, moving right
		assertFalse(level.couldAddPosition(1, 2)); // the bend forbids going straight on
		assertTrue(level.couldAddPosition(2, 1)); // it turns down
		level.addPosition(2, 1);
		level.addPosition(3, 1); // onto the bridge, moving down
		assertFalse(level.couldAddPosition(3, 2)); // a bridge forbids turning
		assertTrue(level.couldAddPosition(4, 1));

		assertTrue(level.shouldStartLine(4, 2)); // line 4 from its station 26
		level.addPosition(4, 3);
		level.addPosition(5, 3);
		level.addPosition(5, 4);
		assertFalse(level.couldAddPosition(5, 5)); // obstacle
		assertTrue(level.shouldStartLine(2, 0)); // line 2 from 12
		assertFalse(level.couldAddPosition(1, 0)); // another line's station

		// Clears the partly drawn lines so that each of the five hints finishes one line; hint
		// returns false once none is left.
		level.reloadBoard();
		int hints = 0;
		while (level.hint()) hints++;
		assertEquals(5, hints);
		assertTrue(level.isFinished());
		assertEquals(100, level.getCoverage());
	}
}
