/*
 * Stateless singleton label for the waiting state, shown as wait or -; since every WaitState
 * equals every other, hashCode returns one fixed value to keep the contract.
 */
package app.cache3;

public final class WaitState implements StateLabel {
    public static final WaitState instance = new WaitState();

    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof WaitState;
    }

    @Override
    public final int hashCode() {
        return -772716265;
    }

    @Override
    public final String label() {
        return "wait";
    }

    @Override
    public final String symbol() {
        return "-";
    }

    @Override
    public final String toString() {
        return "Wait";
    }
}
