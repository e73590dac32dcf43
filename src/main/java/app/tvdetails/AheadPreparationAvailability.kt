/*
 * Wraps a ZeroedBuffer capability as a value whose equality and hash depend only on that buffer.
 * It also keeps a lazily built state produced by SwitchTask.
 */
package app.tvdetails

import app.image.CapabilityCheck
import hashing.HashUtil
import org.tordelor.torrent.libtorrent.ZeroedBuffer

class AheadPreparationAvailability(val capability: ZeroedBuffer) {
    val lazyState: Lazy<*> = lazy(CapabilityCheck(this))

    override fun equals(other: Any?): Boolean =
        this === other ||
            (other is AheadPreparationAvailability && this.capability == other.capability)

    /**
     * The other hash inputs are constants, so equal capabilities always give equal hashes,
     * matching equals. toString likewise reports both flags as fixed true.
     */
    override fun hashCode(): Int = HashUtil.hashWithBoolean(capability.hashCode() * 31, 31, true) + true.hashCode()

    override fun toString(): String = "AheadPreparationAvailability(capability=" + capability + ", pageReleased=true, nextEpisodeReleased=true)"
}
