/*
 * Skips its body when the composer reports nothing changed and skipping is allowed; otherwise it
 * draws a loading placeholder with default arguments in place of a grid item.
 */
package app.filegrid

import app.background.task.p_2
import org.tordelor.torrent.libtorrent.AppSupport
import u.j_2

public object GridItemContent : Function4<j_2, Int, p_2, Int, Unit> {
    public override fun invoke(scope: j_2, index: Int, owner: p_2, value: Int) {
        // Skip when nothing changed and the composer may skip
        if ((value and 0x81) == 128 && owner.B()) {
            owner.O()
        } else {
            AppSupport.LoadingPlaceholder(null, 0.0f, owner, 0, 3)
        }
    }
}
