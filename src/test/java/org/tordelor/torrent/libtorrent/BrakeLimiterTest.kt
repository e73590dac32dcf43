/*
 * Drives one BrakeLimiter through its off, engaged and released states, checking which priority
 * changes it rewrites and how it counts braked time.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PieceRange
import app.cache3.PiecePriorityChange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The growth brake: while on, pieces in its zone are held at Ignore unless Top; its time is counted. */
class BrakeLimiterTest {
    @Test
    fun engagedBrakeIgnoresZonePiecesExceptTop() {
        val brake = BrakeLimiter(PieceRange(10, 20), 0L)
        val changes = listOf(
            PiecePriorityChange(5, BucketKind.Default),
            PiecePriorityChange(12, BucketKind.Default),
            PiecePriorityChange(15, BucketKind.Top),
        )
        // Off: everything passes as it is.
        assertEquals(changes, brake.filterPeers(changes) { true }.changes)
        // A second tryBrake while the brake is engaged returns false.
        assertTrue(brake.tryBrake(BrakeReason.Threshold, 900L))
        assertFalse(brake.tryBrake(BrakeReason.Threshold, 950L))
        // Piece 5 is outside the zone and 15 is Top, so only 12 becomes Ignore and appears in
        // dropDeadlines.
        val filtered = brake.filterPeers(changes) { piece: Any? -> piece == 12 }
        assertEquals(
            listOf(PiecePriorityChange(5, BucketKind.Default), PiecePriorityChange(12, BucketKind.Ignore), PiecePriorityChange(15, BucketKind.Top)),
            filtered.changes,
        )
        assertEquals(listOf(12), filtered.dropDeadlines)
        // Engaged from 900 to 1000 is 100 ms of the 1000 ms since start, which is 10%.
        assertEquals("brakeEntries=1 brakeMs=100 brakeShare=10%", brake.describe(1000L))
        // Release succeeds once; a second call finds the brake already off.
        assertTrue(brake.release(1000L))
        assertFalse(brake.release(1100L))
    }
}
