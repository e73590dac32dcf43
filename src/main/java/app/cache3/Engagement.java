/*
 * Immutable pair of an engagement's time in milliseconds and its turn number, printed as
 * Engaged(...).
 */
package app.cache3;

/** An engagement: [atMs] when it happened, [atTurn] the turn then in progress. */
public record Engagement(long atMs, long atTurn) {

    @Override
    public String toString() {
        return "Engaged(atMs=" + atMs + ", atTurn=" + atTurn + ")";
    }
}
