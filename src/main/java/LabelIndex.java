/**
 * Holds a label with its index; both fields are public and mutable.
 */
public final class LabelIndex {
    public String label = "";
    public int index = 0;

    // The owning instance is accepted but not kept.
    public LabelIndex(BoardCanvas owner, String label, int index) {
        // Label is stored as given, so null replaces the empty default.
        this.label = label;
        this.index = index;
    }
}
