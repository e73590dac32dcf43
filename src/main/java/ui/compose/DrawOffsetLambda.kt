/*
 * Shifts incoming coordinates by fixed offsets, coerces them against the packed size and forwards
 * them with the callback to the session's applyOffset.
 */
package ui.compose

import constraints.SizeConstraints
import measure.ClientSession

internal class DrawOffsetLambda(
    private val state: ClientSession,
    private val size: Long,
    private val xOffset: Int,
    private val yOffset: Int,
    private val mode: Int,
) : (Int, Int, (Any?) -> Unit) -> Any? {
    override fun invoke(x: Int, y: Int, callback: (Any?) -> Unit): Any? {
        val i = x + xOffset
        val i2 = y + yOffset
        // The shifted x goes through coerceWidth and the shifted y through coerceHeight; for
        // example, x 5 with xOffset 3 becomes 8 before it is coerced.
        return state.session.applyOffset(
            SizeConstraints.coerceWidth(i, size),
            SizeConstraints.coerceHeight(i2, size),
            emptyMap(),
            callback
        )
    }
}
