/*
 * Exercises the line-drawing rules of Level and AnswerLine on a fixed level. The draw helper
 * starts a line at the first cell, asserts that each later cell may be entered, adds it, and then
 * calls updateAnswer. This lets each test read answerLine paths and getAnswer values as the board
 * resolves them. Cells are split back into row and column with / 6 and % 6.
 */
package com.lanbetor.pocketrailroad;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Drawing rules on LevelTest.LEVEL (6 columns: cell = row * 6 + column). */
public class AnswerLineTest {
	@BeforeClass
	public static void startApp() {
		TestApp.start();
	}

	private static Level draw(Level level, int... cells) {
		// Every call to draw must begin with a cell where a line may start, or the assert fails.
		assertTrue(level.shouldStartLine(cells[0] / 6, cells[0] % 6));
		for (int i = 1; i < cells.length; i++) {
			assertTrue("enter " + cells[i], level.couldAddPosition(cells[i] / 6, cells[i] % 6));
			level.addPosition(cells[i] / 6, cells[i] % 6);
		}
		// Resolves the drawn paths into per-cell answers, which getAnswer reads.
		level.updateAnswer();
		return level;
	}

	@Test
	public void crossingTrimsTheOtherLineExceptOnBridgesAndBends() {
		Level level = draw(new Level(LevelTest.LEVEL), 14, 15, 16, 17, 23, 29, 28);
		draw(level, 26, 27, 21, 15);
		assertEquals(Arrays.asList(14), level.answerLine[3].path);
		// The dropped cells 16 and 28 no longer belong to any line.
		assertEquals(-1, level.getAnswer(16));
		assertEquals(-1, level.getAnswer(28));
		assertEquals(4, level.getAnswer(15));
		draw(level, 12, 18, 19, 20);
		draw(level, 0, 1, 7, 8);
		draw(level, 6, 7, 13, 19, 25);
		assertEquals(Arrays.asList(12, 18, 19, 20), level.answerLine[2].path);
		assertEquals(Arrays.asList(0, 1, 7, 8), level.answerLine[0].path);
		assertEquals(2, level.getAnswer(20));
	}

	@Test
	public void touchingACellCutsBackAndTouchingAnEndpointRestarts() {
		Level level = draw(new Level(LevelTest.LEVEL), 14, 15, 16, 17, 23, 29, 28);
		// Row 2, column 4 is cell 16, a middle cell of the drawn line; touching it cuts the line
		// back to end there.
		assertTrue(level.shouldStartLine(2, 4));
		level.updateAnswer();
		assertEquals(Arrays.asList(14, 15, 16), level.answerLine[3].path);
		// updateAnswer freed the cut cells, such as 23.
		assertEquals(-1, level.getAnswer(23));
		// Moving to 15 while drawing steps back one cell.
		level.addPosition(2, 3);
		assertEquals(Arrays.asList(14, 15), level.answerLine[3].path);
		draw(level, 26, 27);
		assertTrue(level.shouldStartLine(5, 4));
		assertEquals(Arrays.asList(34), level.answerLine[4].path);
		assertEquals(-1, level.getAnswer(27));
	}

	@Test
	public void aLineClosesOnlyFromOneEndpointToTheOther() {
		// The test treats 26 and 34 as the line's two endpoints.
		AnswerLine line = new AnswerLine(26, 34, 36);
		line.startFromPosition(26);
		line.addPosition(27);
		// Returning to 26 after 27 does not close the line.
		line.addPosition(26);
		assertFalse(line.closed);
		for (int cell : new int[] {27, 33, 34}) line.addPosition(cell);
		assertTrue(line.closed);
		// Once closed, the line ignores a further cell such as 28.
		line.addPosition(28);
		assertEquals(Arrays.asList(26, 27, 33, 34), line.path);
		// Drawing in reverse from the other endpoint closes the line as well.
		line.startFromPosition(34);
		for (int cell : new int[] {33, 27, 26}) line.addPosition(cell);
		assertTrue(line.closed);
		AnswerLine fromMiddle = new AnswerLine(26, 34, 36);
		// Starting at 27, which is not an endpoint, and reaching 34 leaves the line open.
		fromMiddle.startFromPosition(27);
		fromMiddle.addPosition(33);
		fromMiddle.addPosition(34);
		assertFalse(fromMiddle.closed);
	}

	@Test
	public void aBranchTakesOnlyALineEndingOnIt() {
		Level level = draw(new Level(LevelTest.LEVEL), 34, 28);
		// Row 3, column 4 is cell 22, which the line from 34 may not enter.
		assertFalse(level.couldAddPosition(3, 4));
		draw(level, 12, 18, 19, 20, 21, 22);
		draw(level, 14, 15, 16, 17, 23, 29, 28, 22);
		assertTrue(level.answerLine[2].closed && level.answerLine[3].closed);
		assertEquals(Arrays.asList(34), level.answerLine[4].path);
		// Integer arithmetic: 1500 / 38 = 39.
		assertEquals(100 * 15 / 38, level.getCoverage());
	}

	@Test
	public void extendFindsAStaircaseAndRefusesAnotherLinesCell() {
		Level level = new Level(LevelTest.LEVEL);
		assertTrue(level.shouldStartLine(4, 2));
		// From cell 26 to row 2, column 4 (cell 16), extend builds the staircase 26, 27, 21, 15,
		// 16.
		assertTrue(level.extendToPosition(4, 2, 2, 4));
		assertEquals(Arrays.asList(26, 27, 21, 15, 16), level.answerLine[4].path);
		level = draw(new Level(LevelTest.LEVEL), 14, 15, 16);
		assertTrue(level.shouldStartLine(4, 2));
		// With 14, 15 and 16 owned by another line, both targets 16 and 14 are refused, and the
		// new line keeps only its start.
		assertFalse(level.extendToPosition(4, 2, 2, 4));
		assertFalse(level.extendToPosition(4, 2, 2, 2));
		assertEquals(Arrays.asList(26), level.answerLine[4].path);
	}
}
