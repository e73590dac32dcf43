/*
 * What a permit request answers with; RequestThrottle.onPermitResult receives it with the permit it
 * belongs to. BytesSnapshot (share, held-and-requested and retired byte counts) is the one answer
 * the code has.
 */
package org.tordelor.torrent.libtorrent

interface PermitResponse
