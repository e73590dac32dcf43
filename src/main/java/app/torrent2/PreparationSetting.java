/*
 * Immutable pair of enabled and available flags, compared by value.
 */
package app.torrent2;

public final class PreparationSetting {
    public final boolean enabled;
    public final boolean available;

    /**
     * By default the setting is enabled but not available.
     */
    public PreparationSetting() {
        this(true, false);
    }

    public PreparationSetting(boolean enabled, boolean available) {
        this.enabled = enabled;
        this.available = available;
    }

    @Override
    public final boolean equals(Object object) {
        return this == object || object instanceof PreparationSetting
                && this.enabled == ((PreparationSetting) object).enabled
                && this.available == ((PreparationSetting) object).available;
    }

    @Override
    public final int hashCode() {
        // Computed as enabled*31 + available over the same fields equals compares. For the default
        // this gives 1231*31 + 1237 = 39398.
        return Boolean.hashCode(this.available) + Boolean.hashCode(this.enabled) * 31;
    }

    @Override
    public final String toString() {
        return "PreparationSetting(enabled=" + this.enabled + ", available=" + this.available + ")";
    }
}
