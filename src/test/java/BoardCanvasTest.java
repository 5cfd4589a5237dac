/*
 * Drives the board screen with key presses and frames, then checks its GameState, phase, offered
 * cursor locations, scores and statistics. Menu tests go through the running game's screens and
 * wait with Play.waitForScreen after each change. The other tests use a standalone canvas from
 * Board.canvas(), where Board.roll forces the dice so the offers are known in advance.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The board screen and a single game against the computer. */
@RunWith(MidletRunner.class)
public class BoardCanvasTest {
    @Test
    public void newGameFromTheMenuShowsTheStartingBoard() {
        BackgammonMenu menu = Play.menu();
        Play.game().boardCanvas.refresh();
        // Entry 0 starts a game, and two FIRE presses are needed before the board screen appears.
        menu.menuIndex = 0;
        Play.press(menu, Play.FIRE);
        Play.press(menu, Play.FIRE);
        Play.waitForScreen(BoardCanvas.class);
        BoardCanvas c = Play.game().boardCanvas;
        assertTrue(c.gameInProgress);
        // point 0 (two white checkers) at the top right, point 5 (five black) left of it
        c.refresh();
        // Resetting the position makes the pixel checks independent of the opening roll: 0xF5F5F5
        // is the white checker on point 0 and 0x202020 the black one on point 5.
        c.board.reset();
        assertEquals(0xF5F5F5, Board.pixel(c, 155, 17));
        assertEquals(0x202020, Board.pixel(c, 100, 17));
        Play.press(c, Play.RIGHT_SOFT);
        Play.waitForScreen(BackgammonMenu.class);
    }

    @Test
    public void theOpeningRollGivesTheHigherDieItsSideAndThoseDice() {
        BoardCanvas c = Board.canvas();
        for (int i = 0; i < 20; i++) {
            // With Auto Double off, no opening may tie. dice[0] is white's die and dice[1]
            // black's, the higher side gets the turn, and the cube stays 1.
            c.newGame(false);
            int white = c.board.dice[0];
            int black = c.board.dice[1];
            assertTrue(white != black);
            assertEquals(white > black ? 0 : 1, c.board.turn);
            assertEquals(white > black ? BoardCanvas.PHASE_FROM : BoardCanvas.PHASE_AI_MOVE, c.phase);
            assertEquals(1, c.cube);
        }
    }

    @Test
    public void thePlayerMovesHitsAndTakesBack() {
        BoardCanvas c = Board.canvas();
        GameState s = c.board;
        // A black blot on point 3 and a 3-1 for white; the sources offered are white's starting
        // points 0, 11, 16 and 18.
        s.points[3] = -1;
        Board.roll(c, 0, 3, 1);
        assertArrayEquals(new int[] { 0, 11, 16, 18 }, Board.offered(c));
        Play.press(c, Play.FIRE);
        // From point 0 the targets are 1 and 3, which hits the blot, plus 0, the picked point
        // itself.
        assertArrayEquals(new int[] { 1, 3, 0 }, Board.offered(c));
        Board.choose(c, 3);
        assertEquals(1, s.points[3]);
        assertEquals(1, s.blackBar);
        // Moving the hitting checker back to 0 takes the step back, and the blot returns from
        // black's bar to point 3.
        Board.move(c, 3, 0);
        assertEquals(-1, s.points[3]);
        assertEquals(0, s.blackBar);
        assertEquals(2, s.points[0]);
        Board.move(c, 0, 3);
        // Replaying 0/3 and then 16/17 with the 1 uses both dice, which passes the turn to the
        // computer.
        Board.move(c, 16, 17);
        assertEquals(BoardCanvas.PHASE_AI, c.phase);
    }

    @Test
    public void aCheckerOnTheBarEntersFirst() {
        BoardCanvas c = Board.canvas();
        GameState s = c.board;
        s.points[0] = 1;
        s.whiteBar = 1;
        Board.roll(c, 0, 4, 2);
        // While white has a checker on the bar, 100 is its only source; entering on 3 uses the 4,
        // after which other sources appear.
        assertArrayEquals(new int[] { 100 }, Board.offered(c));
        Board.move(c, 100, 3);
        assertEquals(0, s.whiteBar);
        assertTrue(Board.offered(c).length > 1);
    }

    @Test
    public void bearingOffTakesALargerDieOnlyFromTheHighestPoint() {
        BoardCanvas c = Board.canvas();
        GameState s = Board.empty(c);
        s.points[20] = 2;
        s.points[22] = 13;
        s.points[0] = -15;
        Board.roll(c, 0, 6, 5);
        Play.press(c, Play.FIRE);
        // Point 20 is white's highest occupied point, so either die bears it off (98); from 22 a
        // die larger than 2 may not bear off while 20 is occupied.
        assertArrayEquals(new int[] { 98, 20 }, Board.offered(c));
        Play.press(c, Play.FIRE);
        assertEquals(1, s.whiteOff);
        assertArrayEquals(new int[] { 20, 98 }, Board.offered(c));
    }

    @Test
    public void aRollThatCannotBePlayedPassesTheTurn() {
        BoardCanvas c = Board.canvas();
        GameState s = Board.empty(c);
        for (int p = 0; p < 6; p++) {
            s.points[p] = -2;
        }
        s.points[12] = -3;
        s.points[10] = 14;
        s.whiteBar = 1;
        // Black holds all six of white's entry points (0 to 5), so the checker on the bar cannot
        // enter and the turn goes straight to the computer.
        Board.roll(c, 0, 2, 1);
        assertEquals(BoardCanvas.PHASE_AI, c.phase);
        assertTrue(c.status, c.status.startsWith("You can't move"));
    }

    @Test
    public void theComputerPlaysItsRollAndShowsItInNotation() {
        BoardCanvas c = Board.canvas();
        Board.roll(c, 0, 6, 5);
        Board.move(c, 0, 6);
        Board.move(c, 6, 11);
        int blackPips = c.board.blackPips;
        // The status must list two to four steps as from/to, with * for a hit, and the computer's
        // pip count must fall.
        Board.frames(c, BoardCanvas.PHASE_ROLL);
        assertTrue(c.status, c.status.matches("Computer: \\d+/\\d+\\*?( \\d+/\\d+\\*?){1,3}"));
        assertTrue(c.board.blackPips < blackPips);
    }

    @Test
    public void theWinnerScoresTheCubeTimesTheWinTypeIntoTheScores() {
        BoardCanvas c = Board.canvas();
        GameStats stats = Play.game().stats;
        int wins = stats.totalWins[2];
        int points = stats.pointsWon[2];
        GameState s = Board.empty(c);
        // Black's 15 checkers sit on point 20 in white's home board with none off, so bearing off
        // white's last checker wins a backgammon: 3 points times a cube of 1.
        s.points[23] = 1;
        s.whiteOff = 14;
        s.points[20] = -15;
        Board.roll(c, 0, 2, 1);
        Board.move(c, 23, 98);
        assertFalse(c.gameInProgress);
        assertEquals(wins + 1, stats.totalWins[2]);
        assertEquals(points + 3, stats.pointsWon[2]);
        assertTrue(stats.describeStats(2).indexOf("Total Wins: " + (wins + 1)) >= 0);
    }

    @Test
    public void aGameResumesFromTheMenuAndAfterARestart() {
        Play.menu();
        Game.gameMode = 1;
        Play.game().newGame(0);
        Play.waitForScreen(BoardCanvas.class);
        BoardCanvas c = Play.game().boardCanvas;
        Play.press(c, Play.RIGHT_SOFT);
        BackgammonMenu menu = Play.game().optionsScreen;
        Play.waitForScreen(BackgammonMenu.class);
        // Leaving through RIGHT_SOFT and resuming with menu entry 1 must not change the serialized
        // position.
        byte[] position = Play.game().board.serialize();
        menu.menuIndex = 1;
        Play.press(menu, Play.FIRE);
        Play.waitForScreen(BoardCanvas.class);
        Play.press(c, Play.RIGHT_SOFT);
        Play.waitForScreen(BackgammonMenu.class);
        assertArrayEquals(position, Play.game().board.serialize());

        // After saving and restarting, a new BoardCanvas must restore the points and phase; a pick
        // left half made (PHASE_TO) resumes at choosing a source.
        Play.game().saveAndExit();
        Play.waitForScreen(SplashScreen2.class);
        Play.game().changeState(0);
        Play.waitForScreen(SplashScreen.class);
        assertNotSame(c, Play.game().boardCanvas);
        assertTrue(Play.game().isGameInProgress());
        assertArrayEquals(c.board.points, Play.game().board.points);
        assertEquals(c.phase == BoardCanvas.PHASE_TO ? BoardCanvas.PHASE_FROM : c.phase,
                Play.game().boardCanvas.phase);
    }

    @Test
    public void aConfirmedSettingsChangeEndsTheGameInProgress() {
        Play.menu();
        Play.game().boardCanvas.newGame(false);
        Play.game().refreshBoard();
        assertFalse(Play.game().isGameInProgress());
    }

    @Test
    public void newGameAsksFirstWhileAGameIsInProgress() {
        BackgammonMenu menu = Play.menu();
        BoardCanvas c = Play.game().boardCanvas;
        c.newGame(false);
        c.board.points[1] = 1;
        menu.menuIndex = 0;
        Play.press(menu, Play.FIRE);
        // With a game in progress, the same two presses leave the board alone; LEFT_SOFT and FIRE
        // then confirm, and point 1 emptying shows the new position.
        Play.press(menu, Play.FIRE);
        assertEquals(1, c.board.points[1]);
        Play.press(menu, Play.LEFT_SOFT);
        Play.press(menu, Play.FIRE);
        Play.waitForScreen(BoardCanvas.class);
        Play.waitFor("a new game", new Play.Condition() {
            public boolean holds() {
                return c.board.points[1] == 0;
            }
        });
    }

    @Test
    public void actionsListWhatAppliesNowAndRollDiceRolls() {
        BoardCanvas c = Board.canvas();
        c.startTurn(0);
        Play.press(c, Play.LEFT_SOFT);
        // Before white rolls, the actions are Roll Dice, Double, Resign and Hint, and FIRE on the
        // first entry rolls.
        assertEquals("Roll Dice Double Resign Hint", labels(c));
        Play.press(c, Play.FIRE);
        assertTrue(c.board.dice[0] >= 1 && c.board.dice[0] <= 6);
        // Once the roll leaves white a checker to pick, rolling and doubling drop out of the
        // actions.
        if (c.phase == BoardCanvas.PHASE_FROM) {
            Play.press(c, Play.LEFT_SOFT);
            assertEquals("Resign Hint", labels(c));
        }
    }

    static String labels(BoardCanvas c) {
        String s = "";
        for (int i = 0; i < c.actions.size(); i++) {
            s += (i > 0 ? " " : "") + ((LabelIndex) c.actions.elementAt(i)).label;
        }
        return s;
    }
}
