/*
 * Turns a native peer_info into a PeerStat for diagnostics. It reads queue lengths, payload speed,
 * flag bits and source, and replaces the address with a short hash.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.peer_info

/**
 * Конвертер peer_info → PeerStat.
 * Извлекает сетевые параметры пира для диагностики.
 */
class PeerInfoConverter {

    fun fromPeerInfo(peer: peer_info): PeerStat {
        // The flags are read once as an int mask, and each boolean below tests one peer_info flag
        // bit against it.
        val flagsMask = peer.getFlags().to_int()
        val endpoint = peer.getIp()
        val address = endpoint.address()
        try {
            val addr = address.to_string() + ":" + endpoint.port()
            // Keeps the low 24 bits of the address string's hash, which %06x always prints as six
            // hex digits; 0x00ABCD becomes 00abcd.
            val addrHash = addr.hashCode() and 0xFFFFFF // хэш адреса вместо самого адреса
            return PeerStat(
                String.format("%06x", addrHash),
                peer.getDownload_queue_length(),
                peer.getTarget_dl_queue_length(),
                peer.getPayload_down_speed(),
                (peer_info.snubbed.to_int() and flagsMask) != 0,
                (peer_info.remote_choked.to_int() and flagsMask) != 0,
                (peer_info.interesting.to_int() and flagsMask) != 0,
                peer.get_source().toInt() and 0xFF,
                (peer_info.connecting.to_int() and flagsMask) != 0,
                (flagsMask and peer_info.handshake.to_int()) != 0,
            )
        } finally {
            // The native address and endpoint wrappers are deleted even if building the stat
            // throws.
            address.delete()
            endpoint.delete()
        }
    }
}
