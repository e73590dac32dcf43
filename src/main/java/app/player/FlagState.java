/*
 * Holds three delegate objects created for each instance. Only enabled$delegate is exposed:
 * getEnabled unboxes its value as a Boolean, and setEnabled boxes the new value into it.
 */
package app.player;

public final class FlagState {
    public final j0.g1_2 enabled$delegate = j0.d_2.N(Boolean.FALSE, j0.t0_2.m);
    public final a1.s_2 audioSession$delegate = new a1.s_2();
    public final j0.d1_2 count$delegate = j0.d_2.L(0);

    public final boolean getEnabled() {
        return (boolean) ((Boolean) enabled$delegate.getValue()).booleanValue();
    }

    public final void setEnabled(final boolean value) {
        enabled$delegate.setValue(value);
    }
}
