package org.tordelor.torrent.libtorrent

import app.cache3.Budget

/** A handle together with the budget it was admitted on. */
internal class BudgetedHandle(val handle: LawInput, val budget: Budget)
