/**
 * Vertical offsets of the lanes.
 */
public class LaneLayout {
    /**
     * Indexed by lane 0 to 2. These are the y positions for rafts, shots and the stunt sign.
     */
    public static final int[] rowOffsets = { 30, 50, 72 };
}
