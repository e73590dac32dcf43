/*
 * Zero-argument function that runs one of two r9.a_2 callbacks stored in an l8.p_2 holder, picked
 * by the id given at construction, and then returns d9.b0_2.a.
 */
package app.player;

public final class RunnableAction implements kotlin.jvm.functions.Function0 {

    public final int $r8$classId;
    public final l8.p_2 holder;

    @Override
    public final Object invoke() {
        // The class id selects which of the holder's callbacks runs.
        switch ($r8$classId) {
            case 0:
                {
                    ((kotlin.jvm.functions.Function0) holder.d).invoke();
                    break;
                }
            default:
                {
                    ((kotlin.jvm.functions.Function0) holder.f).invoke();
                    break;
                }
        }
        return kotlin.Unit.INSTANCE;
    }

    public RunnableAction(final l8.p_2 holder, final int $r8$classId) {
        this.$r8$classId = $r8$classId;
        this.holder = holder;
    }
}
