/*
 * Fieldless value type: every instance equals every other, and its hash and text form are built
 * only from the fixed numbers 300, 2 and 180000.
 */
package app.cache3;

public final class SmoothingParams {
    @Override public boolean equals(Object o) {
        return o instanceof SmoothingParams;
    }

    @Override public int hashCode() {
        int hash = Integer.hashCode(300);
        hash = 31 * hash + Integer.hashCode(2);
        hash = 31 * hash + Long.hashCode(180000L);
        return hash;
    }

    @Override public String toString() {
        return "Params(smoothPolls=300, maxReturns=2, probeMs=180000)";
    }
}
