/*
 * Immutable bundle of durations, poll counts, rebuffer limits and trend settings used for tuning.
 * The no-argument constructor fills in the defaults positionally, and toString names every value.
 */
package app.cache3;

/** Tuning parameters; the no-argument constructor gives the defaults. */
public record Params(
    long aheadShortSeconds,
    long aheadHysteresisSeconds,
    int settlePolls,
    int windowPolls,
    int rebuffers,
    int minHonest,
    int factsPeriodPolls,
    long warmPolls,
    long earlyWarmPolls,
    int frequentRebuffers,
    int trendPolls,
    double minSlope,
    double leadSeconds
) {

    /**
     * The defaults in component order are: aheadShortSeconds 10, aheadHysteresisSeconds 5,
     * settlePolls 5, windowPolls 60, rebuffers 2, minHonest 10, factsPeriodPolls 30, warmPolls
     * 180, earlyWarmPolls 60, frequentRebuffers 8, trendPolls 60, minSlope 0.05 and leadSeconds
     * 60.0. Reordering the components would silently reassign these values.
     */
    public Params() {
        this(
                10,
                5,
                5,
                60,
                2,
                10,
                30,
                180,
                60,
                8,
                60,
                0.05,
                60.0
        );
    }

    @Override
    public String toString() {
        return "Params(aheadShortSeconds=" + aheadShortSeconds
                + ", aheadHysteresisSeconds=" + aheadHysteresisSeconds
                + ", settlePolls=" + settlePolls
                + ", windowPolls=" + windowPolls
                + ", rebuffers=" + rebuffers
                + ", minHonest=" + minHonest
                + ", factsPeriodPolls=" + factsPeriodPolls
                + ", warmPolls=" + warmPolls
                + ", earlyWarmPolls=" + earlyWarmPolls
                + ", frequentRebuffers=" + frequentRebuffers
                + ", trendPolls=" + trendPolls
                + ", minSlope=" + minSlope
                + ", leadSeconds=" + leadSeconds
                + ")";
    }
}
