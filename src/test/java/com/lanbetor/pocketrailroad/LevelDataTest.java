/*
 * Loads every level file named by the free-play and time-attack tables, checks its characters and
 * layout, and passes each level through solve. solve finishes a level once by hints and once by
 * drawing, and reports its size and tile counts. freePlayPacks checks level counts, page sizes and
 * pack flags against those counts. timeAttackFiles checks the size limits and that files grow in
 * area from one to the next.
 */
package com.lanbetor.pocketrailroad;

import static org.junit.Assert.*;

import com.lanbetor.pocketrailroad.resources.LevelScreenResources;
import com.lanbetor.pocketrailroad.resources.PackInfo;
import com.lanbetor.pocketrailroad.resources.PackScreenResources;
import com.lanbetor.pocketrailroad.resources.TimePackScreenResources;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every shipped level file (data/, tests run in assets/): each level is finished by its stored lines, both
 * applied with hint() as the hint button does and drawn cell by cell as a finger does (hint() ignores bends
 * and bridges, drawing checks them). Page sizes and features are checked against the real pack tables.
 */
public class LevelDataTest {
	@BeforeClass
	public static void startApp() {
		TestApp.start(); // Level's constructor writes "PlayedGame" to the preferences
	}

	private static String[] read(String file) throws Exception {
		// Paths are relative to the working directory; US-ASCII is enough because only digits and
		// separators are allowed.
		String text = new String(Files.readAllBytes(Paths.get("data", file)), "US-ASCII");
		assertTrue(file + ": digits , ; and line breaks only", text.matches("[0-9,;\\n]+"));
		assertFalse(file + ": leading blank line", text.startsWith("\n"));
		// The check above lets no carriage return through. The split merges blank lines between
		// levels and drops a trailing line break, while a leading one would give an empty first
		// level, hence its check.
		return text.split("[\\r\\n]+");
	}

	/** Finishes the level by hints and by drawing; returns {rows, cols, obstacles, bridges, bends, branches}. */
	private static int[] solve(String where, String data) {
		Level level = new Level(data);
		assertTrue(where + ": 1 to 9 lines", level.lineCount >= 1 && level.lineCount <= 9);
		for (int i = 0; i < level.lineCount; i++) {
			// One hint must succeed per line, and updateAnswer records it before the next.
			assertTrue(where + ": hint " + i, level.hint());
			level.updateAnswer();
		}
		assertTrue(where + ": finished by hints", level.isFinished());
		Level drawn = new Level(data);
		int cols = drawn.sizeCol;
		for (int i = 0; i < drawn.lineCount; i++) {
			int[] line = drawn.lines[i];
			int n = line.length;
			// shouldStartLine refuses tiles and branches: a line with a branch end is drawn from its other end.
			boolean back = drawn.arrayContains(drawn.branches, line[0]);
			int prev = line[back ? n - 1 : 0];
			assertTrue(where + ": start line " + i, drawn.shouldStartLine(prev / cols, prev % cols));
			for (int j = 1; j < n; j++) {
				// Cells are row * cols + col: with 6 columns, cell 22 is row 3, column 4.
				int cell = line[back ? n - 1 - j : j], x = cell / cols, y = cell % cols;
				// Each step must change the row or the column by exactly one.
				assertEquals(where + ": line " + i + " steps to a neighbour", 1, Math.abs(x - prev / cols) + Math.abs(y - prev % cols));
				assertTrue(where + ": line " + i + " enters " + cell, !drawn.isObstacle(x, y) && drawn.couldAddPosition(x, y));
				assertFalse(where + ": station on a tile", j == n - 1 && (drawn.isBridge(x, y) || drawn.isBend(x, y)));
				drawn.addPosition(x, y);
				prev = cell;
			}
			drawn.updateAnswer();
		}
		// Every line must end closed, not only the board be reported finished.
		assertEquals(where + ": all drawn lines closed", drawn.lineCount, drawn.closedLineCount);
		assertTrue(where + ": finished by drawing", drawn.isFinished());
		// The counts come from the hinted level; both copies parse the same data.
		return new int[] {level.sizeRow, level.sizeCol, level.obstacleCount, level.bridgeCount, level.bendCount, level.branchCount};
	}

	@Test
	public void freePlayPacks() throws Exception {
		for (int p = 0; p < PackScreenResources.getPacksSize(); p++) {
			PackInfo pack = PackScreenResources.getPack(p);
			String[] levels = read(pack.getFile());
			assertEquals(pack.getFile(), PackScreenResources.packLevels, levels.length);
			// The first tutorial walks lines 0 to 4 of the first level.
			assertTrue(p > 0 || new Level(levels[0]).lineCount >= 5);
			boolean[] flags = {pack.isObstacle(), pack.isBridge(), pack.isBend(), pack.isBranch()};
			String[] names = {"obstacle", "bridge", "bend", "branch"};
			int[] with = new int[4];
			for (int i = 0; i < levels.length; i++) {
				String where = pack.getFile() + " level " + (i + 1);
				int[] info = solve(where, levels[i]);
				// Levels fill pages of getLevelSize, so level i uses board i / getLevelSize,
				// written as rows X cols, such as 6X6.
				assertEquals(where + ": page size", pack.getBoard(i / LevelScreenResources.getLevelSize()), info[0] + "X" + info[1]);
				for (int f = 0; f < 4; f++) {
					assertTrue(where + ": " + names[f] + " in a pack without that flag", flags[f] || info[2 + f] == 0);
					with[f] += info[2 + f] > 0 ? 1 : 0;
				}
				// info[5] is the branch count.
				assertTrue(where + ": one branch at most", info[5] <= 1);
			}
			for (int f = 0; f < 4; f++) {
				// A flagged feature must appear in more than half the levels: with 10 levels, at
				// least 6.
				assertTrue(pack.getFile() + ": " + names[f] + " in most levels", !flags[f] || with[f] * 2 > levels.length);
			}
		}
	}

	@Test
	public void timeAttackFiles() throws Exception {
		int lastArea = 0;
		for (int i = 0; i < TimePackScreenResources.getFilesSize(); i++) {
			String file = TimePackScreenResources.getFile(i);
			String[] levels = read(file);
			// A file may hold more levels than the table picks from, but never fewer.
			assertTrue(file + ": enough levels to pick from", levels.length >= TimePackScreenResources.getLevel(i));
			int maxArea = 0;
			for (int j = 0; j < levels.length; j++) {
				int[] info = solve(file + " level " + (j + 1), levels[j]);
				assertTrue(file + ": within 5X5 to 8X10", info[0] >= 5 && info[0] <= 8 && info[1] >= 5 && info[1] <= 10);
				// Compared with the largest area of the previous file: after a 6X6 file (36), a
				// 5X7 level (35) fails.
				assertTrue(file + ": not smaller than the file before", info[0] * info[1] >= lastArea);
				maxArea = Math.max(maxArea, info[0] * info[1]);
			}
			// Only the largest area carries over, so levels within one file may come in any order
			// of size.
			lastArea = maxArea;
		}
	}
}
