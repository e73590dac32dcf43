/*
 * Singleton PlayerToggle whose isAvailable always returns true. Any two ConsumeAction objects
 * compare equal, and hashCode returns a constant, so equal objects always hash alike.
 */
package app.player;

public final class ConsumeAction implements PlayerToggle {
    public static final ConsumeAction INSTANCE = new ConsumeAction();

    @Override
    public boolean isAvailable() {
        return !false;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConsumeAction)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return 697971882;
    }

    public String toString() {
        // This text is the only thing that tells the toggles apart when they are printed.
        return "Consume";
    }
}
