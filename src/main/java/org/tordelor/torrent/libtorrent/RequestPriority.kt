/*
 * Why a preparation loan's permit was invalidated, carried as Permit.invalidationReason and taken
 * from the stats the permit is built from; ReceiverInvoker only prints it in the loan log line. No
 * caller names a value, so none are listed here yet.
 */
package org.tordelor.torrent.libtorrent

enum class RequestPriority
