/*
 * Checks how the board follows the static Game settings. Each test gets a canvas from
 * Board.canvas(), which sets those settings to fixed values, then changes one and drives keys or
 * frames. Sound is observed through the emulator's log messages, which a temporary appender
 * collects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/** Game Mode (2 Player), Auto Bear-Off, Auto Double, Animation and Sound on the board. */
@RunWith(MidletRunner.class)
public class BoardSettingsTest {
    /** Both sides all home with no contact, white to roll. */
    static BoardCanvas bearOff() {
        BoardCanvas c = Board.canvas();
        GameState s = Board.empty(c);
        // Three checkers on each of five points put all 15 of each side at home, white on 19 to 23
        // and black on 0 to 4, with no contact.
        for (int p = 0; p < 5; p++) {
            s.points[19 + p] = 3;
            s.points[p] = -3;
        }
        c.startTurn(0);
        return c;
    }

    @Test
    public void twoPlayersPlayBothSidesFromTheKeysAndNothingGoesIntoTheScores() {
        BoardCanvas c = Board.canvas();
        // The mode is set after the canvas exists and is still obeyed: black gets PHASE_ROLL
        // instead of the computer. Running frames toward the unreachable phase -1 uses all 500
        // without changing that.
        Game.gameMode = 0;
        GameStats stats = Play.game().stats;
        int games = stats.totalWins[2] + stats.totalLosses[2];
        Board.roll(c, 0, 6, 5);
        Board.move(c, 0, 6);
        Board.move(c, 6, 11);
        assertEquals(BoardCanvas.PHASE_ROLL, c.phase);
        assertEquals(1, c.side);
        Board.frames(c, -1);
        assertEquals(BoardCanvas.PHASE_ROLL, c.phase);
        CubeMatchTest.action(c, "Double");
        assertEquals(BoardCanvas.PHASE_QUESTION, c.phase);
        Play.press(c, Play.LEFT_SOFT);
        assertEquals(0, c.cubeOwner);
        // White takes black's double and owns the cube at 2. FIRE then rolls for black, who
        // resigns, giving white the cube's 2 while the statistics stay unchanged.
        Play.press(c, Play.FIRE);
        assertEquals(1, c.board.turn);
        CubeMatchTest.action(c, "Resign");
        assertEquals(2, c.scores[0]);
        assertEquals(games, stats.totalWins[2] + stats.totalLosses[2]);
    }

    @Test
    public void autoBearOffPlaysTheRollOnceAllAreHomeWithNoContact() {
        BoardCanvas c = bearOff();
        Play.press(c, Play.FIRE);
        assertEquals(BoardCanvas.PHASE_FROM, c.phase);
        assertEquals(0, c.board.whiteOff);

        Game.autoBearOff = true;
        c = bearOff();
        // bearOff builds its canvas with Board.canvas, which turns Auto Bear-Off off, so it is set
        // again here.
        Game.autoBearOff = true;
        Play.press(c, Play.FIRE);
        assertTrue(c.board.whiteOff > 0);
        assertEquals(BoardCanvas.PHASE_AI, c.phase);
    }

    @Test
    public void autoDoubleDoublesTheCubeOnAnOpeningTieInASingleGameOnly() {
        BoardCanvas c = Board.canvas();
        Game.autoDouble = true;
        for (int i = 0; i < 40; i++) {
            c.newGame(true);
            // Match games never double on a tie, so 40 openings keep the cube at 1.
            assertEquals(1, c.cube);
        }
        int most = 1;
        for (int i = 0; i < 100; i++) {
            c.newGame(false);
            most = Math.max(most, c.cube);
            // Across 100 single games some opening tie is expected to raise the cube, and every
            // value must be a power of two: for 4, 4 & 3 is 0.
            assertTrue((c.cube & (c.cube - 1)) == 0);
        }
        assertTrue(most > 1);
    }

    @Test
    public void withAnimationEachMoveTravelsOverFramesOneAtATime() {
        BoardCanvas c = Board.canvas();
        Game.animationOff = false;
        Board.roll(c, 0, 6, 5);
        Board.move(c, 0, 6);
        assertEquals(2, c.board.points[0]);
        // With animation on, the step is not on the board until frames carry it through to
        // PHASE_FROM.
        Board.frames(c, BoardCanvas.PHASE_FROM);
        assertEquals(1, c.board.points[0]);
        Board.move(c, 6, 11);
        Board.frames(c, BoardCanvas.PHASE_AI);
        Board.frames(c, BoardCanvas.PHASE_NONE);
        int blackPips = c.board.blackPips;
        // The computer's first step takes six frames: five leave the pip count as it was, and the
        // sixth lowers it while still in PHASE_NONE.
        for (int i = 0; i < 5; i++) {
            c.onFrame(i);
        }
        assertEquals(blackPips, c.board.blackPips);
        c.onFrame(5);
        assertTrue(c.board.blackPips < blackPips);
        assertEquals(BoardCanvas.PHASE_NONE, c.phase);
        Board.frames(c, BoardCanvas.PHASE_ROLL);
        assertTrue(c.board.blackPips < blackPips);
    }

    @Test
    public void withSoundOnRollingAsksForTheRollSound() {
        final Vector said = new Vector();
        LoggerAppender log = new LoggerAppender() {
            public void append(LoggingEvent event) {
                said.addElement(event.getMessage());
            }
        };
        Logger.addAppender(log);
        try {
            BoardCanvas c = Board.canvas();
            Game.soundEnabled = false;
            said.removeAllElements();
            c.startTurn(0);
            Play.press(c, Play.FIRE);
            assertFalse(said.toString(), said.toString().contains("roll.mp3"));
            Game.soundEnabled = true;
            c.startTurn(0);
            Play.press(c, Play.FIRE);
            assertTrue(said.toString(), said.toString().contains("Playing /sounds/roll.mp3"));
        } finally {
            // Removing the appender in finally stops later tests from filling this vector.
            Logger.removeAppender(log);
        }
    }
}
