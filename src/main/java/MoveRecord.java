/**
 * Holds one recorded move: whether the own side made it, the dice array as passed in, and its two
 * points narrowed to bytes.
 */
public final class MoveRecord {
    public boolean ownTurn;
    public byte[] dice;
    public byte fromPoint;
    public byte toPoint;

    public MoveRecord(boolean aOwnTurn, byte[] aDice, int aFrom, int aTo) {
        ownTurn = aOwnTurn;
        dice = aDice;
        fromPoint = (byte)aFrom;
        toPoint = (byte)aTo;
    }
}
