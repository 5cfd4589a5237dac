import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The computer's engine as BoardCanvas calls it; board points as GameState numbers them. */
@RunWith(MidletRunner.class)
public class AiMoveSelectorTest {
    @Before
    public void setUp() {
        if (Play.current() instanceof BoardCanvas) {
            Play.game().showOptions(); // a shown board would move for the computer meanwhile
        }
        Play.waitForScreen(BackgammonMenu.class); // settled: no screen change unloads the nets now
        AiMoveSelector.reset();
        Game.difficulty = 2;
    }

    /** A position (point, count pairs; white positive) with the given bars and roll for side. */
    private static GameState roll(int side, int a, int b, int whiteBar, int blackBar, int... pc) {
        GameState s = new GameState();
        s.reset();
        java.util.Arrays.fill(s.points, (byte) 0);
        for (int i = 0; i < pc.length; i += 2) {
            s.points[pc[i]] = (byte) pc[i + 1];
        }
        s.whiteBar = (byte) whiteBar;
        s.blackBar = (byte) blackBar;
        do {
            s.startTurn(side);
        } while (!(s.dice[0] == a && s.dice[1] == b));
        return s;
    }

    /** Plays m as the board's keys would: each step legal now, and the whole roll used. */
    private static void play(GameState s, Move m) {
        for (int i = 0; m != null && i < m.count; i++) {
            int from = m.froms[i], to = m.tos[i];
            boolean legal = to >= 98 ? s.canPlayFrom(from) : s.getLegalTargets(from)[to];
            assertTrue(m.toNotation() + " step " + i, legal && s.move(from, to));
        }
        assertEquals("dice played by " + (m == null ? null : m.toNotation()), s.maxDiceUsable, s.moveCount);
    }

    // black 5-2 with lone checkers on 14 and 11: 14/9* 11/9 hits white's blot and leaves no blot
    private static GameState hitPosition() {
        return roll(1, 5, 2, 0, 0, 9, 1, 18, 7, 20, 7, 14, -1, 11, -1, 5, -6, 3, -7);
    }

    @Test
    public void hardHitsBlotMakingPoint() {
        GameState s = hitPosition();
        play(s, AiMoveSelector.findMove(s, 1));
        assertEquals(-2, s.points[9]);
        assertEquals(1, s.whiteBar);
    }

    @Test
    public void hardRaceBearsOffMost() {
        GameState s = roll(1, 6, 5, 0, 0, 20, 8, 22, 7, 5, -2, 4, -2, 2, -5, 1, -6);
        play(s, AiMoveSelector.findMove(s, 1));
        assertEquals(2, s.blackOff);
    }

    @Test
    public void easyAndMediumPlayOnlyLegalLines() {
        for (int mode = 0; mode < 2; mode++) {
            Game.difficulty = mode;
            GameState s = new GameState();
            s.reset();
            for (int t = 0; t < 300 && s.getWinner() == -1; t++) {
                s.startTurn(t % 2);
                play(s, t % 2 == 1 ? AiMoveSelector.findMove(s, 1) : AiMoveSelector.findForcedMove(s, 0));
            }
            assertTrue("game finished in mode " + mode, s.getWinner() != -1);
        }
    }

    @Test
    public void barCheckersEnterFirstAndNoneAreMadeUp() {
        // black 6-3 on the bar: 18 is closed, so it enters on 21 (bar/22) first
        GameState s = roll(1, 6, 3, 0, 1, 0, 2, 18, 6, 20, 7, 12, -4, 5, -5, 3, -5);
        Move m = AiMoveSelector.findMove(s, 1);
        assertEquals(-100, m.froms[0]);
        play(s, m);
        // the same with nothing on the bar: no entry may appear
        s = roll(1, 6, 3, 0, 0, 0, 2, 18, 6, 20, 7, 12, -5, 5, -5, 3, -5);
        m = AiMoveSelector.findMove(s, 1);
        for (int i = 0; i < m.count; i++) {
            assertTrue(m.toNotation(), m.froms[i] != -100);
        }
        play(s, m);
        // white's bar for a hint: 6-3, 5 is closed, so it enters on 2 (bar/3) first
        s = roll(0, 6, 3, 1, 0, 0, 1, 18, 6, 20, 7, 12, -5, 5, -5, 3, -5);
        m = AiMoveSelector.findForcedMove(s, 0);
        assertEquals(100, m.froms[0]);
        play(s, m);
    }

    @Test
    public void doublesPlayFourTimes() {
        GameState s = roll(1, 3, 3, 0, 0, 0, 2, 11, 5, 16, 3, 18, 5, 23, -2, 12, -5, 7, -3, 5, -5);
        Move m = AiMoveSelector.findMove(s, 1);
        assertEquals(4, m.count);
        play(s, m);
    }

    @Test
    public void closedBoardGivesNoMoveInEveryMode() {
        for (int mode = 0; mode < 3; mode++) {
            Game.difficulty = mode;
            GameState s = roll(1, 1 + mode, 4, 0, 1, 18, 2, 19, 2, 20, 2, 21, 2, 22, 2, 23, 2, 10, 3, 5, -7, 3, -7);
            Move m = AiMoveSelector.findMove(s, 1);
            assertTrue("mode " + mode, m == null || m.count == 0);
        }
    }

    @Test
    public void resetPartialUnloadsNetsAndResetReloadsThem() {
        AiMoveSelector.resetPartial();
        GameState s = hitPosition();
        assertNull(AiMoveSelector.findMove(s, 1));
        assertFalse(AiMoveSelector.busy);
        AiMoveSelector.reset();
        play(s, AiMoveSelector.findMove(s, 1));
        assertEquals(-2, s.points[9]);
    }

    @Test
    public void forcedMoveUsesDiceLeftAndMarksHits() {
        // white 5-2 plays 19/21 first; the 5 left is best played 5/10*, leaving fewest blots
        GameState s = roll(0, 5, 2, 0, 0, 5, 3, 12, 2, 19, 1, 23, 9, 10, -1, 2, -7, 1, -7);
        assertTrue(s.move(19, 21));
        Move m = AiMoveSelector.findForcedMove(s, 0);
        assertEquals(1, m.count);
        assertEquals(5, m.froms[0]);
        assertEquals(10, m.tos[0]);
        assertEquals(-1, m.hits[0]);
        assertEquals("6/11*", m.toNotation());
        // a double with two dice left gives two steps, not four
        s = roll(0, 2, 2, 0, 0, 0, 2, 11, 5, 16, 3, 18, 5, 23, -2, 12, -5, 7, -3, 5, -5);
        assertTrue(s.move(16, 18) && s.move(16, 18));
        m = AiMoveSelector.findForcedMove(s, 0);
        assertEquals("steps for two dice left: " + m.toNotation(), 2, m.count);
        play(s, m);
    }

    /** Win, win gammon, win backgammon, lose gammon, lose backgammon in 22-bit fixed point. */
    private static long[] odds(double... p) {
        long[] r = new long[5];
        for (int i = 0; i < 5; i++) {
            r[i] = (long) (p[i] * 4194304);
        }
        return r;
    }

    @Test
    public void matchEquityOfTheOtherSideIsTheNegation() {
        // 5-away against 1-away blends weights; 3-away against 4-away blends table lookups
        int[][] away = { { 5, 1 }, { 3, 4 } };
        for (int i = 0; i < away.length; i++) {
            ProbabilityCurve mine = new ProbabilityCurve(), theirs = new ProbabilityCurve();
            mine.setParams((byte) away[i][0], (byte) away[i][1], (byte) 1, false, false);
            theirs.setParams((byte) away[i][1], (byte) away[i][0], (byte) 1, false, false);
            assertEquals(-mine.evaluate(odds(.9, .3, .05, .02, .01), true),
                    theirs.evaluate(odds(.1, .02, .01, .3, .05), true), 64);
        }
    }

    @Test
    public void netsWinChanceGrowsWithTheLeadPastTheirTable() {
        OddsTable net = new OddsTable("/nets/race");
        net.load();
        long[] in = new long[196];
        in[193] = 4L << 22; // eight of the opponent's checkers on the bar
        long win = net.computeOdds(in)[0];
        in[193] = 16L << 22; // beyond any board: the hidden sum is past the lookup table
        assertTrue(net.computeOdds(in)[0] >= win);
    }
}
