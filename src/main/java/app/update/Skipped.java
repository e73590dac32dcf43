/*
 * Stateless install outcome for an update that was not applied. One shared instance is used, every
 * Skipped equals every other, and status queries go to ComposeUtils.
 */
package app.update;

import app.content.ComposeUtils;
import app.manifest.Available;

public final class Skipped implements InstallResult {
    public static final Skipped instance = new Skipped();

    @Override
    public final boolean isFinished() {
        return ComposeUtils.isExpired(this);
    }

    @Override
    public final Available toStatus() {
        return ComposeUtils.getPlayableState(this);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Skipped)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The value is fixed because the type has no fields; every instance must simply return the
        // same number.
        return 1091360715;
    }

    @Override
    public final String toString() {
        return "Skipped";
    }
}
