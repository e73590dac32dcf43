/*
 * Snapshot of request, queue, capacity, memory and player-buffer byte figures, together with the
 * PlanInputs they came from. planRelease checks the request against the capacity left after two
 * reserved amounts. withHeadroom builds a new state through PlanBuilder.buildPlan from the stored
 * inputs.
 */
package app.cache3;

public final class PressureState {
    public static final PlanBuilder Companion = new PlanBuilder();

    public final long requestBytes;
    public final long queueBytes;
    public final long capacityBytes;
    public final long memoryBytes;
    public final long playerBufferBytes;
    public final PlanInputs budget;

    public PressureState(long requestBytes, long queueBytes, long capacityBytes, long memoryBytes, long playerBufferBytes, PlanInputs budget) {
        this.requestBytes = requestBytes;
        this.queueBytes = queueBytes;
        this.capacityBytes = capacityBytes;
        this.memoryBytes = memoryBytes;
        this.playerBufferBytes = playerBufferBytes;
        this.budget = budget;
    }

    public final PressureState withHeadroom(Long headroomBytes) {
        PlanInputs planInputs = this.budget;
        // Passes the new headroomBytes, which may be null, next to the inputs' current
        // headroomBytes; every other argument is copied from budget.
        return PlanBuilder.buildPlan(
                planInputs.l0Bytes,
                planInputs.queueBytes,
                headroomBytes,
                planInputs.headroomBytes,
                planInputs.memoryBytes,
                planInputs.playerBufferBytes,
                planInputs.budgetBytes,
                planInputs.nearWindowBytes
        );
    }

    public final ReleasePlan planRelease(long l0Bytes, long headroomBytes) {
        // Example: capacity 10, l0 2 and headroom 1 leave 7. A request of 8 gives Binding with
        // deficit 1, while a request of exactly 7 still counts as Within with 0.
        long availableBytes = this.capacityBytes - (l0Bytes + headroomBytes);
        long requestBytes = this.requestBytes;
        if (requestBytes > availableBytes) {
            return new ReleasePlan(ReleaseState.Binding, requestBytes - availableBytes);
        }
        return new ReleasePlan(ReleaseState.Within, 0L);
    }
}
