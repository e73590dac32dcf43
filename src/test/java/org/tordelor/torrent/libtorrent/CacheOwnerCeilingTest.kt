/*
 * An owner's ceiling follows its reservation offset: from 1,000, a resize to 1,500 is refused; an
 * offset of 2,000 after refreshCeiling allows it; and an offset of 500 with shrinkIfNeeded
 * restores 1,000 and drops the held bytes.
 */
package org.tordelor.torrent.libtorrent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class CacheOwnerCeilingTest {
    @Test
    fun reservationOffsetRaisesAndLowersTheCeiling() {
        val owner = CacheSettings.Owner(Any(), 1_000L)
        val status = owner.getStatus(10)!!
        assertNull(status.resize(1_500L))

        owner.reservation = CacheSettings.Reservation(0, 400L).also { it.offset = 2_000L }
        owner.refreshCeiling()
        assertNotNull(status.resize(1_500L))
        assertEquals(1_500L, owner.totalHeld())

        owner.reservation!!.offset = 500L
        owner.shrinkIfNeeded()
        assertEquals(1_000L, owner.ceiling)
        assertEquals(0L, owner.totalHeld())
    }
}
