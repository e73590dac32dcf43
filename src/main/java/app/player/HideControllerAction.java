/*
 * Singleton PlayerToggle for HideController. isAvailable always returns true, equality holds for
 * any HideControllerAction, and hashCode is a constant, so equal objects hash the same.
 */
package app.player;

public final class HideControllerAction implements PlayerToggle {
    public static final HideControllerAction INSTANCE = new HideControllerAction();

    @Override
    public boolean isAvailable() {
        return !false;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HideControllerAction)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return -1461634544;
    }

    public String toString() {
        // The only per-type text that sets this toggle apart when it is logged or printed.
        return "HideController";
    }
}
