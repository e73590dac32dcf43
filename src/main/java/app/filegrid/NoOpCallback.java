/*
 * Implements DisposableEffectResult with a dispose() that returns without doing anything.
 */
package app.filegrid;

import androidx.compose.runtime.DisposableEffectResult;

public final class NoOpCallback implements DisposableEffectResult {
    @Override
    public final void dispose() {
        // no-op
    }
}
