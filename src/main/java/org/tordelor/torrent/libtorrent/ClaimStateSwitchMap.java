/*
 * Builds, once at class initialization, an int table with one slot per ClaimState constant, and
 * fills slots 0 to 4 with case numbers 1 to 5. Each store sits in its own try block, so a
 * NoSuchFieldError leaves only that slot at 0 and the later stores still run.
 */
package org.tordelor.torrent.libtorrent;

import claims.ClaimState;

public abstract class ClaimStateSwitchMap {
    public static final int[] $SwitchMap$claims$ClaimState;

    static {
        // The fixed indices 0 to 4 need at least five ClaimState constants, because only
        // NoSuchFieldError is caught and an out-of-range store would fail class initialization.
        int[] mapping = new int[ClaimState.values().length];
        try {
            ClaimState state = ClaimState.Claiming;
            mapping[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ClaimState state = ClaimState.Claiming;
            mapping[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ClaimState state = ClaimState.Claiming;
            mapping[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ClaimState state = ClaimState.Claiming;
            mapping[3] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ClaimState state = ClaimState.Claiming;
            mapping[4] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$claims$ClaimState = mapping;
    }
}
