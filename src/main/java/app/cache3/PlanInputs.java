/*
 * The inputs a PressureState was built from (PlanBuilder.buildPlan), kept so that withHeadroom can
 * build it again with another headroom.
 */
package app.cache3;

public final class PlanInputs {
    public final long l0Bytes;
    public final long queueBytes;
    public final long headroomBytes;
    public final long memoryBytes;
    public final long playerBufferBytes;
    public final long budgetBytes;
    public final long nearWindowBytes;

    public PlanInputs(long l0Bytes, long queueBytes, long headroomBytes, long memoryBytes, long playerBufferBytes, long budgetBytes, long nearWindowBytes) {
        this.l0Bytes = l0Bytes;
        this.queueBytes = queueBytes;
        this.headroomBytes = headroomBytes;
        this.memoryBytes = memoryBytes;
        this.playerBufferBytes = playerBufferBytes;
        this.budgetBytes = budgetBytes;
        this.nearWindowBytes = nearWindowBytes;
    }
}
