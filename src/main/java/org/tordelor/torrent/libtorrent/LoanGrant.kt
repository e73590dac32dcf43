/*
 * A loan PreparationLoanCoordinator granted, as a LoanHandle carries it. A grant that carries
 * the preparation's metadata keeps its slot when it is released; one without frees it.
 */
package org.tordelor.torrent.libtorrent

class LoanGrant(val metadata: Any?)
