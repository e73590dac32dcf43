/*
 * Eligibility outcome that denies eligibility and records the RefusalReason.
 */
package app.cache3;

/** Refused, for [reason]. */
public record Refused(
    RefusalReason reason
) implements Eligibility {

    @Override
    public String toString() {
        return "Refused(reason=" + reason + ")";
    }
}
