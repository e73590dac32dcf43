/*
 * Gives a switch over StopReason its case numbers, built once when the class loads.
 */
package app.torrent.download;

/** Ordinal lookup table for switches over {@link StopReason}. */
public abstract class ServiceStateMapping {
    public static final int[] $SwitchMap$app$torrent$download$StopReason;

    static {
        int[] mapping = new int[StopReason.values().length];
        try {
            StopReason reason = StopReason.Finished;
            // Slot 1 becomes case 1 and slot 0 becomes case 2; every other slot stays 0 and falls
            // to the default branch.
            mapping[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            StopReason reason = StopReason.Finished;
            mapping[0] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$torrent$download$StopReason = mapping;
    }
}
