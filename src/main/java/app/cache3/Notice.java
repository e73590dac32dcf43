/*
 * Immutable holder of the one Headline shown in a UI notification.
 */
package app.cache3;

/** Facts for the UI notification: what to show ([headline]). */
public record Notice(
    Headline headline
) {

    @Override
    public String toString() {
        return "Notice(headline=" + headline + ")";
    }
}
