/**
 * Picks the computer's move. Each entry point turns the game's dice into a die array, builds a
 * 26-slot board from the GameState, sets the side to move and asks the shared randomSource for a
 * MoveBuffer, which is converted to a Move and reordered. findMove may swap the search result for
 * an entry picked at random from the full legal list, depending on Game.difficulty. findForcedMove
 * plays only the dice not yet marked used and records which steps land on a lone opposing checker.
 * The static busy flag is set while a search runs and cleared on every return and exception path;
 * both finders return null when anything throws.
 */
public final class AiMoveSelector {
    /**
     * One shared instance serves both findMove and findForcedMove, while reset and resetPartial
     * work on RandomSource's static methods.
     */
    public static RandomSource randomSource = new RandomSource();
    private static int searchCount;
    public static boolean busy;

    /**
     * Clears RandomSource's tables and state and drops the busy flag.
     */
    public static void reset() {
        RandomSource.resetTables();
        RandomSource.resetState();
        busy = false;
    }

    /**
     * Lighter reset that clears only RandomSource's cache.
     */
    public static void resetPartial() {
        RandomSource.resetCache();
        busy = false;
    }

    public static Move findMove(GameState state, int aiPlayer) {
        try {
            busy = true;
            byte[] dieValues;

            Move result;

            // A non-double gives a two-value array. A double repeats dice[3] in all four slots, so
            // a roll of 4 and 4 becomes {4,4,4,4}.
            if (state.dice[0] != state.dice[1]) {
                dieValues = new byte[2];
                dieValues[0] = (byte) state.dice[0];
                dieValues[1] = (byte) state.dice[1];
            } else {
                // doubles: the same value is played four times
                dieValues = new byte[4];
                byte die = (byte) state.dice[3];
                dieValues[3] = die;
                dieValues[2] = die;
                dieValues[1] = die;
                dieValues[0] = die;
            }

            BoardState board = buildBoard(state);
            // AI player 1 searches as turn -1 and any other value as turn 1, the same mapping
            // findForcedMove uses for players 0 and 1.
            board.turn = (aiPlayer == 1) ? (byte) -1 : (byte) 1;

            searchCount++;
            MoveBuffer bestMove;
            // In difficulty 0 a pick from the legal list is taken when randomInt(100) exceeds 30,
            // in mode 1 when it exceeds 60; otherwise the search result is used.
            if (Game.difficulty == 0) {
                // The legal list and the random index are drawn before the coin, so both are
                // computed even when the search result wins. An index not below the list size
                // falls back to an empty MoveBuffer.
                MoveList legalMoves = board.getMoves(dieValues);
                int moveCount = legalMoves.size();
                int pickIdx = state.rollDie(moveCount);
                bestMove = Game.randomInt(100) > 30
                    ? (pickIdx < moveCount ? (MoveBuffer) legalMoves.elementAt(pickIdx) : new MoveBuffer())
                    : randomSource.findBestMove(board, dieValues);
            } else if (Game.difficulty == 1) {
                MoveList legalMoves = board.getMoves(dieValues);
                int moveCount = legalMoves.size();
                int pickIdx = state.rollDie(moveCount);
                bestMove = Game.randomInt(100) > 60
                    ? (pickIdx < moveCount ? (MoveBuffer) legalMoves.elementAt(pickIdx) : new MoveBuffer())
                    : randomSource.findBestMove(board, dieValues);
            } else {
                // Any difficulty other than 0 or 1 always uses the search.
                bestMove = randomSource.findBestMove(board, dieValues);
            }

            // The chosen buffer is converted for aiPlayer's side and reordered before busy is
            // cleared.
            result = bestMove.toMoves(aiPlayer);
            result.sortBarFirst();
            busy = false;
            return result;
        } catch (Exception e) {
            busy = false;
            return null;
        }
    }

    /**
     * Returns true only when the given player's pip count exceeds the other's by at least 20 and
     * the random draw clears a bar that falls as the lead grows or the threshold shrinks. For
     * example, diff 30 with threshold 2 gives a bar of 50 - (30 - 10) = 30. Player 0 compares
     * blackPips against whitePips; any other value compares the reverse.
     */
    public static boolean shouldStop(GameState state, int player, int threshold) {
        int diff = 0;
        if (player == 0) {
            diff = state.blackPips - state.whitePips;
        } else {
            diff = state.whitePips - state.blackPips;
        }
        if (diff >= 20 && Game.randomInt(100) >= 50 - (diff - threshold * 5)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the 26-byte board: slot 25 holds white's bar as a positive count, slot 0 black's bar as
     * a negative one, and slots 1 to 24 the points in reverse order, so raw[1] is points[23].
     */
    private static BoardState buildBoard(GameState state) {
        byte[] raw = new byte[26];
        raw[0] = (byte) -state.blackBar;
        raw[25] = state.whiteBar;
        for (int pt = 0; pt < 24; pt++) {
            raw[pt + 1] = state.points[23 - pt];
        }
        return new BoardState(raw);
    }

    public static Move findForcedMove(GameState state, int player) {
        try {
            busy = true;
            byte[] allDice = new byte[4];
            int count = 0;
            // Copies the unused dice, in their original order, to the front of allDice. Slots past
            // count stay 0 from array creation.
            for (int di = 0; di < 4; di++) {
                if (!state.diceUsed[di]) {
                    allDice[count++] = (byte) state.dice[di];
                }
            }
            byte[] dieValues;
            // With at most two dice left a two-value array is used and a missing second die stays 0,
            // but two left of a double take the four-value array so they are not doubled again.
            if (count < 2 || (count == 2 && allDice[0] != allDice[1])) {
                dieValues = new byte[2];
                dieValues[0] = allDice[0];
                dieValues[1] = allDice[1];
            } else {
                dieValues = new byte[4];
                // Two dice left of a double give {5,5,0,0}, and three give {5,5,5,0}.
                for (int fill = count; fill < 4; fill++) {
                    allDice[fill] = 0;
                }
                for (int ci = 0; ci < 4; ci++) {
                    dieValues[ci] = allDice[ci];
                }
            }

            Move result;
            GameState tmpState;
            if (player == 0) {
                BoardState board = buildBoard(state);
                board.turn = 1;
                MoveBuffer mv = randomSource.findBestMove(board, dieValues);
                if (mv != null) {
                    result = mv.toMoves(0);
                    result.sortBarFirst();
                    // Hits are tested on a GameState rebuilt from state.serialize(). A step whose
                    // destination holds exactly -1, a lone checker of the other sign, is marked -1
                    // and played on that copy so later steps see the result.
                    tmpState = new GameState(state.serialize());
                    for (int mi = 0; mi < result.count; mi++) {
                        if (tmpState.getPoint(result.tos[mi]) == -1) {
                            result.hits[mi] = -1;
                            tmpState.move(result.froms[mi], result.tos[mi]);
                        }
                    }
                    busy = false;
                    return result;
                }
                busy = false;
                return null;
            }
            if (player == 1) {
                BoardState board = buildBoard(state);
                board.turn = -1;
                MoveBuffer mv = randomSource.findBestMove(board, dieValues);
                if (mv != null) {
                    result = mv.toMoves(1);
                    result.sortBarFirst();
                    // Mirrors the player 0 branch with turn -1, where a lone opposing checker
                    // shows as 1.
                    tmpState = new GameState(state.serialize());
                    for (int mi = 0; mi < result.count; mi++) {
                        if (tmpState.getPoint(result.tos[mi]) == 1) {
                            result.hits[mi] = 1;
                            tmpState.move(result.froms[mi], result.tos[mi]);
                        }
                    }
                    busy = false;
                    return result;
                }
                busy = false;
                return null;
            }
        } catch (Exception e) {
            busy = false;
            return null;
        }
        // Reached only by a player value other than 0 or 1, which gets null.
        busy = false;
        return null;
    }
}
