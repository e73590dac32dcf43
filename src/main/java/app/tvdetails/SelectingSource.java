/*
 * Immutable value holding an attempt number and a total for the source-selection state, with
 * value-based equality so two instances with the same pair compare equal.
 */
package app.tvdetails;

import text.FormatUtil;

public final class SelectingSource implements SourceState {
    public final int attempt;
    public final int total;

    public SelectingSource(int attempt, int total) {
        this.attempt = attempt;
        this.total = total;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SelectingSource)) return false;
        SelectingSource that = (SelectingSource) other;
        if (attempt != that.attempt) return false;
        return total == that.total;
    }

    public final int hashCode() {
        // Combines as 31 * attempt + total; for attempt 2 and total 5 that is 62 + 5 = 67,
        // consistent with equals since both fields feed it.
        return Integer.hashCode(total) + (Integer.hashCode(attempt) * 31);
    }

    @Override
    public final String toString() {
        return FormatUtil.format(attempt, total, "SelectingSource(attempt=", ", total=", ")");
    }
}
