/*
 * Static set of integer error codes, built once when the class loads.
 */
package app.audio;

import java.util.Set;

public abstract class ErrorCodes {
    /** Decoding failed (4003) and decoder resources reclaimed (4006). */
    public static final Set retryableCodes = kotlin.collections.SetsKt.setOf(new Integer[]{4003, 4006});
}
