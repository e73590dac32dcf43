/*
 * Skips its body when the composer reports nothing changed and skipping is allowed; otherwise it
 * draws a loading placeholder with default arguments in place of a grid item.
 */
package app.filegrid

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import org.tordelor.torrent.libtorrent.LoadingPlaceholder

public object GridItemContent : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    private val placeholder: @Composable () -> Unit = { LoadingPlaceholder() }

    public override fun invoke(scope: LazyGridItemScope, index: Int, owner: Composer, value: Int) {
        // Skip when nothing changed and the composer may skip
        if ((value and 0x81) == 128 && owner.skipping) {
            owner.skipToGroupEnd()
        } else {
            composableLambdaInstance(0, false, placeholder).invoke(owner, 0)
        }
    }
}
