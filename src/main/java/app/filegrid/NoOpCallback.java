/*
 * Implements g0_2 with an a() that returns without doing anything.
 */
package app.filegrid;

import app.background.task.g0_2;

public final class NoOpCallback implements g0_2 {
    @Override
    public final void a() {
        // no-op
    }
}
