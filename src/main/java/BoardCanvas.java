import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board screen. White (side 0) is the player; black (side 1) is the computer in 1 Player mode
 * (Game.gameMode 1) and a second player in 2 Player mode. Moves of either side are queued as
 * MoveRecords and played one at a time in onFrame, travelling over a few frames when Animation is
 * on (Game.animationOff false).
 */
public final class BoardCanvas extends GameCanvas
{
	static final int PHASE_NONE = 0;
	static final int PHASE_ROLL = 1;
	static final int PHASE_FROM = 2;
	static final int PHASE_TO = 3;
	static final int PHASE_AI = 4;
	static final int PHASE_AI_MOVE = 5;
	static final int PHASE_QUESTION = 6;
	static final int PHASE_OVER = 7;

	private static final int ANIM_FRAMES = 6;
	private static final int DIALOG_LINES = 9;

	private static final int TRAY_W = 15;
	private static final int BAR_W = 14;
	private static final int POINT_W = 11;
	private static final int BOARD_Y = 11;

	public boolean gameInProgress = false;

	GameState board;
	private Backgammon game;
	private Image boardImage;

	boolean matchGame;
	int[] scores = new int[2];
	int cube = 1;
	/** -1 while the cube is in the middle, else the side that owns it. */
	int cubeOwner = -1;
	int phase = PHASE_NONE;
	/** The side whose turn it is. */
	int side;
	/** True until the side that won the opening roll has played it. */
	boolean openingTurn;

	private Vector queue = new Vector();
	private int animFrame;
	private int delay;

	int[] cursorItems = new int[0];
	int cursor;
	private int picked = -1;
	String status = "";

	Vector actions;
	int actionIndex;
	String[] dialogLines;
	int dialogScroll;

	public BoardCanvas(GameState board, Backgammon game)
	{
		this.board = board;
		this.game = game;
	}

	public final void loadImages()
	{
		boardImage = Image.createImage(screenWidth, screenHeight);
		drawBoard(boardImage.getGraphics(), screenWidth);
	}

	public final void releaseImages()
	{
		boardImage = null;
		System.gc();
	}

	public final synchronized void newGame(boolean match)
	{
		matchGame = match;
		scores[0] = scores[1] = 0;
		gameInProgress = true;
		startGame();
	}

	/**
	 * Resets the board with the cube in the middle and plays the opening roll: one die each, a tie
	 * rolled again (doubling the cube in a single game with Auto Double on), the higher die's side
	 * starting with those two dice.
	 */
	private void startGame()
	{
		board.reset();
		board.resetDice();
		cube = 1;
		cubeOwner = -1;
		queue.removeAllElements();
		dialogLines = null;
		actions = null;
		while (true)
		{
			board.rollFirstDie();
			board.rollSecondDie();
			if (board.getDie(0) != board.getDie(1))
			{
				break;
			}
			if (Game.autoDouble && !matchGame && cube < 64)
			{
				cube *= 2;
			}
		}
		Game.playSound("roll");
		side = board.getDie(0) > board.getDie(1) ? 0 : 1;
		board.continueTurn(side);
		openingTurn = true;
		status = "Opening " + board.getDie(0) + "-" + board.getDie(1) + ": " + name(side) + verb(side, " start");
		if (isComputer(side))
		{
			phase = PHASE_AI_MOVE;
			delay = 25;
		}
		else
		{
			beginMoves();
		}
	}

	public final synchronized void refresh()
	{
		gameInProgress = false;
		phase = PHASE_NONE;
		queue.removeAllElements();
		dialogLines = null;
		actions = null;
	}

	private static boolean isComputer(int aSide)
	{
		return aSide == 1 && Game.gameMode == 1;
	}

	private static String name(int aSide)
	{
		if (Game.gameMode == 1)
		{
			return aSide == 0 ? "You" : "Computer";
		}
		return aSide == 0 ? "White" : "Black";
	}

	/** The verb as the side's name takes it: "You start", "Black starts". */
	private static String verb(int aSide, String verb)
	{
		return Game.gameMode == 1 && aSide == 0 ? verb : verb + "s";
	}

	void startTurn(int aSide)
	{
		side = aSide;
		board.continueTurn(aSide);
		actions = null;
		if (isComputer(aSide))
		{
			phase = PHASE_AI;
			delay = 12;
		}
		else
		{
			phase = PHASE_ROLL;
			if (delay == 0 && !isComputer(1 - aSide))
			{
				status = name(aSide) + ": roll or double";
			}
		}
	}

	private void roll()
	{
		board.startTurn(side);
		Game.playSound("roll");
		openingTurn = false;
		status = name(side) + " rolled " + board.getDie(0) + "-" + board.getDie(1);
	}

	/**
	 * After a human roll: the roll is played for the side with Auto Bear-Off once it is all home
	 * with no contact, a roll that cannot be played passes the turn, else the cursor starts on the
	 * points that can move.
	 */
	private void beginMoves()
	{
		boolean allHome = side == 0 ? board.whiteAllHome : board.blackAllHome;
		if (Game.autoBearOff && board.noContact && allHome)
		{
			Move m = AiMoveSelector.findForcedMove(board, side);
			if (m != null && m.count > 0)
			{
				enqueue(m, false);
				return;
			}
		}
		pickSources();
	}

	void pickSources()
	{
		phase = PHASE_FROM;
		picked = -1;
		int[] items = sources();
		// maxDiceUsable is not saved with the board, so a turn resumed after a restart is over only
		// when no checker can move on
		if ((board.moveCount > 0 && board.isTurnOver()) || !hasForwardMove(items))
		{
			if (board.moveCount == 0)
			{
				status = name(side) + " can't move " + board.getDie(0) + "-" + board.getDie(1);
				delay = 25;
			}
			endTurn();
			return;
		}
		setCursor(items);
	}

	private boolean hasForwardMove(int[] items)
	{
		for (int i = 0; i < items.length; i++)
		{
			int[] targets = targets(items[i]);
			for (int j = 0; j < targets.length; j++)
			{
				if (targets[j] != undoOrigin(items[i]))
				{
					return true;
				}
			}
		}
		return false;
	}

	private void setCursor(int[] items)
	{
		cursorItems = items;
		cursor = 0;
	}

	/**
	 * The locations the side can move from: its bar while it holds checkers, else its points with a
	 * legal target or a bear-off; a checker moved this turn can also be taken back.
	 */
	private int[] sources()
	{
		Vector v = new Vector();
		int bar = side == 0 ? 100 : -100;
		int off = side == 0 ? 98 : 99;
		if (board.getPoint(bar) > 0)
		{
			if (targets(bar).length > 0)
			{
				v.addElement(new Integer(bar));
			}
		}
		for (int p = 0; p < 24; p++)
		{
			int n = board.getPoint(p);
			if ((side == 0 ? n > 0 : n < 0) && targets(p).length > 0)
			{
				v.addElement(new Integer(p));
			}
		}
		if (undoOrigin(off) != -1)
		{
			v.addElement(new Integer(off));
		}
		return toArray(v);
	}

	private int undoOrigin(int location)
	{
		int origin = board.getHistoryEntry(location);
		return origin == location ? -1 : origin;
	}

	private int[] targets(int from)
	{
		Vector v = new Vector();
		int bar = side == 0 ? 100 : -100;
		if (from == bar || board.getPoint(bar) == 0)
		{
			boolean[] legal = board.getLegalTargets(from);
			for (int p = 0; p < 24; p++)
			{
				if (legal[p])
				{
					v.addElement(new Integer(p));
				}
			}
			if (board.canPlayFrom(from))
			{
				v.addElement(new Integer(side == 0 ? 98 : 99));
			}
		}
		int origin = undoOrigin(from);
		if (origin != -1)
		{
			v.addElement(new Integer(origin));
		}
		return toArray(v);
	}

	private static int[] toArray(Vector v)
	{
		int[] a = new int[v.size()];
		for (int i = 0; i < a.length; i++)
		{
			a[i] = ((Integer) v.elementAt(i)).intValue();
		}
		return a;
	}

	/**
	 * FIRE on the cursor: picks a source, moves to a target, takes back a move of this turn, or,
	 * on the picked checker itself, drops the pick.
	 */
	private void select()
	{
		if (cursorItems.length == 0)
		{
			return;
		}
		int item = cursorItems[cursor];
		if (phase == PHASE_FROM)
		{
			picked = item;
			phase = PHASE_TO;
			int[] t = targets(item);
			int[] items = new int[t.length + 1];
			System.arraycopy(t, 0, items, 0, t.length);
			items[t.length] = item;
			setCursor(items);
		}
		else if (item == picked)
		{
			pickSources();
		}
		else if (item == undoOrigin(picked))
		{
			board.undoMove(picked, item);
			pickSources();
		}
		else
		{
			queue.addElement(new MoveRecord(true, null, picked, item));
			phase = PHASE_NONE;
			if (Game.animationOff)
			{
				drainQueue();
			}
		}
	}

	private void enqueue(Move m, boolean computer)
	{
		for (int i = 0; i < m.count; i++)
		{
			queue.addElement(new MoveRecord(!computer, null, m.froms[i], m.tos[i]));
		}
		phase = PHASE_NONE;
		animFrame = 0;
		if (Game.animationOff)
		{
			drainQueue();
		}
	}

	private void drainQueue()
	{
		while (!queue.isEmpty())
		{
			playStep();
		}
	}

	/**
	 * Plays the first queued move on the board; when it was the last, the game ends, the human
	 * side goes on picking, or the turn passes.
	 */
	private void playStep()
	{
		MoveRecord step = (MoveRecord) queue.elementAt(0);
		queue.removeElementAt(0);
		animFrame = 0;
		board.move(step.fromPoint, step.toPoint);
		if (board.getWinner() != -1)
		{
			queue.removeAllElements();
			int winner = board.getWinner();
			int type = board.getWinType();
			String[] kinds = { "", " (gammon)", " (backgammon)" };
			endGame(winner, cube * (type + 1), kinds[type]);
			return;
		}
		if (queue.isEmpty())
		{
			if (step.ownTurn)
			{
				pickSources();
			}
			else
			{
				endTurn();
			}
		}
	}

	private void endTurn()
	{
		openingTurn = false;
		startTurn(1 - side);
	}

	/**
	 * The winner scores the points; in 1 Player mode the result goes into GameStats at the
	 * difficulty. A single game, or a match that reached its length, is over.
	 */
	private void endGame(int winner, int points, String kind)
	{
		phase = PHASE_OVER;
		actions = null;
		scores[winner] += points;
		GameStats stats = game.stats;
		boolean counted = Game.gameMode == 1;
		int d = Game.difficulty;
		if (counted)
		{
			if (winner == 0)
			{
				stats.totalWins[d]++;
				stats.pointsWon[d] += points;
			}
			else
			{
				stats.totalLosses[d]++;
				stats.pointsLost[d] += points;
			}
		}
		String text = name(winner) + verb(winner, " win") + " " + points
			+ (points == 1 ? " point" : " points") + kind + ".";
		status = text;
		boolean over = true;
		if (matchGame)
		{
			text += "\n\nScore: " + name(0) + " " + scores[0] + ", " + name(1) + " " + scores[1]
				+ " of " + Game.matchLength + ".";
			if (scores[winner] >= Game.matchLength)
			{
				text += "\n\n" + name(winner) + " won the match.";
				if (counted)
				{
					if (winner == 0)
					{
						stats.matchesWon[d]++;
					}
					else
					{
						stats.matchesLost[d]++;
					}
				}
			}
			else
			{
				over = false;
			}
		}
		if (counted)
		{
			stats.save();
		}
		if (over)
		{
			gameInProgress = false;
		}
		showDialog(text);
	}

	private void showDialog(String text)
	{
		dialogLines = Game.fontBwMini.wrap(text, 104);
		dialogScroll = 0;
	}

	private boolean mayDouble(int aSide)
	{
		return cube < 64 && (cubeOwner == -1 || cubeOwner == aSide);
	}

	/**
	 * In a match, the computer's choices are scored for the points each side still needs and the
	 * cube.
	 */
	private void setMatchParams()
	{
		if (matchGame && RandomSource.curve != null)
		{
			RandomSource.curve.setParams((byte) (Game.matchLength - scores[1]),
				(byte) (Game.matchLength - scores[0]), (byte) cube, false, false);
		}
	}

	private void offerDouble()
	{
		if (isComputer(1 - side))
		{
			setMatchParams();
			if (AiMoveSelector.shouldStop(board, 0, Game.difficulty))
			{
				endGame(side, cube, " (double refused)");
			}
			else
			{
				takeDouble(1 - side);
				status = name(1) + " accepts the double";
			}
		}
		else
		{
			phase = PHASE_QUESTION;
			showDialog(questionText());
		}
	}

	private String questionText()
	{
		return name(side) + " doubles to " + (cube * 2) + ".\n\n" + name(1 - side) + ": Accept or Resign?";
	}

	private void takeDouble(int taker)
	{
		cube *= 2;
		cubeOwner = taker;
	}

	/** The answer to a double: the side that did not double takes it or resigns. */
	private void answer(boolean accept)
	{
		dialogLines = null;
		if (accept)
		{
			takeDouble(1 - side);
			status = name(1 - side) + " accepted: cube " + cube;
			phase = isComputer(side) ? PHASE_AI : PHASE_ROLL;
		}
		else
		{
			endGame(side, cube, " (double refused)");
		}
	}

	/**
	 * The Actions list: Roll Dice and Double before the roll, Resign and Hint on a human turn.
	 */
	private Vector actionList()
	{
		Vector v = new Vector();
		if (phase == PHASE_ROLL)
		{
			v.addElement(new LabelIndex(this, GameStrings.actionItems[0], 0));
			if (mayDouble(side))
			{
				v.addElement(new LabelIndex(this, GameStrings.actionItems[1], 1));
			}
		}
		if (phase == PHASE_ROLL || phase == PHASE_FROM || phase == PHASE_TO)
		{
			v.addElement(new LabelIndex(this, GameStrings.actionItems[2], 2));
			v.addElement(new LabelIndex(this, GameStrings.actionItems[3], 3));
		}
		return v;
	}

	private void doAction(int index)
	{
		actions = null;
		if (index == 0)
		{
			roll();
			beginMoves();
		}
		else if (index == 1)
		{
			offerDouble();
		}
		else if (index == 2)
		{
			endGame(1 - side, cube, " (resigned)");
		}
		else if (index == 3)
		{
			showDialog(hintText());
		}
	}

	/**
	 * Before the roll: cube advice for the pip race and a tip for the position's strategy. On the
	 * game's first roll: the opening move for the dice. Later: the best move for the dice left and
	 * a tip for the position's class.
	 */
	private String hintText()
	{
		if (phase == PHASE_ROLL)
		{
			String[] tips;
			int lead = side == 0 ? board.blackPips - board.whitePips : board.whitePips - board.blackPips;
			if (board.getBlockStatus() == 1)
			{
				tips = GameStrings.blockingGameTips;
			}
			else if (lead > 0)
			{
				tips = GameStrings.runningGameTips;
			}
			else
			{
				tips = GameStrings.backGameTips;
			}
			return GameStrings.cubeAdvice[board.getRaceBucket()] + "\n\n" + tips[1 + board.rollDie(tips.length - 1)];
		}
		if (openingTurn)
		{
			IntPair roll = new IntPair();
			roll.low = Math.min(board.getDie(0), board.getDie(1));
			roll.high = Math.max(board.getDie(0), board.getDie(1));
			for (int i = 0; i < GameStrings.diceRolls.length; i++)
			{
				if (GameStrings.diceRolls[i][0] == roll.low && GameStrings.diceRolls[i][1] == roll.high)
				{
					return side == 0 ? GameStrings.openingMovesWhite[i] : GameStrings.openingMovesBlack[i];
				}
			}
		}
		Move best = AiMoveSelector.findForcedMove(board, side);
		String[] tips = GameStrings.helpTexts[board.classifyPosition()];
		return "Best move: " + (best == null ? "none" : best.toNotation()) + "\n\n" + tips[board.rollDie(tips.length)];
	}

	public final synchronized void onFrame(int frameCount)
	{
		if (!queue.isEmpty())
		{
			if (++animFrame >= ANIM_FRAMES || Game.animationOff)
			{
				playStep();
			}
			return;
		}
		if (delay > 0)
		{
			delay--;
			return;
		}
		if (phase == PHASE_AI)
		{
			setMatchParams();
			if (mayDouble(1) && AiMoveSelector.shouldStop(board, 1, Game.difficulty))
			{
				offerDouble();
				return;
			}
			roll();
			phase = PHASE_AI_MOVE;
		}
		if (phase == PHASE_AI_MOVE)
		{
			setMatchParams();
			openingTurn = false;
			Move m = AiMoveSelector.findMove(board, 1);
			if (m == null || m.count == 0)
			{
				status = name(1) + " can't move " + board.getDie(0) + "-" + board.getDie(1);
				delay = 25;
				endTurn();
			}
			else
			{
				status = name(1) + ": " + m.toNotation();
				enqueue(m, true);
			}
		}
	}

	public final synchronized void onAction(int keyCode, int action, int keyType)
	{
		if (phase == PHASE_QUESTION)
		{
			if (keyType == 1 || keyType == 2)
			{
				answer(keyType == 1);
			}
			return;
		}
		if (actions != null)
		{
			if (action == Canvas.UP)
			{
				actionIndex = (actionIndex + actions.size() - 1) % actions.size();
			}
			else if (action == Canvas.DOWN)
			{
				actionIndex = (actionIndex + 1) % actions.size();
			}
			else if (keyType == 1 || keyType == 3 || action == Canvas.FIRE)
			{
				doAction(((LabelIndex) actions.elementAt(actionIndex)).index);
			}
			else if (keyType == 2)
			{
				actions = null;
			}
			return;
		}
		if (dialogLines != null && phase != PHASE_OVER)
		{
			if (action == Canvas.UP && dialogScroll > 0)
			{
				dialogScroll--;
			}
			else if (action == Canvas.DOWN && dialogScroll + DIALOG_LINES < dialogLines.length)
			{
				dialogScroll++;
			}
			else if (keyType == 2)
			{
				dialogLines = null;
			}
			return;
		}
		if (keyType == 2)
		{
			drainQueue();
			game.showOptions();
			return;
		}
		if (!queue.isEmpty())
		{
			return;
		}
		if (keyType == 1)
		{
			if (phase == PHASE_OVER)
			{
				if (gameInProgress)
				{
					startGame();
				}
				return;
			}
			Vector v = actionList();
			if (v.size() > 0)
			{
				actions = v;
				actionIndex = 0;
			}
			return;
		}
		if (phase == PHASE_ROLL && (keyType == 3 || action == Canvas.FIRE))
		{
			roll();
			beginMoves();
		}
		else if (phase == PHASE_FROM || phase == PHASE_TO)
		{
			if (action == Canvas.LEFT || action == Canvas.UP)
			{
				cursor = (cursor + cursorItems.length - 1) % cursorItems.length;
			}
			else if (action == Canvas.RIGHT || action == Canvas.DOWN)
			{
				cursor = (cursor + 1) % cursorItems.length;
			}
			else if (keyType == 3 || action == Canvas.FIRE)
			{
				select();
			}
		}
	}

	/**
	 * The canvas's own state, in the order loadState reads it.
	 */
	public final synchronized byte[] toBytes()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeBoolean(gameInProgress);
			dos.writeBoolean(matchGame);
			dos.writeInt(scores[0]);
			dos.writeInt(scores[1]);
			dos.writeInt(cube);
			dos.writeInt(cubeOwner);
			dos.writeInt(phase == PHASE_TO ? PHASE_FROM : phase);
			dos.writeInt(side);
			dos.writeBoolean(openingTurn);
			return bos.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public final synchronized void loadState(byte[] bytes)
	{
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			gameInProgress = dis.readBoolean();
			matchGame = dis.readBoolean();
			scores[0] = dis.readInt();
			scores[1] = dis.readInt();
			cube = dis.readInt();
			cubeOwner = dis.readInt();
			phase = dis.readInt();
			side = dis.readInt();
			openingTurn = dis.readBoolean();
			if (phase == PHASE_FROM)
			{
				pickSources();
			}
			else if (phase == PHASE_QUESTION)
			{
				showDialog(questionText());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---- drawing ----

	private static int columnX(int column)
	{
		return column < 6 ? TRAY_W + column * POINT_W : TRAY_W + 6 * POINT_W + BAR_W + (column - 6) * POINT_W;
	}

	private int boardHeight()
	{
		return screenHeight - BOARD_Y - Game.fontBangalore.lineHeight - Game.fontBwMini.lineHeight - 3;
	}

	private int pointHeight()
	{
		return (boardHeight() - 30) / 2;
	}

	/** The board's unchanging parts: frame, points as triangles, the bar and the off trays. */
	private void drawBoard(Graphics g, int w)
	{
		int bh = boardHeight();
		int ph = pointHeight();
		g.setColor(0x1E4A14);
		g.fillRect(0, 0, w, screenHeight);
		g.setColor(0x8B5A2B);
		g.fillRect(0, BOARD_Y, w, bh);
		g.setColor(0xD2B48C);
		g.fillRect(TRAY_W, BOARD_Y + 1, 6 * POINT_W, bh - 2);
		g.fillRect(columnX(6), BOARD_Y + 1, 6 * POINT_W, bh - 2);
		for (int c = 0; c < 12; c++)
		{
			int x = columnX(c);
			g.setColor(c % 2 == 0 ? 0xA0522D : 0x556B2F);
			g.fillTriangle(x, BOARD_Y + 1, x + POINT_W, BOARD_Y + 1, x + POINT_W / 2, BOARD_Y + ph);
			g.setColor(c % 2 == 1 ? 0xA0522D : 0x556B2F);
			g.fillTriangle(x, BOARD_Y + bh - 1, x + POINT_W, BOARD_Y + bh - 1, x + POINT_W / 2, BOARD_Y + bh - ph);
		}
		g.setColor(0x5C3A1A);
		g.fillRect(columnX(6) - BAR_W, BOARD_Y, BAR_W, bh);
		g.fillRect(w - TRAY_W, BOARD_Y, TRAY_W, bh);
	}

	/**
	 * The centre of the stack slot n at a location: points by index (top row 11..0 from the left,
	 * bottom row 12..23), the bars, and the off trays (black's at the top right, white's at the
	 * bottom right).
	 */
	private int[] slot(int location, int n)
	{
		int d = POINT_W - 1;
		int bh = boardHeight();
		int x;
		int y;
		boolean top;
		if (location == 100 || location == -100)
		{
			x = columnX(6) - BAR_W / 2;
			top = location == 100;
			y = top ? BOARD_Y + bh / 2 - 15 - d / 2 - n * d : BOARD_Y + bh / 2 + 15 + d / 2 + n * d;
			return new int[] { x, y };
		}
		if (location == 98 || location == 99)
		{
			x = screenWidth - TRAY_W / 2;
			top = location == 99;
		}
		else
		{
			top = location < 12;
			x = columnX(top ? 11 - location : location - 12) + POINT_W / 2;
		}
		y = top ? BOARD_Y + 1 + d / 2 + n * d : BOARD_Y + bh - 1 - d / 2 - n * d;
		return new int[] { x, y };
	}

	private void drawChecker(Graphics g, int[] at, boolean white)
	{
		int d = POINT_W - 1;
		g.setColor(white ? 0xF5F5F5 : 0x202020);
		g.fillArc(at[0] - d / 2, at[1] - d / 2, d, d, 0, 360);
		g.setColor(white ? 0x000000 : 0x909090);
		g.drawArc(at[0] - d / 2, at[1] - d / 2, d - 1, d - 1, 0, 360);
	}

	private void drawNumber(Graphics g, int[] at, int n, int color)
	{
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(f);
		g.setColor(color);
		g.drawString(Integer.toString(n), at[0], at[1] - f.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawStack(Graphics g, int location, int count, boolean white)
	{
		if (!queue.isEmpty() && ((MoveRecord) queue.elementAt(0)).fromPoint == location)
		{
			count--;
		}
		int shown = Math.min(count, 5);
		for (int i = 0; i < shown; i++)
		{
			drawChecker(g, slot(location, i), white);
		}
		if (count > 5)
		{
			drawNumber(g, slot(location, 4), count, white ? 0x000000 : 0xFFFFFF);
		}
	}

	private void drawDie(Graphics g, int x, int y, int value, boolean used)
	{
		g.setColor(used ? 0x999999 : 0xFFFFFF);
		g.fillRoundRect(x, y, 13, 13, 4, 4);
		g.setColor(0x000000);
		g.drawRoundRect(x, y, 12, 12, 4, 4);
		// pips on a 3 x 3 grid: bit k of the mask is cell k, row by row
		int[] masks = { 0x010, 0x044, 0x054, 0x145, 0x155, 0x16D };
		for (int k = 0; k < 9; k++)
		{
			if ((masks[value - 1] & (1 << k)) != 0)
			{
				g.fillRect(x + 2 + (k % 3) * 3, y + 2 + (k / 3) * 3, 2, 2);
			}
		}
	}

	public final synchronized void drawFrame(Graphics g, int w, int h)
	{
		if (boardImage != null)
		{
			g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			drawBoard(g, w);
		}
		int bh = boardHeight();
		int mid = BOARD_Y + bh / 2;

		for (int p = 0; p < 24; p++)
		{
			int n = board.getPoint(p);
			if (n != 0)
			{
				drawStack(g, p, Math.abs(n), n > 0);
			}
		}
		drawStack(g, 100, board.getPoint(100), true);
		drawStack(g, -100, board.getPoint(-100), false);
		for (int t = 98; t <= 99; t++)
		{
			int n = board.getPoint(t);
			int[] at = slot(t, 0);
			g.setColor(t == 98 ? 0xF5F5F5 : 0x202020);
			for (int i = 0; i < n; i++)
			{
				g.fillRect(at[0] - 5, t == 98 ? at[1] + 4 - i * 4 : at[1] - 4 + i * 4, 10, 3);
			}
			if (n > 0)
			{
				drawNumber(g, slot(t, 7), n, 0xFFFF00);
			}
		}

		// the travelling checker
		if (!queue.isEmpty() && !Game.animationOff)
		{
			MoveRecord step = (MoveRecord) queue.elementAt(0);
			int[] a = slot(step.fromPoint, 0);
			int[] b = slot(step.toPoint, 0);
			int[] at = { a[0] + (b[0] - a[0]) * animFrame / ANIM_FRAMES, a[1] + (b[1] - a[1]) * animFrame / ANIM_FRAMES };
			drawChecker(g, at, side == 0);
		}

		// dice: white's on the right half, black's on the left, both on the opening roll; before a
		// roll, the other side's last roll
		int roller = phase == PHASE_ROLL || phase == PHASE_AI ? 1 - side : side;
		int diceX = roller == 0 ? columnX(6) + 4 : TRAY_W + 4;
		for (int i = 0; i < 4; i++)
		{
			int v = board.getDie(i);
			if (v >= 1 && v <= 6)
			{
				int x = openingTurn && phase != PHASE_ROLL ? (i == 0 ? columnX(6) + 4 : TRAY_W + 4) : diceX + i * 15;
				drawDie(g, x, mid - 7, v, board.isDiceUsed(i));
			}
		}

		// cube: in the middle of the left tray, or at its owner's side
		int cy = cubeOwner == -1 ? mid - 7 : (cubeOwner == 0 ? BOARD_Y + bh - 15 : BOARD_Y + 2);
		g.setColor(0xFFFFFF);
		g.fillRect(1, cy, 13, 13);
		g.setColor(0x000000);
		g.drawRect(1, cy, 12, 12);
		drawNumber(g, new int[] { 7, cy + 7 }, cube, 0x000000);

		// cursor and the marks on its targets
		if ((phase == PHASE_FROM || phase == PHASE_TO) && cursorItems.length > 0 && queue.isEmpty())
		{
			g.setColor(0x00FFFF);
			for (int i = 0; i < cursorItems.length; i++)
			{
				if (phase == PHASE_TO && cursorItems[i] != picked)
				{
					int[] at = slot(cursorItems[i], 0);
					g.fillRect(at[0] - 2, at[1] - 2, 5, 5);
				}
			}
			if (picked != -1)
			{
				int[] at = slot(picked, 0);
				g.setColor(0xFF0000);
				g.drawRect(at[0] - POINT_W / 2 - 1, at[1] - POINT_W / 2 - 1, POINT_W + 1, POINT_W + 1);
			}
			int[] at = slot(cursorItems[cursor], 0);
			g.setColor(0xFFFF00);
			g.drawRect(at[0] - POINT_W / 2 - 2, at[1] - POINT_W / 2 - 2, POINT_W + 3, POINT_W + 3);
			g.drawRect(at[0] - POINT_W / 2 - 1, at[1] - POINT_W / 2 - 1, POINT_W + 1, POINT_W + 1);
		}

		// pip counts, match score and the status line
		BitmapFont f = Game.fontBwMini;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, BOARD_Y - 1);
		g.fillRect(0, BOARD_Y + bh + 1, w, f.lineHeight + 1);
		f.drawString(g, "Pips W" + board.whitePips + " B" + board.blackPips, 1, 0);
		if (matchGame)
		{
			String s = "Score " + scores[0] + "-" + scores[1] + " of " + Game.matchLength;
			f.drawString(g, s, w - 1 - f.stringWidth(s), 0);
		}
		f.drawString(g, status, 1, BOARD_Y + bh + 1);

		// dialogs and the soft key labels
		if (actions != null)
		{
			int lh = Game.fontBwMini.lineHeight + 4;
			int bx = (w - 100) / 2;
			int by = (h - actions.size() * lh - 16) / 2;
			UiUtils.drawFrame(g, bx, by, 100, actions.size() * lh + 16, Graphics.TOP | Graphics.LEFT, null);
			for (int i = 0; i < actions.size(); i++)
			{
				String s = ((LabelIndex) actions.elementAt(i)).label;
				int y = by + 8 + i * lh;
				if (i == actionIndex)
				{
					g.setColor(0xFFD700);
					g.fillRect(bx + 4, y - 1, 92, lh - 2);
				}
				Game.fontBwMini.drawString(g, s, (w - Game.fontBwMini.stringWidth(s)) / 2, y);
			}
			Game.drawTitle(g, GameStrings.selectLabel);
			Game.drawTextRight(g, GameStrings.backLabel);
			return;
		}
		if (dialogLines != null)
		{
			int lh = Game.fontBwMini.lineHeight;
			int rows = Math.min(dialogLines.length, DIALOG_LINES);
			int dh = rows * lh + 16;
			int dy = (h - dh) / 2;
			UiUtils.drawFrame(g, (w - 120) / 2, dy, 120, dh, Graphics.TOP | Graphics.LEFT, null);
			for (int i = 0; i < rows; i++)
			{
				Game.fontBwMini.drawString(g, dialogLines[i + dialogScroll], (w - 104) / 2, dy + 8 + i * lh);
			}
			if (phase == PHASE_QUESTION)
			{
				Game.drawTitle(g, GameStrings.acceptLabel);
				Game.drawTextRight(g, GameStrings.resignLabel);
				return;
			}
			if (phase != PHASE_OVER)
			{
				Game.drawTextRight(g, GameStrings.okLabel);
				return;
			}
		}
		if (phase == PHASE_OVER)
		{
			if (gameInProgress)
			{
				Game.drawTitle(g, GameStrings.nextGameLabel);
			}
		}
		else if (phase == PHASE_ROLL || phase == PHASE_FROM || phase == PHASE_TO)
		{
			Game.drawTitle(g, GameStrings.actionsLabel);
		}
		Game.drawTextRight(g, GameStrings.mainMenuLabel);
	}
}
