/*
 * Forwards every call to the delegate, but f receives the player id mapped through idMapper.
 */
package app.preload

class PlayerForwarder(
    private val delegate: w4.b_2,
    private val idMapper: PlayerAnalyticsForwarder,
) : w4.b_2, w4.p_2 by (delegate as w4.p_2) {
    override fun f(playerId: i4.n_2) {
        (delegate as w4.p_2).f(idMapper.entryFor(playerId).playerId)
    }
}
