/*
 * Collects candidate moves for one roll and keeps only those that play the most dice. A move must
 * also enter every bar checker before any other checker moves. When only one die is playable,
 * moves with the larger die are preferred whenever one exists. bestScore and largerDieUsed are
 * never reset, so they hold for the list's whole lifetime.
 */
import java.util.Vector;

public final class MoveList extends Vector {
    private boolean largerDieUsed;
    private byte bestScore;

    public MoveList(int capacity) {
        super(capacity);
    }

    public final synchronized void addIfBest(MoveBuffer mv, byte[] dice, BoardState state) {
        // score is the number of steps in mv. Anything below the best count seen so far is
        // dropped, and bestScore starts at 0.
        byte score = mv.getCount();

        if (score < bestScore) {
            return;
        }

        // The side with turn 1 enters from slot 25 and the other from slot 0, matching the board
        // layout AiMoveSelector builds.
        byte barSlot = (byte) (state.turn == 1 ? 25 : 0);

        // checkers on the bar must be entered before any other move
        if (state.pointAt(barSlot) != 0) {
            byte pending = (byte) Math.abs(state.pointAt(barSlot));
            boolean otherCheckerMoved = false;

            // Counts steps whose from-slot, the even index of pairs, is the bar, stopping once all
            // are entered. With two on the bar, a move of one bar entry plus one other checker
            // leaves pending at 1 and is rejected. A single bar entry that moves nothing else is
            // kept.
            for (byte i = 0; i < mv.getCount() && pending != 0; i++) {
                if (mv.pairs[i << 1] == barSlot) {
                    pending--;
                } else {
                    otherCheckerMoved = true;
                }
            }

            if (pending != 0 && otherCheckerMoved) {
                return;
            }
        }

        // A longer move discards every shorter one stored so far.
        if (score > bestScore) {
            removeAllElements();
            bestScore = score;
        }

        // when only one die can be played, prefer moves using the larger die
        if (score == 1 && dice[0] != dice[1]) {
            byte smallerDie = (byte) Math.min(dice[0], dice[1]);
            byte moveDist = (byte) Math.abs(mv.pairs[0] - mv.pairs[1]);

            if (moveDist == smallerDie && largerDieUsed) {
                return;
            }

            if (moveDist > smallerDie && !largerDieUsed) {
                largerDieUsed = true;
                removeAllElements();
            }
        }

        addElement(mv);
    }

}
