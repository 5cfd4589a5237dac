/*
 * Holds a backgammon position for white and black, and applies dice rolls, moves, undo, bear-off
 * checks and position scoring to it. Each board point is a signed byte: positive counts are white
 * checkers, which move toward higher indices and bear off from 18-23, and negative counts are
 * black checkers, which move toward lower indices and bear off from 0-5. The move codes 100, -100,
 * 98 and 99 stand for white's bar, black's bar, white's off tray and black's off tray. After every
 * roll, move or undo, the derived fields (home flags, contact, blockade, pip counts) are rebuilt
 * from the board so that later legality checks read fresh values. rollSecondDie runs a recursive
 * search over serialized copies to find how many dice the roll can play, and isTurnOver compares
 * moveCount against that number.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

public final class GameState {

    /**
     * 0 means white is to move and 1 means black; the move search, bear-off checks, blockade count
     * and race scoring all branch on it.
     */
    public int turn = 0;
    /**
     * Checkers waiting to re-enter; applyMove treats the code 100 as white's bar and -100 as
     * black's.
     */
    public byte whiteBar = 0;
    public byte blackBar = 0;
    /**
     * The sign gives the owner: 3 is three white checkers, -2 is two black, and 0 is an empty
     * point. Index 0 is white's far end and black's home side, and index 23 is the reverse.
     */
    public byte points[] = new byte[24];

    /**
     * Borne-off counts; 15 on either side ends the game in getWinner.
     */
    public byte whiteOff;
    public byte blackOff;
    /**
     * Rebuilt by updateHomeFlags; canPlayFromDie refuses any bear-off while the mover's flag is
     * false.
     */
    public boolean blackAllHome = false;
    public boolean whiteAllHome = false;
    /**
     * Set by updateNoContact; when true, updateBlockade skips its count and classifyPosition
     * returns 0.
     */
    public boolean noContact = false;
    public boolean blockade = false;
    public int dice[] = new int[4];               // in the case of doubles, each of the 4 dice is equal in value

    /**
     * True for a die already spent or, for slots 2 and 3 on a non-double roll, never available;
     * claimDie sets entries and the undo paths clear them.
     */
    public boolean diceUsed[] = new boolean[4];

    /**
     * The most dice the current roll can play, found by searchMoves through findMaxDiceUsable after the
     * second die is rolled; isTurnOver ends the turn once moveCount reaches it.
     */
    public int maxDiceUsable = 0;
    /**
     * Null until reset or deserialize runs, so one of them must come before any roll or move that
     * calls clear or addMove on it.
     */
    public Move moveHistory = null;
    /**
     * Raised by one for each applied move and lowered by one for each undone move inside
     * applyMove.
     */
    public int moveCount = 0;
    public int turnNumber = 0;
    /**
     * Created on first use in rollDie; it is not serialized, so each copy makes its own.
     */
    private Random random = null;

    /**
     * Sum over a side's checkers of the distance left to bear off, kept by updatePipCounts; a
     * checker on the bar counts 24.
     */
    public int blackPips = 0;
    public int whitePips = 0;

    /**
     * Upper bound on dice playable this roll, 2 or 4, set at the start of a search so the search
     * can stop once maxDiceUsable reaches it.
     */
    public int diceLimit = 0;

    /**
     * Leaves moveHistory null, so reset must run before any roll.
     */
    public GameState() {

    }

    /**
     * Rebuilds a state from serialize output; with null every field keeps its default, including a
     * null moveHistory.
     */
    public GameState(byte[] state) {
        if (state != null) {
            deserialize(state);
        }
    }

    /**
     * Sets the starting layout of 15 checkers a side and a fresh history. The pip counts come out
     * at 167 each: white's 2x24 + 5x13 + 3x8 + 5x6, and black's mirror image.
     */
    public final void reset() {
        moveHistory = new Move();
        whiteBar = 0;
        blackBar = 0;
        blackOff = 0;
        whiteOff = 0;
        // Clears every point first so that counts from a previous game do not add up.
        for (int n = 0; n < points.length; n ++) {
            points[n] = 0;
        }

        points[0] = 2;
        points[11] = 5;
        points[16] = 3;
        points[18] = 5;
        points[23] = -2;
        points[12] = -5;
        points[7] = -3;
        points[5] = -5;

        moveCount = 0;
        dice[3] = dice[2] = dice[1] = dice[0] = 7;                  // 7 marks a die that has not been rolled
        turn = 0;
        turnNumber = 0;

        updatePipCounts();
    }

    // resets the dice to 7s as they are when the game first starts
    public final void resetDice() {
        dice[3] = dice[2] = dice[1] = dice[0] = 7;                  // 7 marks a die that has not been rolled
        // With the flags cleared, all four slots count as available, so getAvailableDice would
        // return four 7s until a roll replaces them.
        diceUsed[3] = diceUsed[2] = diceUsed[1] = diceUsed[0] = false;
    }

    // rolls the first die and clears the others
    public final void rollFirstDie() {
        // Resetting moveCount here keeps isTurnOver from carrying over the last turn's count;
        // moveHistory must already exist for the clear below.
        moveCount = 0;
        // rollDie(6) gives 0 to 5, so the die shows 1 to 6.
        dice[0] = rollDie(6) + 1;
        diceUsed[0] = false;
        dice[1] = dice[3] = dice[2] = 7;                                      // 7 marks a die that has not been rolled
        diceUsed[1] = diceUsed[2] = diceUsed[3] = false;
        moveHistory.clear();
    }

    // rolls the second die and sets up the state for the new turn
    public final void rollSecondDie() {
        diceUsed[1] = false;
        dice[1] = rollDie(6) + 1;

        // A double gives four moves of the same size, so slots 2 and 3 copy slot 0 and are left
        // unused.
        if (dice[0] == dice[1]) {        // doubles, so set up the dice accordingly
            dice[2] = dice[3] = dice[0];
            diceUsed[2] = diceUsed[3] = false;
        } else {
            dice[2] = dice[3] = -1;           // not doubles so mark dice 2,3 as unavailable
            // Marking them used lets every all-four-used check and getAvailableDice treat a
            // non-double as exactly two dice.
            diceUsed[2] = diceUsed[3] = true;
        }

        moveHistory.clear();
        // Flags and pips must be current before findMaxDiceUsable, because its move search reads
        // whiteAllHome and blackAllHome through canPlayFromDie.
        updateHomeFlags();
        updatePipCounts();
        updateNoContact();
        updateBlockade();

        // Besides logging, this runs searchMoves and so sets maxDiceUsable and diceLimit for the
        // new roll.
        findMaxDiceUsable();
        turnNumber++;
    }

    /**
     * turn is set before rolling because the search started from rollSecondDie branches on it.
     */
    public final void startTurn(int newTurn) {
        turn = newTurn;
        rollFirstDie();
        rollSecondDie();
    }

    /**
     * Hands the move to a side without rolling: dice, diceUsed, moveCount and maxDiceUsable stay
     * as they were, the history is cleared and the derived fields are rebuilt.
     */
    public final void continueTurn(int turn) {
        this.turn = turn;
        moveHistory.clear();
        updateHomeFlags();
        updateNoContact();
        updateBlockade();
        updatePipCounts();
    }

    /**
     * A side is all home when it has nothing on the bar and no checker outside its home board:
     * white must have none on 0-17, and black none on 6-23.
     */
    private void updateHomeFlags() {
        // check for white having all pieces in home
        whiteAllHome = true;        // assume so, cleared if counters are found outside
        if (whiteBar > 0) {
            whiteAllHome = false;
        }
        for (int n = 17; n >= 0; n--) {
            if (points[n] >= 1) {
                whiteAllHome = false;
                break;
            }
        }

        blackAllHome = true;
        if (blackBar > 0) {
            blackAllHome = false;
        }
        for (int n = 23; n >= 6; n--) {
            if (points[n] <= -1) {
                blackAllHome = false;
                break;
            }
        }
    }

    /**
     * noContact is assumed true unless a bar holds a checker or, scanning up from index 0, a black
     * point appears after any white point. In the starting layout white's point 0 is seen before
     * black's point 5, so noContact ends false.
     */
    private void updateNoContact() {
        // check for no contact
        if (blackBar > 0 || whiteBar > 0) {
            noContact = false;
        } else {
            noContact = true;
            boolean foundWhite = false;
            for (int point = 0; point < 24; point++) {
                if (points[point] <= -1 && foundWhite) {
                    noContact = false;
                    break;         // found a black after a white point, blots might still be in contact
                } else if (points[point] >= 1) {
                    foundWhite = true;
                }
            }
        }
    }

    /**
     * Counts only while there is contact: on white's turn it totals white checkers on 0-5, and on
     * black's turn black checkers on 18-23.
     */
    private void updateBlockade() {
        blockade = false;               // assume not
        if (!noContact) {
            int count = 0;
            if (turn == 0) {
                for (int point = 0; point < 6; point++) {
                    if (points[point] >= 1) {
                        count += Math.abs(points[point]);        // count how many white checkers are in black's home
                    }
                }
            } else {
                for (int point = 23; point > 17; point--) {
                    if (points[point] <= -1) {
                        count += Math.abs(points[point]);        // count how many black checkers are in white's home
                    }
                }
            }
            if (count >= 4) {                // four or more checkers in opponent's home board  led to a blockade
                blockade = true;
            }
        }
    }

    public final int getDie(int index) {
        return dice[index];
    }

    public final boolean isDiceUsed(int index) {
        return diceUsed[index];
    }

    /**
     * Returns the unused dice with the larger value first, or null when all four are used. For 3
     * and 5 with neither used the result is [5, 3]; for a double 4 with one used it is [4, 4, 4].
     * The first pass only sizes the array, and the second fills it.
     */
    public final int[] getAvailableDice() {
        int count = 0;
        if (!diceUsed[0]) {
            count++;
        }
        if (!diceUsed[1]) {
            count++;
        }
        if (!diceUsed[2]) {
            count++;
        }
        if (!diceUsed[3]) {
            count++;
        }

        if (count == 0) {
            return null;
        }
        int[] arr = new int[count];
        count = 0;

        if (dice[0] == dice[1]) {

            if (!diceUsed[0]) {
                arr[count++] = dice[0];
            }
            if (!diceUsed[1]) {
                arr[count++] = dice[1];
            }
            if (!diceUsed[2]) {
                arr[count++] = dice[2];
            }
            if (!diceUsed[3]) {
                arr[count] = dice[3];
            }
        } else {
            if (dice[0] > dice[1]) {
                if (!diceUsed[0]) {
                    arr[count++] = dice[0];
                }
                if (!diceUsed[1]) {
                    arr[count] = dice[1];
                }
            } else {
                if (!diceUsed[1]) {
                    arr[count++] = dice[1];
                }
                if (!diceUsed[0]) {
                    arr[count] = dice[0];
                }
            }
        }
        return arr;
    }

    /**
     * Applies the move through applyMove and, only on success, rebuilds the derived flags and pip
     * counts; a refused move leaves them as they were.
     */
    public final boolean move(int from, int to) {
        if (tryMove(from, to)) {
            updateHomeFlags();
            updateNoContact();
            updateBlockade();
            updatePipCounts();

            return true;
        } else {
            return false;
        }
    }

    // called from the move procedure above
    private boolean tryMove(int from, int to) {
        return applyMove(from, to, false, 0);
    }

    /**
     * Moves one checker, claims the die whose value matches the distance, and records the move in
     * moveHistory unless reverse is set. With reverse it undoes an earlier move passed with from
     * and to swapped, and frees die slot dieSlot instead of claiming one. It checks neither
     * direction, distance nor whose turn it is; callers use canMove, getLegalTargets or
     * canPlayFromDie for that. It returns false when the target holds two or more opposing
     * checkers.
     */
    private boolean applyMove(int from, int to, boolean reverse, int dieSlot) {
        boolean ok = false;
        int hit = 0;
        int die = -1;

        // if we're back tracking (undoing a move), then reduce the move count
        if (reverse) {
            moveCount--;
        } else {
            moveCount++;
        }

        if (from == 100) {              // white is on the bar
            if (points[to] == -1) { // hit a blot
                whiteBar--;          // pop from bar
                blackBar++;
                hit = -1;
                points[to] = 1;      // push on destination
                // White enters on index die-1, so entering on index 3 uses a 4.
                die = claimDie(to + 1);
                ok = true;
            } else if (points[to] >= 0) { // ok not a blot
                whiteBar--;                // pop from bar
                points[to]++;      // push on destination
                die = claimDie(to + 1);
                ok = true;
            }
            if (ok && !reverse) {                 // we don't add reversed moves to the history
                moveHistory.addMove(to, from, hit, die);
            }
            return ok;
        }

        if (from == -100) {                             // black is on the bar
            if (points[to] == 1) { // hit a blot
                whiteBar++;
                blackBar--;          // pop from bar
                hit = 1;
                points[to] = -1;     // push on destination
                die = claimDie(23 - to + 1);  // black enters from the far end of the board
                ok = true;
            } else if (points[to] <= 0) { // ok not a blot
                blackBar--;                // pop from bar
                points[to]--;      // push on destination
                die = claimDie(23 - to + 1);              // black enters from the far end of the board
                ok = true;
            }
            if (ok && !reverse) {                 // we don't add reversed moves to the history
                moveHistory.addMove(to, from, hit, die);
            }
            return ok;
        }


        // a piece moving off the board
        if (to == 99) {              // black bears off
            // from+1 is the distance a black checker needs to bear off, so a checker on index 2
            // needs a 3.
            if (points[from] <= -1) {
                blackOff++;
                points[from]++;             // double negative!
                ok = true;

                die = claimDie(from + 1);
                // no die matches exactly, so use an unused larger one
                if (die == -1) {
                    // Takes the first unused die above the distance, in slot order; canPlayFromDie
                    // decides beforehand whether such an overshoot is allowed.
                    for (int i = 0; i < 4; i++) {
                        if (!diceUsed[i] && dice[i] > from + 1) {
                            die = i;
                            diceUsed[i] = true;
                            break;                      // found a die to use so break out of the for i loop
                        }
                    }
                }

                if (!reverse) {
                    moveHistory.addMove(to, from, 0, die);
                }
                return ok;
            }

        } else if (to == 98) {              // white bears off
            if (points[from] >= 1) {
                whiteOff++;
                points[from]--;
                ok = true;

                // White's distance off is 24-from: a checker on 21 needs a 3, or, with no 3 left,
                // the first unused die above 3.
                die = claimDie(23 - from + 1);
                // no die matches exactly, so use an unused larger one
                if (die == -1) {
                    for (int i = 0; i < 4; i++) {
                        if (!diceUsed[i] && dice[i] > 23 - from + 1) {
                            die = i;
                            diceUsed[i] = true;
                            break;                      // found a die to use so break out of the for i loop
                        }
                    }
                }

                if (!reverse) {
                    moveHistory.addMove(to, from, 0, die);
                }
                return ok;
            }

        } else {
            // Reached only on undo: a white checker borne off from point to goes back onto the
            // board, and the die it used is freed.
            if (from == 98) { // white is trying to move a piece that has been backed off the board
                if (reverse) { // back tracking the move
                    if (whiteOff > 0) {
                        whiteOff--;
                        points[to]++;
                        diceUsed[dieSlot] = false;    // set the die used back to false
                        return true;
                    }
                }
                return false;
            }

            if (from == 99) { // black is trying to move a piece that has been backed off the board
                if (reverse) { // back tracking the move
                    if (blackOff > 0) {
                        blackOff--;
                        points[to]--;
                        diceUsed[dieSlot] = false;    // set the die used back to false
                        return true;
                    }
                }
                return false;
            }
        }

        // Plain board distance; with from 3 and to 7 this is 4, which claimDie must find among the
        // unused dice.
        int spaces = Math.abs(to - from);

        // black moving
        if (points[from] < 0) {
            // Matches undoing a black bar entry, where the board point is from and the bar is to;
            // the checker goes back to blackBar.
            if (to == -100) { // black moving to bar
                points[from]++;
                blackBar++;
                if (reverse) {
                    diceUsed[dieSlot] = false;
                } else {
                    die = claimDie(23 - from + 1);
                }
                ok = true;
            } else if (points[to] == 1) { // hit a blot
                points[from]++;
                whiteBar++;
                hit = 1;
                points[to] = -1;
                if (reverse) {
                    diceUsed[dieSlot] = false;
                } else {
                    die = claimDie(spaces);
                }
                ok = true;
            } else if (points[to] <= 0) { // ok not a blot
                points[from]++;           // double negative!
                points[to]--;
                if (reverse) {
                    diceUsed[dieSlot] = false;
                } else {
                    die = claimDie(spaces);
                }
                ok = true;
            }
            // white moving
        } else if (points[from] > 0) {
            // Matches undoing a white bar entry; the checker returns to whiteBar, and when not
            // reversing the die claimed is from+1.
            if (to == 100) {
                points[from]--;
                whiteBar++;
                if (reverse) {
                    diceUsed[dieSlot] = false;
                } else {
                    die = claimDie(from +1);
                }
                ok = true;
            } else if (points[to] == -1) { // hit a blot
                points[from]--;
                blackBar++;
                hit = -1;
                points[to] = 1;
                if (reverse) {
                    diceUsed[dieSlot] = false;
                } else {
                    die = claimDie(spaces);
                }
                ok = true;
            } else if (points[to] >= 0) { // ok not a blot
                points[from]--;
                points[to]++;

                if (reverse) {
                    diceUsed[dieSlot] = false;
                } else {
                    die = claimDie(spaces);
                }
                ok = true;
            }
        }

        // we don't add reversed moves to the history
        if (ok && !reverse) {
            moveHistory.addMove(to, from, hit, die);
        }

        return ok;
    }

    /**
     * Marks and returns the first unused slot whose value equals spaces, or -1 if none does. For
     * doubles the lowest free slot is spent first, so slots go 0, 1, 2, 3.
     */
    private int claimDie(int spaces) {
        for (int i = 0; i < 4; i++) {
            if (dice[i] == spaces && !diceUsed[i]) {
                diceUsed[i] = true;
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks only the target point and the direction, not the distance or dice. A target is open
     * when it is empty, held by the mover, or holds a lone opposing checker. Targets outside 0-23,
     * including the bear-off codes, return false, as does an empty from point.
     */
    public final boolean canMove(int from, int to) {
        if (to >= points.length || to < 0) {
            return false;

        } else if (from == 100) { // moving from bar
            if (points[to] >= -1) { // open point or a single opposing blot
                return true;
            }
            return false;

        } else if (from == -100) { // moving from bar
            if (points[to] <= 1) { // open point or a single opposing blot
                return true;
            }
            return false;

        } else if (from < 0 || from >= points.length) {
            return false;

        }

        if (points[from] < 0) {
            if (to > from) {
                return false;  // black can only move backward
            } else {
                if (points[to] <= 1) { // open point or a single opposing blot
                    return true;
                }
            }

        } else if (points[from] > 0) {
            if (to < from) {
                return false;    // white can only move forward
            } else {
                if (points[to] >= -1) { // open point or a single opposing blot
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Marks each board point that one unused die can reach from point. Bar codes map the die to
     * the entry point: white enters on die-1 and black on 24-die, so a black 2 enters on 22.
     * Bear-off targets are never marked; canPlayFrom answers those.
     */
    public final boolean[] getLegalTargets(int point) {
        boolean[] returnBool = new boolean[24];           // init 24 length

        for (int i = 0; i < returnBool.length; i++) {
            returnBool[i] = false;
        }

        if (point == -1 || point == 98 || point == 99) {
            return returnBool;                    // either an error or a bear off
        }

        if (point == -100) { // black moving from bar
            // check all dice to see if legal
            for (int d = 0; d < 4; d++) {
                if (!diceUsed[d] && canMove(point, 23 - (dice[d] - 1))) {
                    returnBool[23 - (dice[d] - 1)] = true;
                }
            }
            return returnBool;

        } else if (point == 100) { // white moving from bar
            // check all dice to see if legal
            for (int d = 0; d < 4; d++) {
                if (!diceUsed[d] && canMove(point, dice[d] - 1)) {
                    returnBool[dice[d] - 1] = true;
                }
            }
            return returnBool;

        } else if (points[point] > 0) {
            // A white checker on the bar must enter first, so board checkers get no targets while
            // whiteBar is positive.
            if (point == 23 || whiteBar > 0) { // unable to move
                return returnBool;
            }
            // check all dice to see if legal
            for (int d = 0; d < 4; d++) {
                // A target past 23 fails canMove's range check, so large dice near the end yield
                // nothing.
                if (!diceUsed[d] && canMove(point, point + dice[d])) {
                    returnBool[point + dice[d]] = true;
                }
            }
            return returnBool;

        } else if (points[point] < 0) {
            if (point == 0 || blackBar > 0) {         // unable to move
                return returnBool;
            }

            // check all dice to see if legal
            for (int d = 0; d < 4; d++) {
                if (!diceUsed[d] && canMove(point, point - dice[d])) {
                    returnBool[point - dice[d]] = true;
                }
            }

            return returnBool;
        }

        return returnBool;                    // either an error or empty point
    }

    /**
     * Asks whether a checker on point can bear off with any unused die.
     */
    public final boolean canPlayFrom(int point) {
        return canPlayFromDie(point, -1);
    }

    /**
     * Bear-off rule for the side to move: the checker must belong to that side, and all of that
     * side's checkers must be home. An exact die always works; a larger die works only if no own
     * checker sits farther from home. checkDie -1 accepts any die, otherwise only slot checkDie.
     * Example: white on 20 needs a 4, and with an unused 6 and no white on 18 or 19 it returns
     * true.
     */
    private boolean canPlayFromDie(int point, int checkDie) {
        if (point < 0 || point > 23) {
            return false; // out of bounds
        }

        if (turn == 1 && !blackAllHome) {
            return false; // black not all home
        }
        if (turn == 0 && !whiteAllHome) {
            return false; // white not all home
        }
        boolean hasLarger = false;
        int largerDie = -1;
        // White's distance to bear off; black replaces it with point+1 below.
        int sumdie = 23 - point + 1;

        // white moves on off
        if (turn == 0) {
            if (points[point] >= 1) { // has counters
                for (int n = 0; n < 4; n++) {
                    if (!diceUsed[n] && dice[n] == sumdie) { // this die works
                        if (checkDie == -1) { // don't care which die
                            return true;
                        } else {
                            if (n == checkDie) {
                                return true; // matches specified die
                            }
                        }
                    } else if (!diceUsed[n] && dice[n] > sumdie) {
                        // White keeps the first larger die found in slot order, while black's loop
                        // below keeps the last.
                        if (largerDie == -1) {
                            largerDie = n; // larger die found
                            hasLarger = true;
                        }
                    }
                }

                if (hasLarger) { // die found which is larger than space remaining
                    // no counters may remain on higher points
                    for (int n = point - 1; n >= 18; n--) {
                        if (points[n] >= 1) {
                            return false; // counters present in higher point
                        }
                    }
                    if (checkDie == -1) {
                        return true; // don't care which die
                    } else {
                        if (largerDie == checkDie) {
                            return true;
                        }
                    }
                }
            }
            // black moves on off
        } else if (turn == 1) {
            if (points[point] <= -1) { // has counters
                sumdie = point + 1;
                for (int n = 0; n < 4; n++) {
                    if (!diceUsed[n] && dice[n] == sumdie) { // this die works
                        if (checkDie == -1) { // don't care which die
                            return true;
                        } else {
                            if (n == checkDie) { // matches specified die 
                                return true;
                            }
                        }
                    } else if (!diceUsed[n] && dice[n] > sumdie) {
                        hasLarger = true;
                        largerDie = n; // larger die found

                    }
                }
                if (hasLarger) { // die found which is larger than space remaining
                    // no counters may remain on higher points
                    for (int n = point + 1; n <= 5; n++) {
                        if (points[n] <= -1) {
                            return false; // counters present in higher point
                        }
                    }
                    if (checkDie == -1) { // don't care which die
                        return true;
                    } else {
                        if (largerDie == checkDie) {
                            return true;
                        }
                    }
                }
            }
        }
        return false; // no dice allow offboard move
    }

    /**
     * The turn ends when the number of moves made equals the search's maximum or when no die is
     * left; with maxDiceUsable 0, it is over before any move.
     */
    public final boolean isTurnOver() {
        if (moveCount == maxDiceUsable) {
            return true;
        } else {
            if (diceUsed[0] && diceUsed[1] && diceUsed[2] && diceUsed[3]) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reads any location by the same codes moves use: 100 and -100 for the bars (both bar counts
     * are positive), 98 and 99 for the off trays, and 0-23 for the board. Anything else reads as
     * 0.
     */
    public final int getPoint(int pointNum) {
        if (pointNum == 100) {
            return whiteBar;
        } else if (pointNum == -100) {
            return blackBar;
        } else if (pointNum == 99) {
            return blackOff;
        } else if (pointNum == 98) {
            return whiteOff;
        } else if (pointNum >= 0 && pointNum < points.length) {
            return points[pointNum];
        } else {
            return 0;
        }
    }

    /**
     * Deep copy made by round-tripping through serialize; fields that are not serialized, such as
     * maxDiceUsable, diceLimit and random, start fresh in the copy.
     */
    private GameState copy() {
        return new GameState(serialize());
    }

    /**
     * Returns 1 when black has all 15 off, 0 for white, and -1 while the game goes on, matching
     * the turn encoding.
     */
    public final int getWinner() {
        if (blackOff == 15) {
            return 1;

        } else if (whiteOff == 15) {
            return 0;
        }

        return -1;
    }

    /**
     * 3 means no winner yet. Otherwise it is 0 if the loser has borne off at least one checker. If
     * not, it is 2 when the loser still has a checker in the winner's home board (18-23 for a
     * white win, 0-5 for a black win), and 1 otherwise.
     */
    public final int getWinType() {
        if (getWinner() == 0) {

            if (blackOff == 0) {
                int baseLevel = -1;
                for (int i = 23; i > 17; i--) {
                    if (points[i] <= -1) {
                        baseLevel = i;
                        break;
                    }
                }
                if (baseLevel >= 18) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }

        } else if (getWinner() == 1) {

            if (whiteOff == 0) {
                int baseLevel = -1;
                for (int i = 0; i < 6; i++) {
                    if (points[i] >= 1) {
                        baseLevel = i;
                        break;
                    }
                }
                if (baseLevel >= 0) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        } else {
            return 3;
        }
    }

    /**
     * Returns 0 to x-1: the remainder of nextInt by x lies strictly between -x and x, and abs
     * folds it onto the non-negative side. An x of 0 would throw on the remainder, so it logs and
     * returns 0 instead.
     */
    public final int rollDie(int x) {
        if (x != 0) {
            if (random == null) {
                random = new Random();
            }
            return Math.abs(random.nextInt() % x);
        } else {
            System.out.println("Sanity check " + x);
            return 0;
        }
    }

    /**
     * Scans history slots from 3 down to 0 and returns the tos entry of the first slot whose froms
     * entry equals the argument, so the latest matching slot wins; returns -1 when none match.
     */
    public final int getHistoryEntry(int to) {
        for (int m = 3; m >= 0; m--) {
            if (moveHistory.froms[m] == to) {
                return moveHistory.tos[m];
            }
        }
        return -1;
    }

    /**
     * Undoes a recorded move: the entry is removed from the history, then applyMove in reverse
     * mode moves the checker on from back to to and frees the stored die slot. A stored hit then
     * restores the captured checker. For example, undoing a white checker that hit a black blot on
     * 7 takes points[7] from 0 back to -1 and lowers blackBar by one.
     */
    public final void undoMove(int from, int to) {
        // search through the history to find the index for the matching (from,to) move
        byte idx;
        if ((idx = moveHistory.indexOf(from, to)) >= 0) {
            byte hit = moveHistory.hits[idx];
            byte dieSlot = moveHistory.diceIndexUsed[idx];

            System.out.println("Undoing move " + idx);
            System.out.println(moveHistory.toString());

            moveHistory.remove(idx);

            applyMove(from, to, true, dieSlot);

            // de-hit if necessary
            if (hit != 0) {
                points[from] += hit;
            }
            if (hit >= 1) {
                whiteBar--;
            } else if (hit <= -1) {
                blackBar--;
            }
            
            // applyMove does not rebuild the derived fields, so they are refreshed here, just as
            // move does.
            updateHomeFlags();
            updateNoContact();
            updateBlockade();
            updatePipCounts();
        }
    }

    /**
     * A white checker on point p is 24-p pips from off, and a black one is p+1, so a white checker
     * on 20 counts 4 and a black checker on 3 counts 4.
     */
    private void updatePipCounts() {
        blackPips = 0;
        whitePips = 0;
        for (int point = 0; point < 24; point++) {
            if (points[point] > 0) {     // distance from bar to point, see reset() for how counters are placed
                whitePips += points[point] * (23 - point + 1);
            } else if (points[point] < 0) {
                blackPips += Math.abs(points[point]) * (point + 1);
            }
        }

        whitePips += whiteBar * 24;
        blackPips += blackBar * 24;
    }


    /**
     * Runs the move search on a copy so the live board is left as it is, then logs the result.
     */
    private void findMaxDiceUsable() {
        searchMoves(copy(), new Move());

        String diceStr = "" + dice[0] + "," + dice[1];
        if (dice[0] == dice[1]) {
            diceStr += "," + dice[2] + "," + dice[3];
        }

        System.out.println(
                "Maximum dice usable: "
                + maxDiceUsable
                + " (" + diceStr + ")"
                + " turn=" + ((turn == 1) ? "black" : "white")
                + " whitebar=" + whiteBar
                + " blackbar=" + blackBar);


    }

    /**
     * Depth-first search for the largest number of dice the roll can play. g is a copy; each
     * candidate move is applied to g, explored further on a fresh copy with the move appended to
     * m, and then undone, either by restoring g from bytes saved beforehand or by reversing the
     * manual bear-off edits. Results go into this instance's maxDiceUsable, and the loops stop
     * once it reaches diceLimit, since no path can play more.
     */
    final private void searchMoves(GameState g, Move m) {
        // Only the outermost call starts with an empty path, so the limit and the result are reset
        // once per search.
        if (m.count == 0) {
            diceLimit = 2;
            if (g.dice[0] == dice[1]) {
                diceLimit = 4;
            }
            maxDiceUsable = 0;
        }
        int movecount = 0;
        byte[] bytes = null;
        if (turn == 0) { // white turn
            // With a checker on the bar, only bar entries are tried, matching getLegalTargets.
            if (g.whiteBar > 0) {
                for (int d = 0; d < 4 && maxDiceUsable < diceLimit; d++) {
                    if (!g.diceUsed[d] && g.canMove(100, g.dice[d] - 1)) {
                        movecount++;
                        Move mp = m.copy();
                        mp.add(100, g.dice[d] - 1);
                        bytes = g.serialize();
                        g.move(100, g.dice[d] - 1);
                        // All four slots used means the roll is spent (slots 2 and 3 of a
                        // non-double are marked used from the start), so the path length is final.
                        if (g.diceUsed[0] && g.diceUsed[1] && g.diceUsed[2] && g.diceUsed[3]) {
                            // it's safe to check the count directly
                            if (mp.count > maxDiceUsable) {
                                maxDiceUsable = mp.count;
                            }
                        } else {
                            searchMoves(g.copy(), mp);
                        }
                        // Restores g to its state before this move so the next die is tried from
                        // the same position.
                        g.deserialize(bytes);
                    }
                }

                // No playable die at this level ends the path, so its length so far is a candidate
                // maximum.
                if (movecount == 0) {
                    if (m.count > maxDiceUsable) {
                        maxDiceUsable = m.count;
                        // the bar is not clear and we are unable to move any counters
                    }
                }

            } else {
                for (int d = 0; d < 4 && maxDiceUsable < diceLimit; d++) {
                    if (g.diceUsed[d]) {
                        continue;
                    }
                    
                    for (int i = 0; i < 24 && maxDiceUsable < diceLimit; i++) {
                        
                        // Bear-off is checked before a normal move; when it applies, the board
                        // move with the same die is not tried from that point.
                        if (g.canPlayFromDie(i, d)) {
                            movecount++;
                            Move mp = m.copy();
                            mp.add(i, 98);
                            // The bear-off is applied by hand rather than through move, so it is
                            // reversed by hand right after the recursion.
                            g.whiteOff++;
                            g.points[i]--;
                            g.diceUsed[d] = true;
                            
                            if (g.diceUsed[0] && g.diceUsed[1] && g.diceUsed[2] && g.diceUsed[3]) {
                                if (mp.count > maxDiceUsable) {
                                    maxDiceUsable = mp.count;
                                }
                            } else {
                                searchMoves(g.copy(), mp);
                            }
                            
                            g.whiteOff--;
                            g.points[i]++;
                            g.diceUsed[d] = false;
                        } else if (g.canMove(i, i + g.dice[d])) {
                            
                            movecount++;
                            Move mp = m.copy();

                            mp.add(i, i + g.dice[d]);
                            bytes = g.serialize();
                            g.move(i, i + g.dice[d]);
                            if (g.diceUsed[0] && g.diceUsed[1] && g.diceUsed[2] && g.diceUsed[3]) {
                                // it's safe to check the count directly
                                if (mp.count > maxDiceUsable) {
                                    maxDiceUsable = mp.count;
                                }
                            } else {
                                searchMoves(g.copy(), mp);
                            }
                            // restore state
                            g.deserialize(bytes);
                        }
                    }

                    // movecount accumulates over all dice in this call, so this fires only while
                    // no die tried so far has produced a move.
                    if (movecount == 0) {
                        if (m.count > maxDiceUsable) {
                            maxDiceUsable = m.count;
                        }
                    }
                }
            } // end of if whiteBar > 0
        } // end of white turn


        if (turn == 1) { // black turn
            if (g.blackBar > 0) {
                for (int d = 0; d < 4 && maxDiceUsable < diceLimit; d++) {
                    if (!g.diceUsed[d] && g.canMove(-100, 23 - (g.dice[d] - 1))) {
                        movecount++;
                        Move mp = m.copy();
                        mp.add(-100, 23 - (g.dice[d] - 1));
                        bytes = g.serialize();
                        g.move(-100, 23 - (g.dice[d] - 1));
                        if (g.diceUsed[0] && g.diceUsed[1] && g.diceUsed[2] && g.diceUsed[3]) {
                            // it's safe to check the count directly
                            if (mp.count > maxDiceUsable) {
                                maxDiceUsable = mp.count;
                            }
                        } else {
                            searchMoves(g.copy(), mp);
                        }
                        g.deserialize(bytes);
                    }
                }

                if (movecount == 0) {
                    if (m.count > maxDiceUsable) {
                        maxDiceUsable = m.count;
                    }
                }

            } else {
                // check to see if we can play out before looping points
                for (int d = 0; d < 4; d++) {
                    // Black's loop checks the limit at the top of each die and returns outright
                    // once the limit is reached.
                    if (maxDiceUsable >= diceLimit) {
                        return;
                    }
                    if (g.diceUsed[d]) {
                        continue;
                    }
                    for (int i = 23; i >= 0 && maxDiceUsable < diceLimit; i--) {
                        if (g.canPlayFromDie(i, d)) {
                            movecount++;
                            Move mp = m.copy();
                            mp.add(i, 99);
                            g.blackOff++;
                            g.points[i]++;
                            g.diceUsed[d] = true;
                            if (g.diceUsed[0] && g.diceUsed[1] && g.diceUsed[2] && g.diceUsed[3]) {
                                // it's safe to check the count directly
                                if (mp.count > maxDiceUsable) {
                                    maxDiceUsable = mp.count;
                                }
                            } else {
                                searchMoves(g.copy(), mp);
                            }
                            g.blackOff--;
                            g.points[i]--;
                            g.diceUsed[d] = false;
                        } else if (g.canMove(i, i - g.dice[d])) {
                            movecount++;
                            Move mp = m.copy();
                            mp.add(i, i - g.dice[d]);
                            bytes = g.serialize();
                            g.move(i, i - g.dice[d]);
                            if (g.diceUsed[0] && g.diceUsed[1] && g.diceUsed[2] && g.diceUsed[3]) {
                                // it's safe to check the count directly
                                if (mp.count > maxDiceUsable) {
                                    maxDiceUsable = mp.count;
                                }
                            } else {
                                searchMoves(g.copy(), mp);
                            }
                            // restore state
                            g.deserialize(bytes);
                        }
                    }

                    if (movecount == 0) {
                        if (m.count > maxDiceUsable) {
                            maxDiceUsable = m.count;
                        }
                    }
                }

            }
        }
    }


    /**
     * Writes in a fixed order that deserialize reads back: the four dice with their used flags,
     * the 24 points, turn, moveCount, bars and off counts, pip counts, the four derived flags,
     * turnNumber, then the length-prefixed history bytes. Any change to the order must be made in
     * both methods. maxDiceUsable and diceLimit are not written. Returns null if writing throws.
     */
    public final byte[] serialize() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);

            for (int n = 0; n < 4; n++) {
                daos.writeInt(dice[n]);
                daos.writeBoolean(diceUsed[n]);
            }

            for (int n = 0; n < 24; n++) {
                daos.writeByte(points[n]);
            }

            daos.writeInt(turn);
            daos.writeInt(moveCount);
            daos.writeByte(whiteBar);
            daos.writeByte(blackBar);
            daos.writeByte(whiteOff);
            daos.writeByte(blackOff);

            daos.writeInt(whitePips);
            daos.writeInt(blackPips);

            daos.writeBoolean(whiteAllHome);
            daos.writeBoolean(blackAllHome);
            daos.writeBoolean(noContact);
            daos.writeBoolean(blockade);

            daos.writeInt(turnNumber);

            // Requires moveHistory to be non-null.
            byte[] moveHistoryBytes = moveHistory.toBytes();

            daos.writeInt(moveHistoryBytes.length);
            daos.write(moveHistoryBytes, 0, moveHistoryBytes.length);

            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Reads the fields in serialize's order. Because the exception is swallowed, a failure part
     * way leaves earlier fields overwritten and later ones unchanged.
     */
    private void deserialize(byte[] bytes) {
        DataInputStream dais = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            for (int n = 0; n < 4; n++) {
                dice[n] = dais.readInt();
                diceUsed[n] = dais.readBoolean();
            }
            for (int n = 0; n < 24; n++) {
                points[n] = dais.readByte();
            }

            turn = dais.readInt();
            moveCount = dais.readInt();
            whiteBar = dais.readByte();
            blackBar = dais.readByte();
            whiteOff = dais.readByte();
            blackOff = dais.readByte();

            whitePips = dais.readInt();
            blackPips = dais.readInt();

            whiteAllHome = dais.readBoolean();
            blackAllHome = dais.readBoolean();
            noContact = dais.readBoolean();
            blockade = dais.readBoolean();
            turnNumber = dais.readInt();

            int moveHistoryBytesCount = dais.readInt();
            // The length prefix sizes the buffer; readFully throws on short input, which lands in
            // the catch.
            byte[] moveHistoryBytes = new byte[moveHistoryBytesCount];
            dais.readFully(moveHistoryBytes);
            moveHistory = new Move(moveHistoryBytes);
        } catch (Exception e) {
            // a truncated or malformed state is ignored
        }
    }

    /**
     * Buckets the position for the side to move. It is 3 unless that side is all home, 2 if the
     * opponent has a checker on the bar, and 0 with no contact. Otherwise it is 1 when, in the
     * mover's home board (18-23 for white, 5 down to 0 for black), a point with two or more
     * opposing checkers comes at or after the first point holding the mover's checker.
     */
    public final int classifyPosition() {
        int ret = 3;
        if (turn == 0) {
            if (whiteAllHome) {
                if (blackBar > 0) {
                    ret = 2;
                } else {
                    if (noContact) {
                        ret = 0;  // race
                    } else {
                        boolean whiteFound = false;
                        for (int point = 18; point < 24; point++) {
                            if (points[point] >= 1) {
                                whiteFound = true;
                            }
                            if (whiteFound) {
                                if (points[point] <= -2) {
                                    ret = 1;    // paired in white's home board
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (blackAllHome) {
                if (whiteBar > 0) {
                    ret = 2;
                } else {
                    if (noContact) {
                        ret = 0;    // race
                    } else {
                        boolean blackFound = false;
                        for (int point = 5; point >= 0; point--) {
                            if (points[point] <= -1) {
                                blackFound = true;
                            }
                            if (blackFound) {
                                if (points[point] >= 2) {
                                    ret = 1;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * The longest run of adjacent points with two or more white checkers over 6-23 is kept in
     * blackobstacle, and the longest run with two or more black checkers over 0-16 in
     * whiteobstacle. A run of four in either gives 1; white holding 8, 9, 10 and 11 is such a run.
     */
    public final int getBlockStatus() {
        // 0 - no block of four or more made points, 1 - such a block exists
        int ret = 0;
        int whiteobstacle = 0;
        int blackobstacle = 0;

        int consecutive = 0;
        for (int x = 6; x < 24; x++) {
            if (points[x] >= 2) {
                consecutive++;
            } else {
                if (consecutive > blackobstacle) {
                    blackobstacle = consecutive;
                }
                consecutive = 0;
            }
        }
        // A run that reaches the last index never meets a breaking point, so it is checked after
        // the loop.
        if (consecutive > blackobstacle) {
            blackobstacle = consecutive;
        }

        consecutive = 0;
        for (int x = 0; x < 17; x++) {
            if (points[x] <= -2) {
                consecutive++;
            } else {
                if (consecutive > whiteobstacle) {
                    whiteobstacle = consecutive;
                }
                consecutive = 0;
            }
        }
        if (consecutive > whiteobstacle) {
            whiteobstacle = consecutive;
        }
        if (whiteobstacle >= 4 || blackobstacle >= 4) {
            ret = 1;
        }

        return ret;
    }

    /**
     * Scores the pip race from the mover's side: fewer pips is better, so the difference is the
     * opponent's pips minus the mover's. The checks run in order, giving 0 for -25 or less, 1 for
     * -24 to -5, 4 for 30 or more, 3 for 20-29, 2 for 10-19 and 5 for -4 to 9. White to move with
     * 150 pips against black's 167 gives 17, which is bucket 2.
     */
    public final int getRaceBucket() {
        int moverLead = blackPips - whitePips;
        if (turn == 1) {
            moverLead = whitePips - blackPips;
        }

        if (moverLead <= -25) {
            return 0;
        }
        if (moverLead <= -5) {
            return 1;
        }
        if (moverLead >= 30) {
            return 4;
        }
        if (moverLead >= 20) {
            return 3;
        }
        if (moverLead >= 10) {
            return 2;
        }

        return 5;
    }
}
