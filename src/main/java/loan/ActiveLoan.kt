/*
 * The preparation loan TorrentCache currently honours: the permit the loan coordinator accepted
 * (its playback and preparation owners and the bytes it reserves) and the read owner whose usage
 * it covers, when one is known.
 */
package loan

import org.tordelor.torrent.libtorrent.Permit
import org.tordelor.torrent.libtorrent.ReadOwner

class ActiveLoan(val lease: Permit, val owner: ReadOwner?)
