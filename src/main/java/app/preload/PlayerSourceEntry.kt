/*
 * Builds the per-player entry PlayerAnalyticsForwarder keeps for each player id: a fresh PlayerId
 * carrying the same name, bound to a StatsListener over the forwarder's delegate, in a
 * SourceHolder. This was kind 9 of the merged SwitchLambda (org.tordelor.torrent.libtorrent),
 * moved here unchanged beside the forwarder; like the forwarder, it needs the per-player
 * LoadControl API (getAllocator(PlayerId), PlayerId.PRELOAD) of a newer media3 than the one built
 * against, so it stays out of the build with it.
 */
package app.preload

import androidx.media3.exoplayer.analytics.PlayerId
import app.load.StatsListener as PlayerBinding
import app.preload.PlayerAnalyticsForwarder as SourceFactory

/** first is the player's id, second the forwarder; the argument is not read. */
class PlayerSourceEntry(private val first: Any, private val second: Any) : Function1<Any?, Any> {

    override fun invoke(value: Any?): Any =
            run {
                val player = first as PlayerId
                val factory = second as SourceFactory

                // A fresh PlayerId is built from the id alone, and the binding and the holder
                // share that instance.
                val base = PlayerId(player.name)
                val binding = PlayerBinding(factory.delegate, base)
                SourceHolder(base, binding)
            }
}
