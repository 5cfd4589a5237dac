/*
 * Exercises the doubling cube, resigning and match scoring on standalone canvases. Helpers set up
 * a last checker to bear off or a pure race, and choose actions from the menu; the tests then
 * check the cube's value and owner, the phase, the scores and the statistics. The last test reads
 * private byte fields of RandomSource's shared ProbabilityCurve by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The doubling cube, resigning and match games on the board, against the computer. */
@RunWith(MidletRunner.class)
public class CubeMatchTest {
    /** White is to bear off its last checker; black has none off and 15 on blackPoint. */
    static void lastChecker(BoardCanvas c, int blackPoint) {
        GameState s = Board.empty(c);
        s.points[23] = 1;
        s.whiteOff = 14;
        s.points[blackPoint] = -15;
        Board.roll(c, 0, 2, 1);
        // Bearing off the last checker with the 2 ends the game; blackPoint sets the win type, a
        // gammon at 10 and a backgammon at 20, as the scores below show.
        Board.move(c, 23, 98);
    }

    /** White's 15 checkers on whitePoint and black's on blackPoint, white to roll. */
    static BoardCanvas race(int whitePoint, int blackPoint, int side) {
        BoardCanvas c = Board.canvas();
        GameState s = Board.empty(c);
        s.points[whitePoint] = 15;
        s.points[blackPoint] = -15;
        c.startTurn(side);
        return c;
    }

    static void action(BoardCanvas c, String label) {
        Play.press(c, Play.LEFT_SOFT);
        // Nothing bounds this loop, so the label must be among the actions.
        while (!((LabelIndex) c.actions.elementAt(c.actionIndex)).label.equals(label)) {
            Play.press(c, Play.DOWN);
        }
        Play.press(c, Play.FIRE);
    }

    @Test
    public void theComputerTakesAnEvenDoubleAndTheCubeGoesToItsSide() {
        // Neighbouring points 12 and 11 make an even race, so the computer takes: the cube is 2 on
        // its side, white is still to roll, and Double is gone.
        BoardCanvas c = race(12, 11, 0);
        action(c, "Double");
        assertEquals(2, c.cube);
        assertEquals(1, c.cubeOwner);
        assertEquals(BoardCanvas.PHASE_ROLL, c.phase);
        Play.press(c, Play.LEFT_SOFT);
        assertEquals("Roll Dice Resign Hint", BoardCanvasTest.labels(c));
    }

    @Test
    public void theComputerRefusesWhenFarBehindAndThePlayerWinsTheCubeBeforeDoubling() {
        // White bears off from 23 while black is far from home, so the computer refuses and white
        // scores the cube of 4 it owned.
        BoardCanvas c = race(23, 20, 0);
        c.cube = 4;
        c.cubeOwner = 0;
        action(c, "Double");
        assertEquals(BoardCanvas.PHASE_OVER, c.phase);
        assertEquals(4, c.scores[0]);
        assertFalse(c.gameInProgress);
    }

    @Test
    public void theCubeStopsAt64() {
        BoardCanvas c = race(12, 11, 0);
        c.cube = 64;
        Play.press(c, Play.LEFT_SOFT);
        // At 64, Double is no longer listed.
        assertEquals("Roll Dice Resign Hint", BoardCanvasTest.labels(c));
    }

    @Test
    public void theComputerDoublesWhenFarAheadAndThePlayerAccepts() {
        BoardCanvas c = race(1, 0, 1);
        // Black is far ahead, so the computer doubles. LEFT_SOFT takes and hands the cube to
        // white, and the computer then plays on and bears off.
        Board.frames(c, BoardCanvas.PHASE_QUESTION);
        Play.press(c, Play.LEFT_SOFT);
        assertEquals(2, c.cube);
        assertEquals(0, c.cubeOwner);
        Board.frames(c, BoardCanvas.PHASE_ROLL);
        assertTrue(c.board.blackOff > 0);
    }

    @Test
    public void resigningTheComputersDoubleGivesItTheCube() {
        BoardCanvas c = race(1, 0, 1);
        c.cube = 2;
        Board.frames(c, BoardCanvas.PHASE_QUESTION);
        // RIGHT_SOFT refuses, so black scores the cube's value before the double, 2.
        Play.press(c, Play.RIGHT_SOFT);
        assertEquals(2, c.scores[1]);
        assertFalse(c.gameInProgress);
    }

    @Test
    public void resignFromActionsGivesTheComputerTheCubesValue() {
        BoardCanvas c = race(12, 11, 0);
        c.cube = 8;
        action(c, "Resign");
        assertEquals(8, c.scores[1]);
        assertFalse(c.gameInProgress);
    }

    @Test
    public void aGammonWithTheCubeAt4Scores8() {
        // A gammon counts 2, times the cube of 4.
        BoardCanvas c = Board.canvas();
        c.cube = 4;
        lastChecker(c, 10);
        assertEquals(8, c.scores[0]);
    }

    @Test
    public void aMatchGoesOnToItsLengthThenCountsTheMatch() {
        BoardCanvas c = Board.canvas();
        Game.matchLength = 5;
        GameStats stats = Play.game().stats;
        int won = stats.matchesWon[2];
        c.newGame(true);
        lastChecker(c, 10);
        assertEquals(2, c.scores[0]);
        assertTrue(c.gameInProgress);
        c.cube = 2;
        // After the game ends, LEFT_SOFT starts the match's next game: the cube is back to 1 with
        // no owner, and white has the starting 167 pips.
        Play.press(c, Play.LEFT_SOFT);
        assertEquals(1, c.cube);
        assertEquals(-1, c.cubeOwner);
        assertEquals(167, c.board.whitePips);
        assertEquals(2, c.scores[0]);
        lastChecker(c, 20);
        // 2 for the gammon plus 3 for the backgammon reaches the length 5, which ends the match
        // and counts it as won.
        assertEquals(5, c.scores[0]);
        assertFalse(c.gameInProgress);
        assertEquals(won + 1, stats.matchesWon[2]);
    }

    @Test
    public void inAMatchTheComputerScoresWithThePointsEachSideNeeds() throws Exception {
        BoardCanvas c = Board.canvas();
        Game.matchLength = 7;
        c.newGame(true);
        c.scores[0] = 3;
        c.scores[1] = 1;
        c.cube = 2;
        c.startTurn(1);
        int pips = c.board.blackPips;
        Board.frames(c, BoardCanvas.PHASE_ROLL);
        assertTrue(c.board.blackPips < pips);
        // With length 7, black needs 6 and white needs 4, and the cube is 2; these are the three
        // values the curve must hold after the computer's move.
        assertEquals(6, order(RandomSource.curve, "orderA"));
        assertEquals(4, order(RandomSource.curve, "orderB"));
        assertEquals(2, order(RandomSource.curve, "step"));
    }

    static int order(ProbabilityCurve curve, String name) throws Exception {
        // get boxes the byte field as a Byte; a field of any other type would fail the cast.
        Field f = ProbabilityCurve.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Byte) f.get(curve)).intValue();
    }
}
