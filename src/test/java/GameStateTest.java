/*
 * Unit tests of the backgammon rules in GameState, run on hand-built positions: empty() clears the
 * board, p() and put() mirror a white-side layout for black so one test body checks both sides,
 * and roll() repeats startTurn until the wanted dice come up. Points run 0 to 23, with white's
 * checkers positive and black's negative. The tests use 100 and -100 for white's and black's bar,
 * and 98 and 99 for white and black bearing off. Each test then plays moves or queries targets,
 * undo, turn end, win type, position class or serialization.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class GameStateTest {

    /**
     * Only the points are zeroed after reset, so bars, borne-off counts and dice stay as reset
     * left them; tests that need checkers there set those fields directly.
     */
    private static GameState empty() {
        GameState s = new GameState();
        s.reset();
        Arrays.fill(s.points, (byte) 0);
        return s;
    }

    /** White's point i as seen by side: black (1) gets the mirror image. */
    private static int p(int side, int i) {
        return side == 0 ? i : 23 - i;
    }

    /** Puts n of side's checkers (negative n: the opponent's) on white's point i, mirrored. */
    private static void put(GameState s, int side, int i, int n) {
        s.points[p(side, i)] = (byte) (side == 0 ? n : -n);
    }

    /**
     * The dice must match in order, so roll(s, 0, 3, 4) keeps calling startTurn until dice[0] is 3
     * and dice[1] is 4; tests rely on this, since diceUsed[0] then refers to the first value. The
     * loop ends only if repeated startTurn calls come up with new dice.
     */
    private static void roll(GameState s, int side, int a, int b) {
        do {
            s.startTurn(side);
        } while (!(s.dice[0] == a && s.dice[1] == b));
    }

    /**
     * Lists the indices that are true, space separated: { false, true, true } gives "1 2", and no
     * targets at all gives the empty string.
     */
    private static String targets(boolean[] t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length; i++) {
            if (t[i]) {
                sb.append(sb.length() > 0 ? " " : "").append(i);
            }
        }
        return sb.toString();
    }

    @Test
    public void legalTargetsGoOwnWayHitBlotsAndSkipMadePoints() {
        GameState s = empty();
        s.points[5] = 1;
        s.points[8] = -1;
        s.points[9] = -2;
        // White is on roll, yet black's checker on 8 is still given targets, so targets follow the
        // checker's owner.
        roll(s, 0, 3, 4);
        assertEquals("8", targets(s.getLegalTargets(5)));    // 9 is made, nothing backwards
        assertEquals("4 5", targets(s.getLegalTargets(8)));  // black goes down, hits white's blot
    }

    @Test
    public void checkerOnBarMustEnterFirst() {
        GameState s = empty();
        s.points[10] = 1;
        s.points[15] = -1;
        s.whiteBar = 1;
        s.blackBar = 1;
        s.points[4] = -2;   // closes white's entry for a 5
        s.points[19] = 2;   // closes black's entry for a 5
        // With 3 and 5, white enters from 100 on index 2 (die 3) and black from -100 on 21 (24
        // minus 3); both 5s land on made points, and no checker on the board may move while its
        // side still has one on the bar.
        roll(s, 0, 3, 5);
        assertEquals("", targets(s.getLegalTargets(10)));
        assertEquals("2", targets(s.getLegalTargets(100)));
        assertEquals("", targets(s.getLegalTargets(15)));
        assertEquals("21", targets(s.getLegalTargets(-100)));
    }

    @Test
    public void bearOffWithLargerDieOnlyFromFarthestChecker() {
        for (int side = 0; side < 2; side++) {
            GameState s = empty();
            put(s, side, 17, 1);
            put(s, side, 20, 1);
            // With 6 and 2, white's 17 lies outside the home board, so 20 cannot bear off; once 17
            // moves with the 2 to 19, the 6 overshoots from both, and only the farthest checker,
            // 19, may use it.
            roll(s, side, 6, 2);
            assertFalse(s.canPlayFrom(p(side, 20)));     // 17 is not home yet
            assertTrue(s.move(p(side, 17), p(side, 19)));
            assertFalse(s.canPlayFrom(p(side, 20)));     // 19 is farther from home
            assertTrue(s.canPlayFrom(p(side, 19)));
            assertTrue(s.move(p(side, 19), side == 0 ? 98 : 99));
            assertTrue(s.diceUsed[0]);                   // the 6
            assertEquals(1, side == 0 ? s.whiteOff : s.blackOff);
        }
    }

    @Test
    public void undoingHitRestoresBlotBarAndDie() {
        for (int side = 0; side < 2; side++) {
            GameState s = empty();
            put(s, side, 5, 1);
            put(s, side, 8, -1);
            roll(s, side, 3, 4);
            // The pip total is taken before the hit, so the test can check that undoing restores
            // what the hit changed.
            int pips = s.whitePips + s.blackPips;
            int from = p(side, 5);
            int to = p(side, 8);
            assertTrue(s.move(from, to));
            assertEquals(1, side == 0 ? s.blackBar : s.whiteBar);
            assertTrue(s.diceUsed[0]);
            // getHistoryEntry on the landing point gives the origin of the move that reached it,
            // and -1 once that move is undone.
            assertEquals(from, s.getHistoryEntry(to));

            // undoMove takes the points in reverse order: from the landing point back to the
            // origin.
            s.undoMove(to, from);
            assertEquals(side == 0 ? -1 : 1, s.points[to]);
            assertEquals(side == 0 ? 1 : -1, s.points[from]);
            assertEquals(0, s.whiteBar + s.blackBar);
            assertFalse(s.diceUsed[0]);
            assertEquals(0, s.moveCount);
            assertEquals(-1, s.getHistoryEntry(to));
            assertEquals(pips, s.whitePips + s.blackPips);
        }
    }

    @Test
    public void turnIsOverWhenNoMoreDiceCanBePlayed() {
        GameState s = empty();
        s.points[5] = 1;
        // Both dice play freely here, 5 to 8 to 12, so the turn ends only after the second move.
        roll(s, 0, 3, 4);
        assertFalse(s.isTurnOver());
        s.move(5, 8);
        assertFalse(s.isTurnOver());
        s.move(8, 12);
        assertTrue(s.isTurnOver());

        s = empty();
        s.points[5] = 1;
        s.points[12] = -2;   // 5+3+4 is closed: only one die can be played
        roll(s, 0, 3, 4);
        assertFalse(s.isTurnOver());
        // Either order ends on the closed 12 (5+4 then 3, or 5+3 then 4), so after one die the
        // other has no legal move.
        s.move(5, 9);
        assertTrue(s.isTurnOver());

        // Black holds all six of white's entry points, 0 to 5, and white has a checker on the bar,
        // so the turn is over straight after startTurn.
        s = empty();
        for (int i = 0; i < 6; i++) {
            s.points[i] = -2;
        }
        s.whiteBar = 1;
        s.startTurn(0);
        assertTrue(s.isTurnOver());
    }

    @Test
    public void winTypesForEachSide() {
        for (int side = 0; side < 2; side++) {
            GameState s = empty();
            if (side == 0) {
                s.whiteOff = 15;
            } else {
                s.blackOff = 15;
            }
            assertEquals(side, s.getWinner());
            // The loser's checkers are placed in the winner's frame: 14 on point 10 and one on
            // point 20; removing that checker and then bearing one off should step the win type
            // from 2 to 1 to 0.
            put(s, side, 10, -14);
            put(s, side, 20, -1);
            assertEquals(2, s.getWinType());             // a checker in the winner's home
            put(s, side, 20, 0);
            assertEquals(1, s.getWinType());             // none off
            if (side == 0) {
                s.blackOff = 1;
            } else {
                s.whiteOff = 1;
            }
            assertEquals(0, s.getWinType());
        }
        assertEquals(-1, empty().getWinner());
    }

    @Test
    public void opponentPointInHomeBoardIsCategoryOneForEachSide() {
        // Each side gets 15 checkers on 20, 22 and 23, while the opponent holds 21 inside that
        // home board with 13 more on 5; the position is classified after continueTurn(side).
        for (int side = 0; side < 2; side++) {
            GameState s = empty();
            put(s, side, 20, 5);
            put(s, side, 22, 5);
            put(s, side, 23, 5);
            put(s, side, 21, -2);
            put(s, side, 5, -13);
            s.continueTurn(side);
            assertEquals("side " + side, 1, s.classifyPosition());
        }
    }

    @Test
    public void serializeRoundTrip() {
        GameState s = empty();
        s.points[10] = 3;
        s.points[15] = -4;
        s.whiteBar = 3;
        s.blackBar = 2;
        s.whiteOff = 3;
        s.blackOff = 4;
        // Black enters from the bar (-100) with the 5 onto 19, so the copy must show blackBar 1,
        // one move made and a history entry of -100 at 19, alongside the values set above.
        roll(s, 1, 5, 2);
        assertTrue(s.move(-100, 19));

        GameState c = new GameState(s.serialize());
        assertArrayEquals(s.points, c.points);
        assertEquals(3, c.whiteBar);
        assertEquals(1, c.blackBar);
        assertEquals(3, c.whiteOff);
        assertEquals(4, c.blackOff);
        assertArrayEquals(s.dice, c.dice);
        assertTrue(Arrays.equals(s.diceUsed, c.diceUsed));
        assertEquals(1, c.turn);
        assertEquals(1, c.moveCount);
        assertEquals(-100, c.getHistoryEntry(19));
    }
}
