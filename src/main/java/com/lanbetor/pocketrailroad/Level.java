/*
 * Holds one puzzle board for a line-drawing game: it parses a level string into grid size, fixed
 * features (obstacles, bridges, bends, branches) and the solution path of each line, then tracks
 * the player's drawn paths through one AnswerLine per line. The answer array is the shared
 * per-cell state: -1 for a free cell, a line index for a drawn cell, line index plus 100 for an
 * endpoint, or one of the four feature markers. Callers start a stroke with shouldStartLine, feed
 * cells through couldAddPosition and addPosition or extendToPosition, then call updateAnswer to
 * rebuild the cells and the counters read by isFinished and getCoverage.
 */
package com.lanbetor.pocketrailroad;

import com.badlogic.gdx.math.Vector2;
import com.lanbetor.gdx.extensions.EncryptedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Level {
	/**
	 * Feature markers are well above any line index or endpoint code (index plus 100), so a single
	 * answer cell can hold any of them without clashing.
	 */
	private static final int OBSTACLE = 299;
	private static final int BRIDGE = 399;
	private static final int BEND = 499;
	private static final int BRANCH = 599;
	
	public String levelData[];
	public int sizeRow;
	public int sizeCol;
	private int block_count;
	public int lineCount;
	public int obstacleCount;
	public int bridgeCount;
	public int bendCount;
	public int branchCount;
	public int obstacles[];
	public int bridges[];
	public int bends[];
	public boolean bendsLeft[];//true when the bend's direction flag is "0"
	public int branches[];
	public int lines[][];
	public int lineLength[];
	public int answer[];
	public AnswerLine answerLine[];
	public int curAnswerLine = -1;
	private int answer_count;
	public int closedLineCount = 0;
	public Map<Integer, Integer> mapLineBranch = new HashMap<Integer, Integer>();
	public int maxLineLength;
	
	/**
	 * Field 3 of the header is skipped. Each feature list starts right after the previous one, so
	 * a miscounted header shifts every later list. Bends take two slots each, a position then a
	 * direction flag, which is why branches start at bendCount * 2.
	 */
	public Level (String levelData) {
		//Level format: Row, Col, countLine, (unused), countObs, countBridge, countBend, countBranch, Obstacles, Bridges, Bends, Bend directions, Branches;linedata;linedata...
		this.levelData = levelData.split(";");
		String levelInfo[] = this.levelData[0].split(",");
		sizeRow = Integer.parseInt(levelInfo[0]);
		sizeCol = Integer.parseInt(levelInfo[1]);
		block_count = sizeRow * sizeCol;
		lineCount = Integer.parseInt(levelInfo[2]);
		obstacleCount = Integer.parseInt(levelInfo[4]);
		bridgeCount = Integer.parseInt(levelInfo[5]);
		bendCount = Integer.parseInt(levelInfo[6]);
		branchCount = Integer.parseInt(levelInfo[7]);
		
		if (obstacleCount > 0) {
			obstacles = new int[obstacleCount];
			for (int i = 0; i < obstacleCount; i++) {
				obstacles[i] = Integer.parseInt(levelInfo[8 + i]);
			}
		}
		
		if (bridgeCount > 0) {
			bridges = new int[bridgeCount];
			for (int i = 0; i < bridgeCount; i++) {
				bridges[i] = Integer.parseInt(levelInfo[8 + obstacleCount + i]);
			}
		}
		
		if (bendCount > 0) {
			bends = new int[bendCount];
			for (int i = 0; i < bendCount; i++) {
				bends[i] = Integer.parseInt(levelInfo[8 + obstacleCount + bridgeCount + i]);
			}
			bendsLeft = new boolean[bendCount];
			for (int i = 0; i < bendCount; i++) {
				bendsLeft[i] = levelInfo[8 + obstacleCount + bridgeCount + bendCount + i].equals("0");
			}
		}
		
		if (branchCount > 0) {
			branches = new int[branchCount];
			for (int i = 0; i < branchCount; i++) {
				branches[i] = Integer.parseInt(levelInfo[8 + obstacleCount + bridgeCount + bendCount * 2 + i]);
			}
		}
		
		lines = new int[lineCount][];
		lineLength = new int[lineCount];
		answer = new int[block_count];
		answerLine = new AnswerLine[lineCount];
		
		// Sets and saves the played flag only the first time a level is built, so later levels
		// skip the flush.
		if (!EncryptedPreferences.getInstance().getBoolean("PlayedGame", false)) {
			EncryptedPreferences.getInstance().putBoolean("PlayedGame", true);
			EncryptedPreferences.getInstance().flush();
		}
		reloadBoard();
	}
	
	/**
	 * Draws the board as text: cells of line i take the i-th letter of availChar, and feature
	 * symbols are written last so they win over path letters. Each row is sizeCol characters, and
	 * rows are joined with "<br/>".
	 */
	public String getCharAnswer() {
		char anwser1D[] = new char[sizeRow * sizeCol];
		Arrays.fill(anwser1D, ' ');
		char availChar[] = "EFHLNTXYZ".toCharArray();
		for (int i = 0; i < lineCount; i++) {
			for (int j = 0; j < answerLine[i].path.size(); j++) {
				int pos = answerLine[i].path.get(j);
				anwser1D[pos] = availChar[i];
			}
		}
		for (int i = 0; i < obstacleCount; i++) {
			anwser1D[obstacles[i]] = '#';
		}
		for (int i = 0; i < bridgeCount; i++) {
			anwser1D[bridges[i]] = '+';
		}
		for (int i = 0; i < bendCount; i++) {
			anwser1D[bends[i]] = bendsLeft[i] ? '/' : '\\';
		}
		for (int i = 0; i < branchCount; i++) {
			anwser1D[branches[i]] = '*';
		}
		StringBuilder response = new StringBuilder();
		for (int i = 0; i < sizeRow; i++) {
			response.append(anwser1D, i * sizeCol, sizeCol);
			response.append("<br/>");
		}
		return response.toString();
	}
	
	/**
	 * Returns false for a null array, so callers can pass feature arrays that were never allocated
	 * because their count was zero.
	 */
	public boolean arrayContains(int[] a, int key) {	
	     boolean in = false;
	     if (a != null) {
		     for (int i = 0; i < a.length; i++) {
		         if (a[i] == key) {
		        	 in = true;
		        	 break;
		         }
		     }
	     }
	     return in;
	}
	
	/**
	 * Gives -1 for a null array or a missing key.
	 */
	public int arrayIndex(int[] a, int key) {
	     if (a != null) {
		     for (int i = 0; i < a.length; i++) {
		         if (a[i] == key) {
		        	 return i;
		         }
		     }
	     }
	     return -1;
	}
	
	@Override
	public String toString() {
		return "Borad " + Integer.toString(sizeRow) + "x" + Integer.toString(sizeCol) + ", lines: " + Integer.toString(lineCount);
	}
	
	public int getAnswer(Vector2 p) {
		return getAnswer((int)p.x, (int)p.y);
	}
	
	public int getAnswer(int x, int y) {
		return answer[position(x, y)];
	}
	
	public int getAnswer(int pos) {
		return answer[pos];
	}
	
	public void setAnswer(Vector2 p, int line) {
		setAnswer((int)p.x, (int)p.y, line);
	}
	
	/**
	 * Besides writing the cell, this restarts the line's path at that cell; the int-position
	 * overload below only writes the cell.
	 */
	public void setAnswer(int x, int y, int line) {
		int pos = position(x, y);
		answer[pos] = line;
		answerLine[line].startFromPosition(pos);
	}
	
	public void setAnswer(int pos, int line) {
		answer[pos] = line;
	}
	
	/**
	 * The target adds bridgeCount and bendCount because those cells are crossed twice, and swaps
	 * each branch cell for the lines that end on one. Example: a 5x5 board with 2 obstacles and 1
	 * bridge needs 25 - 2 + 1 = 24 path cells.
	 */
	public boolean isFinished() {
		return answer_count == block_count - obstacleCount + mapLineBranch.size() - branchCount + bridgeCount + bendCount;
	}
	
	/**
	 * Integer percentage against the same target as isFinished, truncated: 12 of 24 gives 50.
	 */
	public int getCoverage() {
		return 100 * answer_count / (block_count - obstacleCount + mapLineBranch.size() - branchCount + bridgeCount + bendCount);
	}
	
	/*This function should be executed whenever starting drawing new line*/
	public boolean shouldStartLine(int x, int y) {
		boolean rt = false;
		int pos = position(x, y);
		int lineId = answer[pos];
		if (lineId != OBSTACLE && lineId != BRIDGE && lineId != BEND && lineId != BRANCH && lineId >= 0) {
			lineId %= 100;
			List<Integer> cleaned = answerLine[lineId].startFromPosition(pos);
			cleanAnswer(cleaned);
			curAnswerLine = lineId;
			rt = true;
		}
		return rt;
	}
	
	public void addPosition(Vector2 p) {
		addPosition((int)p.x, (int)p.y);
	}
	
	public void addPosition(int x, int y) {
		answerLine[curAnswerLine].addPosition(position(x, y));
	}
	
	/**
	 * answer_count is rebuilt from the sum of all path lengths. Writing starts at path index 1 so
	 * the start cell keeps its endpoint code, and a closed line also skips its last cell.
	 */
	public void updateAnswer() {
		answer_count = 0;
		if (curAnswerLine >= 0) {
			for (int i = 1; i < answerLine[curAnswerLine].path.size(); i++) {
				if (answerLine[curAnswerLine].closed && i == answerLine[curAnswerLine].path.size() - 1) break;
				answer[answerLine[curAnswerLine].path.get(i)] = curAnswerLine;
			}
			answer_count += answerLine[curAnswerLine].path.size();
		}
		closedLineCount = 0;
		maxLineLength = 0;
		for (int i = 0; i < lineCount; i++) {
			if (i != curAnswerLine) {
				for (int j = 1; j < answerLine[i].path.size(); j++) {
					int pos = answerLine[i].path.get(j);
					// A closed line ending on a branch writes its endpoints as plain line ids.
					if (answerLine[i].closed && (answerLine[i].beginPosition == pos || answerLine[i].endPosition == pos) && mapLineBranch.containsKey(i)) {
						answer[pos] = i;
					} else if(!answerLine[curAnswerLine].isPathContains(pos) || arrayContains(bridges, pos) || arrayContains(bends, pos)){
						answer[pos] = i;
					} else {
						List<Integer> cleaned = answerLine[i].trimToPosition(pos);
						cleanAnswer(cleaned);
						answer[pos] = curAnswerLine;
						break;
					}
				}
				answer_count += answerLine[i].path.size();
			}
			if (answerLine[i].closed) {
				closedLineCount++;
				maxLineLength = Math.max(maxLineLength, answerLine[i].path.size());
			}
		}
		// The loops above may have written line ids over feature cells, so the markers are stamped
		// back last.
		for (int i = 0; i < bridgeCount; i++) {
			answer[bridges[i]] = BRIDGE;
		}
		for (int i = 0; i < bendCount; i++) {
			answer[bends[i]] = BEND;
		}
		for (int i = 0; i < branchCount; i++) {
			answer[branches[i]] = BRANCH;
		}
	}
	
	public void cleanAnswer(List<Integer> cleaned) {
		for (int i = 0; i < cleaned.size(); i++) {
			answer[cleaned.get(i)] = -1;
		}
	}
	
	/**
	 * Resets drawing state and rebuilds every line from segments 1 to lineCount. Solution cells
	 * start at -1 and endpoints get index plus 100. mapLineBranch keeps at most one branch
	 * endpoint per line, checking the start first.
	 */
	public void reloadBoard() {
		curAnswerLine = -1;
		closedLineCount = 0;
		answer_count = 0;
		mapLineBranch.clear();
		for (int i = 0; i < lineCount; i++) {
			String lineInfo[] = levelData[i + 1].split(",");
			lines[i] = new int[lineInfo.length];
			lineLength[i] = lineInfo.length;
			for (int j = 0; j < lineInfo.length; j++) {
				lines[i][j] = Integer.parseInt(lineInfo[j]);
				answer[lines[i][j]] = -1;
			}
			answerLine[i] = new AnswerLine(lines[i][0], lines[i][lineInfo.length - 1], block_count - (lineCount - 1) * 3);
			answer[lines[i][0]] = i + 100;
			answer[lines[i][lineInfo.length - 1]] = i + 100;
			if (arrayContains(branches, lines[i][0])) {
				mapLineBranch.put(i, lines[i][0]);
			} else if (arrayContains(branches, lines[i][lineInfo.length - 1])) {
				mapLineBranch.put(i, lines[i][lineInfo.length - 1]);
			}
		}
		for (int i = 0; i < obstacleCount; i++) {
			answer[obstacles[i]] = OBSTACLE;
		}
		for (int i = 0; i < bridgeCount; i++) {
			answer[bridges[i]] = BRIDGE;
		}
		for (int i = 0; i < bendCount; i++) {
			answer[bends[i]] = BEND;
		}
		for (int i = 0; i < branchCount; i++) {
			answer[branches[i]] = BRANCH;
		}
	}
	
	public boolean couldAddPosition(Vector2 p) {
		return couldAddPosition((int)p.x, (int)p.y);
	}
	
	/**
	 * The current line's own branch endpoint is accepted before the bridge and bend checks. A
	 * bridge allows only straight on or straight back.
	 */
	public boolean couldAddPosition(int x, int y) {
		int pos = position(x, y);
		if (answer[pos] == OBSTACLE) return false;
		if (answer[pos] == BRANCH && mapLineBranch.containsKey(curAnswerLine) && mapLineBranch.get(curAnswerLine) == pos) return true;
		int lastPos = answerLine[curAnswerLine].getLastOfPath();
		if (arrayContains(bridges, lastPos)) {
			int dir = answerLine[curAnswerLine].getLastDir();
			if (pos != lastPos + dir && pos != lastPos - dir) return false;
		}
		// A bend turns a column step of +-1 into a row step of +-sizeCol and the reverse, negated
		// for a left bend. Example with sizeCol 5: arriving at cell 12 with step +1 gives exit 17,
		// or 7 when left; going back to 11 is also allowed.
		if (arrayContains(bends, lastPos)) {
			int lastDir = answerLine[curAnswerLine].getLastDir();
			int dir = Integer.signum(lastDir);
			if (Math.abs(lastDir) == 1)
				dir *= sizeCol;
			for (int i = 0; i < bendCount; i++) {
				if (bends[i] == lastPos) {
					if(bendsLeft[i]) {
						dir = -dir;
					}
					break;
				}
			}
			if (pos != lastPos + dir && pos != lastPos - lastDir) return false;
		}
		// Endpoints of other lines can never be entered.
		for (int i = 0; i < lineCount; i++) {
			if (i != curAnswerLine && (pos == answerLine[i].beginPosition || pos == answerLine[i].endPosition)) return false;
		}
		return true;
	}
	
	/**
	 * Depth-first search toward (x, y) that moves only along axes that bring it closer, so it
	 * finds no detour around a blocked cell. Each stack frame holds the untried neighbours of one
	 * path cell; an empty frame pops that cell off the path. On success every cell of the path,
	 * start included, goes to addPosition.
	 */
	public boolean extendToPosition(int curX, int curY, int x, int y) {
		if (curX == x && curY == y) return false;
		if (getAnswer(x, y) != -1 && (getAnswer(x, y) % 100 != curAnswerLine)) return false;
		Stack<Vector2> path = new Stack<Vector2>();
		Vector2 p = new Vector2(curX, curY);
		path.push(p);
		Stack<Stack<Vector2>> stack = new Stack<Stack<Vector2>>();
		Stack<Vector2> s = new Stack<Vector2>();
		int dirX = Integer.signum(x - curX);
		int dirY = Integer.signum(y - curY);
		if (dirX != 0) {
			s.push(new Vector2(p.x + dirX, p.y));
		}
		if (dirY != 0) {
			// The row step is pushed last, so it is tried first.
			s.push(new Vector2(p.x, p.y + dirY));
		}
		stack.push(s);
		while(stack.size() > 0) {
			Stack<Vector2> top = stack.pop();
			if (top.size() == 0) {
				if (path.size() > 0)
					path.pop();
				continue;
			}
			Vector2 n = top.pop();
			stack.push(top);
			int lastPos = position(path.lastElement());
			// On a bridge the incoming step is taken from the path, or from the line itself at the
			// first cell, and only straight on is allowed.
			if (arrayContains(bridges, lastPos)) {
				int dir;
				if (path.size() > 1) {
					dir = lastPos - position(path.get(path.size() - 2));
				} else {
					dir = answerLine[curAnswerLine].getLastDir();
				}
				if (position(n) != lastPos + dir) continue;
			}
			if (arrayContains(bends, lastPos)) {
				int lastDir;
				if (path.size() > 1) {
					lastDir = lastPos - position(path.get(path.size() - 2));
				} else {
					lastDir = answerLine[curAnswerLine].getLastDir();
				}
				int dir = Integer.signum(lastDir);
				if (Math.abs(lastDir) == 1)
					dir *= sizeCol;
				for (int i = 0; i < bendCount; i++) {
					if (bends[i] == lastPos) {
						if(bendsLeft[i]) {
							dir = -dir;
						}
						break;
					}
				}
				// A bend only lets the search go on through its exit. Other candidates are skipped.
				if (position(n) != lastPos + dir) continue;
			}
			// Cells that are free or already belong to the current line can join the path; any
			// other cell drops this candidate.
			if (getAnswer(n) == -1 || getAnswer(n) % 100 == curAnswerLine) {
				path.push(n);
			} else {
				continue;
			}
			if (n.x == x && n.y == y) {
				for (Vector2 pv : path) {
					addPosition(pv);
				}
				return true;
			}
			s = new Stack<Vector2>();
			dirX = Integer.signum(x - (int)n.x);
			dirY = Integer.signum(y - (int)n.y);
			if (dirX != 0) {
				s.push(new Vector2(n.x + dirX, n.y));
			}
			if (dirY != 0) {
				s.push(new Vector2(n.x, n.y + dirY));
			}
			stack.push(s);
		}
		return false;
	}
	
	public int position(Vector2 p) {
		return position((int)p.x, (int)p.y);
	}
	
	/**
	 * Row-major index in which x is the row: with sizeCol 5, (2, 3) gives 13.
	 */
	public int position(int x, int y) {
		return x * sizeCol + y;
	}
	
	public boolean isObstacle(int x, int y) {
		int pos = position(x, y);
		for (int i = 0; i < obstacleCount; i++) {
			if (pos == obstacles[i]) return true;
		}
		return false;
	}
	
	public boolean isBridge(int x, int y) {
		int pos = position(x, y);
		for (int i = 0; i < bridgeCount; i++) {
			if (pos == bridges[i]) return true;
		}
		return false;
	}
	
	public boolean isBend(int x, int y) {
		int pos = position(x, y);
		for (int i = 0; i < bendCount; i++) {
			if (pos == bends[i]) return true;
		}
		return false;
	}
	
	public boolean isBranch(int x, int y) {
		int pos = position(x, y);
		for (int i = 0; i < branchCount; i++) {
			if (pos == branches[i]) return true;
		}
		return false;
	}
	
	/**
	 * Scans from the last line down and replaces the first unclosed or wrong-length path with its
	 * solution, reversed when the path begins on a branch, then makes it current and rebuilds the
	 * board. Returns false when no line needs help.
	 */
	public boolean hint() {
		for(int i = lineCount - 1; i >=0; i--) {
			if (!answerLine[i].closed || answerLine[i].path.size() != lines[i].length) {
				answerLine[i].path.clear();
				if (arrayContains(branches, answerLine[i].beginPosition)) {
					for (int j = lines[i].length - 1; j >=0; j--) {
						answerLine[i].path.add(lines[i][j]);
					}
				} else {
					for (int j = 0; j < lines[i].length; j++) {
						answerLine[i].path.add(lines[i][j]);
					}
				}
				answerLine[i].closed = true;
				curAnswerLine = i;
				updateAnswer();
				return true;
			}
		}
		return false;
	}
}
