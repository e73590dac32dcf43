/*
 * Builds, once at class load, an int for each StopReason position that a switch uses as its case
 * number, with 0 meaning no case.
 */
package app.torrent.download;

/** Ordinal lookup table for switches over {@link StopReason}. */
public abstract class StopReasonMapping {
    public static final int[] $SwitchMap$app$torrent$download$StopReason;

    static {
        // Sized to the number of constants; slots never written stay 0, which sends that reason to
        // the switch's default branch.
        int[] mapping = new int[StopReason.values().length];
        try {
            // Each block touches a StopReason constant and writes one slot; a NoSuchFieldError
            // from that reference is swallowed, leaving the slot at 0 instead of failing class
            // initialization.
            StopReason reason = StopReason.Finished;
            // Slot 3 maps to case 1, slot 5 to case 2, slot 4 to case 3 and so on, so the reason
            // at position 3 takes the switch's first case.
            mapping[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            StopReason reason = StopReason.Finished;
            mapping[5] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            StopReason reason = StopReason.Finished;
            mapping[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            StopReason reason = StopReason.Finished;
            mapping[8] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            StopReason reason = StopReason.Finished;
            mapping[7] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            StopReason reason = StopReason.Finished;
            mapping[2] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            StopReason reason = StopReason.Finished;
            mapping[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            StopReason reason = StopReason.Finished;
            mapping[0] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            StopReason reason = StopReason.Finished;
            mapping[1] = 9;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$torrent$download$StopReason = mapping;
    }
}
