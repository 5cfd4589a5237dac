/**
 * Mutable pair of ints with public low and high fields.
 */
public final class IntPair {
    public int low;
    public int high;
}
