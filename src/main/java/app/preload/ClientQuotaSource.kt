/*
 * The quota source PlayerCeilingLoadControl hands the registry's quota client (PreloadRegistry.primary)
 * when a preload session serves the player's period: the room left under the registry's player
 * buffer ceiling once the bytes that session's player holds are counted, read each time it is
 * asked. Without a ceiling it grants no room. Without a pool client the control passes its own
 * headroom lambda instead (the player's own bytes under the ceiling).
 */
package app.preload

internal class ClientQuotaSource(
    private val client: PreloadSource,
    private val registry: PreloadRegistry,
) : () -> Long {
    override fun invoke(): Long {
        val ceiling = registry.mainScope.get() ?: return 0L
        return ceiling - client.player.getAllocatedBytes()
    }
}
