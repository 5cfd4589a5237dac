import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardStateTest {

    /** Builds a board from (slot, count) pairs with the given side to move. */
    private static BoardState board(int turn, int... slotCounts) {
        byte[] p = new byte[26];
        for (int i = 0; i < slotCounts.length; i += 2) {
            p[slotCounts[i]] = (byte) slotCounts[i + 1];
        }
        BoardState b = new BoardState(p);
        b.turn = (byte) turn;
        return b;
    }

    private static MoveList moves(BoardState b, int d1, int d2) {
        return b.getMoves(new byte[]{(byte) d1, (byte) d2});
    }

    private static String lines(MoveList list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            MoveBuffer mv = (MoveBuffer) list.elementAt(i);
            for (int j = 0; j < mv.getCount() * 2; j += 2) {
                sb.append(j == 0 ? "" : " ").append(mv.pairs[j]).append('/').append(mv.pairs[j + 1]);
            }
            sb.append(';');
        }
        return sb.toString();
    }

    /**
     * A line may list the entry second ("13/7 25/22": the search plays the larger die first);
     * the callers reorder it with Move.sortBarFirst, so each line must enter, in any order.
     */
    @Test
    public void checkerOnBarMustEnter() {
        assertAllEnterFrom(25, moves(board(1, 25, 1, 13, 2, 3, -2), 6, 3));
        assertAllEnterFrom(0, moves(board(-1, 0, -1, 12, -2, 22, 2), 6, 3));
    }

    private static void assertAllEnterFrom(int bar, MoveList list) {
        assertFalse(list.isEmpty());
        for (int i = 0; i < list.size(); i++) {
            MoveBuffer mv = (MoveBuffer) list.elementAt(i);
            boolean enters = false;
            for (int j = 0; j < mv.getCount(); j++) {
                enters |= mv.pairs[2 * j] == bar;
            }
            assertTrue(lines(list), enters);
        }
    }

    @Test
    public void onlyOneDiePlayableMeansTheLargerIfPossible() {
        // 20-11 is closed, so no checker plays both dice
        assertEquals("20/14;", lines(moves(board(1, 20, 1, 9, -2), 5, 6)));
        // with the 6 closed as well, the 5 is the only play
        assertEquals("20/15;", lines(moves(board(1, 20, 1, 9, -2, 14, -2), 5, 6)));
        // from the bar: the 6 can't enter and the 3 can't go on
        assertEquals("25/22;", lines(moves(board(1, 25, 1, 19, -2, 16, -2), 6, 3)));
    }

    @Test
    public void checkerBroughtHomeBlocksBearingOffBehindIt() {
        // black brings 15 in to 19 with the 4; the 5 can't then bear off from 22 behind it
        String all = lines(moves(board(-1, 15, -1, 22, -1), 5, 4));
        assertFalse(all, all.contains("15/19 22/0"));
        assertTrue(all, all.contains("15/19 19/24"));
    }

    @Test
    public void doublesPlayFourSteps() {
        assertEquals("20/17 17/14 14/11 11/8;", lines(moves(board(1, 20, 1), 3, 3)));
    }

    @Test
    public void noLegalMoveGivesNoLine() {
        BoardState b = board(1, 25, 1, 10, 1, 19, -2, 20, -2, 21, -2, 22, -2, 23, -2, 24, -2);
        MoveList list = moves(b, 5, 3);
        assertTrue(lines(list), list.isEmpty());
    }

    @Test
    public void hitSendsCheckerToItsBar() {
        BoardState b = board(1, 13, 1, 10, -1);
        MoveBuffer mv = new MoveBuffer();
        mv.addPair((byte) 13, (byte) 10);
        b.applyMove(mv, true);
        assertEquals(1, b.pointAt(10));
        assertEquals(-1, b.pointAt(0));
        assertEquals(-1, b.turn);

        mv = new MoveBuffer();
        mv.addPair((byte) 0, (byte) 10);   // black enters and hits back
        b.applyMove(mv, true);
        assertEquals(-1, b.pointAt(10));
        assertEquals(0, b.pointAt(0));
        assertEquals(1, b.pointAt(25));
    }
}
