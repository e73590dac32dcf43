/*
 * The hole-punch state of a stream session: the credited slots, the stall ticks and the advanced
 * and revoked flags, which TorrentSession resets under [lock].
 */
package pieces

class PunchState {
    val lock = Any()
    @Volatile var advanced: Boolean = false
    @Volatile var revoked: Boolean = false
    @Volatile var credited: Int = 0
    @Volatile var stalledTicks: Int = 0
}
