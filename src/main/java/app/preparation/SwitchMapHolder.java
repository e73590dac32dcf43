/*
 * Builds, at class load, an int table indexed by MetadataState ordinal, mapping ordinals 4, 5 and
 * 6 to case numbers 1, 2 and 3. Every other ordinal stays 0, which a switch on the table sends to
 * its default branch.
 */
package app.preparation;

import probing.MetadataState;

public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$app$preparation$PreparePhase;

    // Only the metadata-state table ends up in the field; the phase table is built and dropped.
    static {
        int[] phaseMap = new int[PreparePhase.values().length];
        try {
            phaseMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            PreparePhase phase = PreparePhase.Start;
            phaseMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            PreparePhase phase = PreparePhase.Start;
            phaseMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The array is sized by MetadataState.values().length, so that enum needs at least seven
        // constants. With fewer, the static initializer throws ArrayIndexOutOfBoundsException,
        // which the NoSuchFieldError handlers do not catch.
        int[] stateMap = new int[MetadataState.values().length];
        try {
            stateMap[4] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            MetadataState state = MetadataState.NoMetadata;
            stateMap[5] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            MetadataState state = MetadataState.NoMetadata;
            stateMap[6] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$preparation$PreparePhase = stateMap;
    }
}
