/**
 * The computer's engine: every legal line of a roll is played on a copy of the board, the result is
 * scored from the mover's side by a network (the race net when the sides no longer meet, else the
 * contact net), and the line with the highest equity is chosen.
 */
public final class RandomSource {
    /**
     * Turns the five network outputs into an equity; money play until setParams is called.
     */
    public static ProbabilityCurve curve = new ProbabilityCurve();
    private static OddsTable contactNet;
    private static OddsTable raceNet;
    private static boolean tablesLoaded;

    // network inputs: 24 points of 8 values each, then both bars and both borne-off counts
    private static final int INPUT_COUNT = 196;
    private static final long ONE = 4194304L;

    /**
     * Loads both nets; a second call does nothing until resetCache has run.
     */
    public static void resetTables() {
        if (tablesLoaded) {
            return;
        }
        contactNet = new OddsTable("/nets/contact");
        contactNet.load();
        raceNet = new OddsTable("/nets/race");
        raceNet.load();
        tablesLoaded = true;
    }

    /**
     * Frees the nets' weights, so the next resetTables loads them again.
     */
    public static void resetCache() {
        if (contactNet != null) {
            contactNet.unload();
        }
        if (raceNet != null) {
            raceNet.unload();
        }
        tablesLoaded = false;
    }

    /**
     * Starts money play with a fresh curve.
     */
    public static void resetState() {
        curve = new ProbabilityCurve();
    }

    /**
     * Returns the line of board.getMoves(dice) with the highest equity for board.turn, the first
     * one on a tie, or an empty MoveBuffer when no line can be played.
     */
    public final MoveBuffer findBestMove(BoardState board, byte[] dice) {
        MoveList lines = board.getMoves(dice);
        MoveBuffer best = null;
        long bestEquity = Long.MIN_VALUE;
        long[] inputs = new long[INPUT_COUNT];

        for (int i = 0; i < lines.size(); i++) {
            MoveBuffer line = (MoveBuffer) lines.elementAt(i);
            BoardState after = new BoardState(board);
            after.applyMove(line, false);

            encode(after, inputs);
            OddsTable net = after.isAllOneSide() ? raceNet : contactNet;
            // computeOdds reuses its result array, so it is read before the next call
            long equity = curve.evaluate(net.computeOdds(inputs), true);

            if (best == null || equity > bestEquity) {
                best = line;
                bestEquity = equity;
            }
        }

        if (best == null) {
            return new MoveBuffer();
        }
        return best;
    }

    /**
     * Writes the board as seen by board.turn, in 22-bit fixed point: for each point from the
     * mover's home outward four inputs for the mover's checkers and four for the opponent's, then
     * the mover's and the opponent's bar (n/2) and borne-off counts (n/15).
     */
    private static void encode(BoardState board, long[] inputs) {
        byte[] pts = board.points;
        int turn = board.turn;
        int moverLeft = 15;
        int opponentLeft = 15;

        for (int p = 1; p <= 24; p++) {
            // the mover's point p; for turn -1 the board runs the other way
            int n = pts[turn == 1 ? p : 25 - p] * turn;
            int base = (p - 1) << 3;
            if (n > 0) {
                setCount(inputs, base, n);
                setCount(inputs, base + 4, 0);
                moverLeft -= n;
            } else {
                setCount(inputs, base, 0);
                setCount(inputs, base + 4, -n);
                opponentLeft += n;
            }
        }

        int moverBar = pts[turn == 1 ? 25 : 0] * turn;
        int opponentBar = -pts[turn == 1 ? 0 : 25] * turn;
        inputs[192] = (long) moverBar << 21;
        inputs[193] = (long) opponentBar << 21;
        inputs[194] = ((long) (moverLeft - moverBar) << 22) / 15;
        inputs[195] = ((long) (opponentLeft - opponentBar) << 22) / 15;
    }

    /**
     * 1.0 each for at least 1, 2 and 3 checkers, then (n - 3) / 2.
     */
    private static void setCount(long[] inputs, int base, int n) {
        inputs[base] = (n >= 1) ? ONE : 0L;
        inputs[base + 1] = (n >= 2) ? ONE : 0L;
        inputs[base + 2] = (n >= 3) ? ONE : 0L;
        inputs[base + 3] = (n > 3) ? ((long) (n - 3) << 21) : 0L;
    }
}
