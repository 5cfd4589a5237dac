/*
 * Drives the Hint action on a live BoardCanvas and checks the dialog text it shows. Before a roll
 * it expects cube advice plus a strategy tip, on the opening roll the stored opening move for the
 * side, and later the best move plus a tip; a long hint must also scroll. hint() closes any open
 * dialog, opens a new hint and joins its lines with all whitespace removed, since the dialog's
 * line breaks are not part of the text being compared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Hint on the board's Actions. */
@RunWith(MidletRunner.class)
public class HintTest {
    static String hint(BoardCanvas c) {
        if (c.dialogLines != null) {
            Play.press(c, Play.RIGHT_SOFT);
        }
        CubeMatchTest.action(c, "Hint");
        String s = "";
        for (int i = 0; i < c.dialogLines.length; i++) {
            s += c.dialogLines[i];
        }
        return s.replaceAll("\\s", "");
    }

    static String plain(String s) {
        return s.replaceAll("\\s", "");
    }

    /** True when the text is the advice followed by one of the tips after the list's first entry. */
    static boolean adviceAndTip(String text, String advice, String[] tips) {
        for (int i = 1; i < tips.length; i++) {
            if (text.equals(plain(advice + tips[i]))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void beforeTheRollTheCubeAdviceAndATipForThePositionsStrategy() {
        BoardCanvas c = Board.canvas();
        c.startTurn(0);
        String text = hint(c);
        assertTrue(text, adviceAndTip(text, GameStrings.cubeAdvice[5], GameStrings.backGameTips));

        // c.board is the canvas's own state, so edits here reach the next startTurn; emptying
        // point 0 and putting two checkers on 22 should make the hint pick running-game advice,
        // and the made points 8 to 10 should then make it pick blocking-game advice.
        GameState s = c.board;
        s.points[0] = 0;
        s.points[22] = 2;
        c.startTurn(0);
        text = hint(c);
        assertTrue(text, adviceAndTip(text, GameStrings.cubeAdvice[4], GameStrings.runningGameTips));

        s.points[8] = s.points[9] = s.points[10] = 2;
        c.startTurn(0);
        text = hint(c);
        assertTrue(text, adviceAndTip(text, GameStrings.cubeAdvice[0], GameStrings.blockingGameTips));
    }

    @Test
    public void onTheFirstRollTheOpeningMoveForEitherSide() {
        BoardCanvas c = Board.canvas();
        Game.gameMode = 0;
        for (int side = 0; side < 2; side++) {
            // newGame is repeated until the opening roll goes to the wanted side; each
            // opening-table entry begins with the lower and the higher die, and index() finds the
            // entry through diceRolls.
            do {
                c.newGame(false);
            } while (c.side != side);
            int low = Math.min(c.board.dice[0], c.board.dice[1]);
            int high = Math.max(c.board.dice[0], c.board.dice[1]);
            String move = (side == 0 ? GameStrings.openingMovesWhite : GameStrings.openingMovesBlack)[index(low, high)];
            assertTrue(move.startsWith(low + "," + high + "\n"));
            assertEquals(plain(move), hint(c));
            Play.press(c, Play.RIGHT_SOFT);
        }
    }

    /**
     * Linear search of diceRolls for the pair in low-high order; returns -1 when the pair is
     * absent.
     */
    static int index(int low, int high) {
        for (int i = 0; i < GameStrings.diceRolls.length; i++) {
            if (GameStrings.diceRolls[i][0] == low && GameStrings.diceRolls[i][1] == high) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void laterTheBestMoveForTheDiceLeftAndATipForThePositionsClass() {
        BoardCanvas c = Board.canvas();
        GameState s = Board.empty(c);
        s.points[20] = 3;
        s.points[21] = 12;
        s.points[5] = -15;
        // After 20 bears off with the 4, the 3 is left, and the only play bears off from index 21,
        // which the hint writes as 22.
        Board.roll(c, 0, 4, 3);
        Board.move(c, 20, 98);
        String text = hint(c);
        assertTrue(text, text.startsWith(plain("Best move: 22/off")));
        boolean tip = false;
        for (int i = 0; i < GameStrings.helpTexts[0].length; i++) {
            tip |= text.equals(plain("Best move: 22/off" + GameStrings.helpTexts[0][i]));
        }
        assertTrue(text, tip);
    }

    @Test
    public void aLongHintScrollsAndTheRightSoftKeyClosesIt() {
        BoardCanvas c = Board.canvas();
        c.startTurn(0);
        hint(c);
        // Hint length varies between calls, so the hint is reopened up to 50 times until one runs
        // past nine lines and can scroll; each hint() call closes the previous dialog first.
        for (int i = 0; i < 50 && c.dialogLines.length <= 9; i++) {
            hint(c);
        }
        assertTrue(c.dialogLines.length > 9);
        Play.press(c, Play.DOWN);
        Play.press(c, Play.DOWN);
        assertEquals(2, c.dialogScroll);
        Play.press(c, Play.UP);
        assertEquals(1, c.dialogScroll);
        Play.press(c, Play.RIGHT_SOFT);
        assertNull(c.dialogLines);
    }
}
