/*
 * Builds a lookup table from SourceStatus ordinals to small branch numbers, so a switch over a
 * status can index this array and branch on 1 to 5.
 */
package app.tvdetails;

import app.preparation.SourceStatus;

public abstract class SourceStatusMap {
    public static final int[] $SwitchMap$app$preparation$SourceStatus;

    // Maps status ordinals to switch branch numbers.
    static {
        // Sized to the enum's constant count; slots not assigned below stay 0, and writing index
        // 11 needs at least twelve constants.
        int[] map = new int[SourceStatus.values().length];
        try {
            SourceStatus status = SourceStatus.NoCandidates;
            // Each write sits in its own try, so a NoSuchFieldError from the enum reference skips
            // just that entry and leaves the rest of the table intact.
            map[10] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SourceStatus status = SourceStatus.NoCandidates;
            map[11] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SourceStatus status = SourceStatus.NoCandidates;
            map[8] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SourceStatus status = SourceStatus.NoCandidates;
            map[7] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SourceStatus status = SourceStatus.NoCandidates;
            map[9] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$preparation$SourceStatus = map;
    }
}
