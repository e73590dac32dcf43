/*
 * Holds one k_2 instance per object, created empty, with a shared factory in Companion.
 */
package app.cache3;

import e9.k_2;

public final class RecentSamples {
    public static final RecentSamplesFactory Companion = new RecentSamplesFactory();
    public final k_2 samples = new k_2();
}
