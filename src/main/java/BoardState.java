/*
 * Models a backgammon position and generates the candidate move lines for a roll. points holds 26
 * signed counts: positive for the side whose turn is 1 and negative for the other side. Index 25
 * is side 1's bar and index 0 is side -1's bar, and a step whose destination is 0 bears a checker
 * off. getMoves orders the dice and snapshots the board, and collectMoves then runs a depth-first
 * search through findMoves and searchMoves, which play each step on points and restore it
 * afterwards; addTerminalMoves adds lines that start with the smaller die. Every candidate goes to
 * MoveList.addIfBest, and applyMove commits a chosen MoveBuffer.
 */
import java.util.Vector;

public final class BoardState {
    /**
     * Opening position, copied into points by the default constructor; its positive counts and its
     * negative counts each total 15.
     */
    private static final byte[] startLayout = new byte[]{
        0, -2, 0, 0, 0, 0, 5, 0, 3, 0, 0, 0, -5, 5, 0, 0, 0, -3, 0, -5, 0, 0, 0, 0, 2, 0
    };

    public byte[] points = new byte[26];
    /**
     * Either 1 or -1, and also the sign multiplier used throughout, so points[i] * turn > 0 means
     * the mover owns point i and a value of -1 means a lone opposing checker.
     */
    public byte turn = 1;

    public BoardState() {
        for (int i = 0; i < startLayout.length; i++) {
            points[i] = startLayout[i];
        }
    }

    public BoardState(BoardState aState) {
        this(aState, false);
    }

    /**
     * Reads the first 26 values of aPoints; turn keeps its default of 1, so a position for side -1
     * needs turn set afterwards.
     */
    public BoardState(byte[] aPoints) {
        for (int i = 0; i < startLayout.length; i++) {
            points[i] = aPoints[i];
        }
    }

    /**
     * With aMirror set, builds the other side's view through mirror; otherwise copies points and
     * turn.
     */
    private BoardState(BoardState aState, boolean aMirror) {
        if (aMirror) {
            mirror(aState);
            return;
        }

        for (int i = 0; i < startLayout.length; i++) {
            points[i] = aState.points[i];
        }

        turn = aState.turn;
    }

    /**
     * Reverses the point order, flips every sign and negates turn. Example: two side-1 checkers on
     * point 24 become -2 on point 1, and the bars at 0 and 25 swap places.
     */
    public final void mirror(BoardState aState) {
        for (int i = 0; i <= 25; i++) {
            points[i] = (byte)(-aState.points[25 - i]);
        }

        turn = (byte)(-aState.turn);
    }

    public final byte pointAt(int aIndex) {
        return points[aIndex];
    }

    /**
     * Plays each pair of aMove in order, with the current turn as the mover: the source loses one
     * checker, and a destination of 0 is a bear-off that adds nothing to the board.
     */
    public final void applyMove(MoveBuffer aMove, boolean aSwitchTurn) {
        byte[] data = aMove.pairs;

        for (byte i = 0; i < aMove.getCount(); i++) {
            byte from = data[(i << 1)];
            byte to = data[(i << 1) + 1];
            points[from] -= turn;

            if (to != 0) {
                // A single opposing checker is hit and sent to the bar
                if (points[to] == -turn) {
                    // The hit checker goes to its owner's bar: side -1's bar at 0 grows more
                    // negative, and side 1's bar at 25 grows.
                    if (turn == 1) {
                        points[0]--;
                    } else {
                        points[25]++;
                    }
                    points[to] = turn;
                } else {
                    points[to] += turn;
                }
            }
        }

        if (aSwitchTurn) {
            turn = (byte)(-turn);
        }
    }

    /**
     * Lists single steps {from, to} for one die. A source needs one of the mover's checkers, and
     * the bar at 0 or 25 counts as a source. The destination must be in 1..24 and be empty, owned,
     * or a lone opposing checker. An aStartPoint other than -1 limits sources: side 1 uses only
     * points at or below it, and side -1 only points at or above it. Bear-off steps are appended
     * only when aCanBear is set.
     */
    private Vector findMoves(byte aDieValue, byte aStartPoint, boolean aCanBear) {
        Vector result = new Vector();

        for (byte from = 0; from <= 25; from++) {
            if (aStartPoint != -1) {
                // The loop ascends, so side 1 can stop outright, while side -1 must skip the low
                // points.
                if (turn == 1 && from > aStartPoint) {
                    break;
                }
                if (turn == -1 && from < aStartPoint) {
                    continue;
                }
            }

            if (points[from] * turn > 0) {
                byte to = (byte)(from - aDieValue * turn);
                if (to >= 1 && to <= 24 && (points[to] == 0 || points[to] == -turn || points[to] * turn > 0)) {
                    byte[] move = {from, to};
                    result.addElement(move);
                }
            }
        }

        if (aCanBear) {
            if (turn == 1) {
                // An exact die bears off from that point and ends the method.
                if (points[aDieValue] > 0) {
                    byte[] move = {aDieValue, 0};
                    result.addElement(move);
                    return result;
                }
                // Otherwise the highest occupied home point decides: a die at least that large
                // bears it off, and a smaller die yields no bear-off. Example: a die of 5 with
                // checkers only on 3 and 2 bears off from 3; with a checker on 6 it bears off
                // nothing.
                for (byte i = 6; i >= 1; i--) {
                    if (points[i] > 0) {
                        if (aDieValue >= i) {
                            byte[] move = {i, 0};
                            result.addElement(move);
                        }
                        return result;
                    }
                }
            } else {
                // Side -1 mirrors this: point 25 - die is the exact case, and its scan starts at
                // 19, its farthest home point, which lies 25 - i from bearing off.
                if (points[25 - aDieValue] < 0) {
                    byte[] move = {(byte)(25 - aDieValue), 0};
                    result.addElement(move);
                    return result;
                }
                for (byte i = 19; i <= 24; i++) {
                    if (points[i] < 0) {
                        if (aDieValue >= 25 - i) {
                            byte[] move = {i, 0};
                            result.addElement(move);
                        }
                        return result;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Extends aCurrentLine one die at a time. Each call first plays the line's last step on
     * points, so the board reflects the whole line, and restores points before returning, which
     * keeps sibling branches apart. aDepth indexes the next die. aOutside is passed by value, so
     * each branch keeps its own count. Every line reaching a call is offered to aResult together
     * with the pre-search aAnchor.
     */
    private void searchMoves(MoveBuffer aCurrentLine, MoveList aResult, byte[] aDice, byte aDepth, byte aOutside, BoardState aAnchor) {
        // A line that uses every die is offered without being played on the board.
        if (aDice.length == aDepth) {
            aResult.addIfBest(aCurrentLine, aDice, aAnchor);
            return;
        }

        // The last step is played on the board temporarily and undone at the end
        byte[] saved = new byte[points.length];
        for (int i = 0; i < points.length; i++) {
            saved[i] = points[i];
        }

        byte[] last = aCurrentLine.lastPair();
        points[last[0]] -= turn;

        if (last[1] != 0) {
            // A lone opposing checker is replaced by one of the mover's checkers; otherwise the
            // mover's count there grows by one.
            points[last[1]] = (points[last[1]] * turn == -1) ? turn : (byte)(points[last[1]] + turn);
        }

        // A step from outside into the home board lowers the outside count; once that count is 0,
        // the following dice may bear off.
        if (last[0] > 6 && last[1] <= 6 && turn == 1) {
            aOutside--;
        } else if (last[0] < 19 && last[1] >= 19 && turn == -1) {
            aOutside--;
        }

        boolean canBear = (aOutside == 0);
        // For doubles the next step may not start beyond the previous source, so sources run
        // non-increasing for side 1 and non-decreasing for side -1, and each combination of steps
        // is listed in one order.
        Vector nextMoves = findMoves(aDice[aDepth], (aDice[0] == aDice[1]) ? last[0] : (byte)-1, canBear);

        for (int i = 0; i < nextMoves.size(); i++) {
            MoveBuffer nextLine = new MoveBuffer(aCurrentLine);
            byte[] nextStep = (byte[])nextMoves.elementAt(i);
            nextLine.addPair(nextStep[0], nextStep[1]);
            searchMoves(nextLine, aResult, aDice, (byte)(aDepth + 1), aOutside, aAnchor);
        }

        // The shorter line is offered too, which covers rolls where not every die can be played.
        aResult.addIfBest(aCurrentLine, aDice, aAnchor);

        // Undoes this level's step before the caller tries its next sibling.
        for (int i = 0; i < points.length; i++) {
            points[i] = saved[i];
        }
    }

    /**
     * Adds lines that the main search does not build, because that search always plays dice[0],
     * the larger die, first. These lines enter from the bar with the smaller die, move one checker
     * by the smaller die and then by the total, bear off with the smaller die, or bring a lone
     * outside checker home and then bear off. Doubles return at once. Lines are offered against
     * this board, which searchMoves has restored.
     */
    private void addTerminalMoves(MoveList aResult, byte[] aDice, byte aOutside) {
        if (aDice[0] == aDice[1]) {
            return;
        }

        if (turn == 1 && points[25] > 0) {
            // Example for side 1 with dice {5, 3}: the checker enters on 22, then moves on to 17
            // with the 5.
            byte entryPoint = (byte)(25 - aDice[1]);
            if (points[entryPoint] >= -1) {
                MoveBuffer move = new MoveBuffer();
                move.addPair((byte)25, entryPoint);
                aResult.addIfBest(move, aDice, this);
            }

            byte finishPoint = (byte)(entryPoint - aDice[0]);
            // The two-step line needs the entry point to be empty or to hold a lone opposing
            // checker; the landing point must not hold two or more opposing checkers.
            if ((points[entryPoint] == 0 || points[entryPoint] == -1) && points[finishPoint] >= -1) {
                MoveBuffer move = new MoveBuffer();
                move.addPair((byte)25, entryPoint);
                move.addPair(entryPoint, finishPoint);
                aResult.addIfBest(move, aDice, this);
            }
        }

        if (turn == -1 && points[0] < 0) {
            // Side -1 enters from its bar at 0 onto point dice[1] and may continue to dice[1] +
            // dice[0].
            if (points[aDice[1]] <= 1) {
                MoveBuffer move = new MoveBuffer();
                move.addPair((byte)0, aDice[1]);
                aResult.addIfBest(move, aDice, this);
            }

            byte finishPoint = (byte)(aDice[1] + aDice[0]);
            if ((points[aDice[1]] == 0 || points[aDice[1]] == 1) && points[finishPoint] <= 1) {
                MoveBuffer move = new MoveBuffer();
                move.addPair((byte)0, aDice[1]);
                move.addPair(aDice[1], finishPoint);
                aResult.addIfBest(move, aDice, this);
            }
        }

        byte diceTotal = (byte)(aDice[0] + aDice[1]);

        for (byte from = 0; from < 25; from++) {
            if (points[from] * turn <= 0) {
                continue;
            }

            // firstStop is where the smaller die takes this checker; a value of 0 or 25, or one
            // beyond them, leaves the board.
            byte firstStop = (byte)(from - turn * aDice[1]);
            if ((firstStop <= 0 || firstStop >= 25) && aOutside == 0) {
                boolean canBear = true;
                // Overshooting is allowed only when no own checker sits farther back in the home
                // board; an exact 0 or 25 needs no such check.
                if (firstStop < 0) {
                    for (byte i = 6; i > from; i--) {
                        if (points[i] > 0) {
                            canBear = false;
                        }
                    }
                } else if (firstStop > 25) {
                    for (byte i = 19; i < from; i++) {
                        if (points[i] < 0) {
                            canBear = false;
                        }
                    }
                }

                if (canBear) {
                    MoveBuffer move = new MoveBuffer();
                    move.addPair(from, (byte)0);
                    aResult.addIfBest(move, aDice, this);
                }
            }

            if (firstStop > 0 && firstStop < 25) {
                if (points[firstStop] * turn >= -1) {
                    MoveBuffer move = new MoveBuffer();
                    move.addPair(from, firstStop);
                    aResult.addIfBest(move, aDice, this);
                }

                // Moves the same checker by the dice total, clamped so that any bear-off lands on
                // 0 or 25.
                byte secondStop = (byte)(from - turn * diceTotal);
                if (secondStop > 25) {
                    secondStop = 25;
                } else if (secondStop < 0) {
                    secondStop = 0;
                }

                if (((secondStop > 0 && secondStop < 25) || aOutside == 0) && (points[secondStop] * turn >= -1 || secondStop == 0 || secondStop == 25) && points[firstStop] * turn >= -1) {
                    boolean valid = true;

                    // A combined bear-off that overshoots needs no own checker behind the first
                    // stop; at from itself one checker, the moving one, is tolerated.
                    if (secondStop == 0 || secondStop == 25) {
                        byte unclampedStop = (byte)(from - turn * diceTotal);
                        if (unclampedStop > 25) {
                            for (byte i = 19; i < firstStop; i++) {
                                if (pointAt(i) < (i == from ? -1 : 0)) {
                                    valid = false;
                                }
                            }
                        }

                        if (unclampedStop < 0) {
                            for (byte i = (byte)(firstStop + 1); i <= 6; i++) {
                                if (pointAt(i) > (i == from ? 1 : 0)) {
                                    valid = false;
                                }
                            }
                        }
                    }

                    if (valid) {
                        MoveBuffer move = new MoveBuffer();
                        move.addPair(from, firstStop);
                        // Side -1's bear-off at 25 is stored as 0, the shared bear-off marker.
                        move.addPair(firstStop, (secondStop == 25) ? 0 : secondStop);
                        aResult.addIfBest(move, aDice, this);
                    }
                }
            }
        }

        // One checker left outside the home board: bring it in, then bear off with the other die
        if (aOutside == 1) {
            for (byte from = 7; from < 19; from++) {
                if (points[from] != turn) {
                    continue;
                }

                byte firstStop = (byte)(from - turn * aDice[1]);
                if (turn == 1 && firstStop <= 6 && points[firstStop] >= -1) {
                    // lowest starts at dice[0] when that point is occupied now or will be by the
                    // incoming checker. Otherwise the scan from 6 downward finds the highest
                    // occupied point, and any checker above dice[0] rules the line out. Example
                    // with dice {6, 2} and a lone checker on 8: it moves to 6, lowest becomes 6,
                    // and the line is 8 to 6, then 6 off.
                    byte lowest = (points[aDice[0]] > 0 || firstStop == aDice[0]) ? aDice[0] : (byte)-1;
                    for (byte i = 6; i >= 1 && lowest == -1; i--) {
                        if (points[i] > 0 && aDice[0] < i) {
                            return;
                        }
                        if (points[i] > 0 || firstStop == i) {
                            lowest = i;
                        }
                    }
                    if (lowest != -1 && lowest <= aDice[0]) {
                        MoveBuffer move = new MoveBuffer();
                        move.addPair(from, firstStop);
                        move.addPair(lowest, (byte)0);
                        aResult.addIfBest(move, aDice, this);
                    }
                    // After the lone outside checker is handled, the method ends without trying
                    // other sources.
                    return;
                }

                if (turn == -1 && firstStop >= 19 && points[firstStop] <= 1) {
                    // Side -1 mirrors this, with point 25 - dice[0] and a scan from 19 upward.
                    byte reach = (points[25 - aDice[0]] < 0 || 25 - firstStop == aDice[0]) ? (byte)(25 - aDice[0]) : (byte)-1;
                    for (byte i = 19; i <= 24 && reach == -1; i++) {
                        if (points[i] < 0 && 25 - aDice[0] > i) {
                            return;
                        }
                        if (points[i] < 0 || firstStop == i) {
                            reach = i;
                        }
                    }
                    if (reach != -1 && 25 - reach <= aDice[0]) {
                        MoveBuffer move = new MoveBuffer();
                        move.addPair(from, firstStop);
                        move.addPair(reach, (byte)0);
                        aResult.addIfBest(move, aDice, this);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Counts the mover's checkers outside home, bar included, and then starts one search per first
     * step with dice[0], letting that step bear off only when the count is 0. The terminal lines
     * are added last.
     */
    private MoveList collectMoves(byte[] dice, BoardState anchor) {
        // Number of the current player's checkers still outside the home board
        byte outside = 0;
        for (byte i = 0; i <= 25; i++) {
            if (i > 6 && turn == 1 && points[i] > 0) {
                outside += points[i];
            } else if (i < 19 && turn == -1 && points[i] < 0) {
                outside -= points[i];
            }
        }

        int cap = (dice[0] == dice[1]) ? 300 : 50;
        MoveList result = new MoveList(cap);

        Vector start = findMoves(dice[0], (byte)-1, outside == 0);
        for (int i = 0; i < start.size(); i++) {
            byte[] first = (byte[])start.elementAt(i);
            MoveBuffer root = new MoveBuffer();
            root.addPair(first[0], first[1]);
            searchMoves(root, result, dice, (byte)1, outside, anchor);
        }

        addTerminalMoves(result, dice, outside);
        return result;
    }

    /**
     * A double given as two dice becomes four equal dice. Otherwise the larger die comes first. The
     * caller's array is not changed. anchor is a snapshot taken before the search mutates points.
     */
    public final MoveList getMoves(byte[] dice) {
        byte[] sorted = dice;
        BoardState anchor = new BoardState(this);

        // Only a double given as two values is expanded; an array that already holds four dice
        // passes through unchanged.
        if (dice.length == 2 && dice[0] == dice[1]) {
            sorted = new byte[]{dice[0], dice[0], dice[0], dice[0]};
        } else if (dice[1] > dice[0]) {
            sorted = new byte[2];
            sorted[0] = dice[1];
            sorted[1] = dice[0];
        }

        return collectMoves(sorted, anchor);
    }

    public final void copyFrom(BoardState source) {
        for (int i = 0; i < points.length; i++) {
            points[i] = source.points[i];
        }
        turn = source.turn;
    }

    /**
     * Returns true when every side -1 checker lies on a higher point than the highest side-1
     * checker. Example: side 1 on 1..6 and side -1 on 19..24 gives true, and a side -1 checker on
     * its bar at 0 gives false.
     */
    public final boolean isAllOneSide() {
        int farthest = 25;
        while (farthest > 0 && points[farthest] <= 0) {
            farthest--;
        }

        for (int i = farthest; i >= 0; i--) {
            if (points[i] < 0) {
                return false;
            }
        }
        return true;
    }
}
