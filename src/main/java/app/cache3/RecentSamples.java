/*
 * Holds one k_2 instance per object, created empty, with a shared factory in Companion.
 */
package app.cache3;

import kotlin.collections.ArrayDeque;

public final class RecentSamples {
    public static final RecentSamplesFactory Companion = new RecentSamplesFactory();
    public final ArrayDeque samples = new ArrayDeque();
}
