/*
 * The file layout, head/tail plan and window planner under the names PrefixProber reads them by
 * while it grows the head over a file's index: where a piece starts, the file's size, the head
 * range and its byte length, and the three ways a probe round reshapes the plan.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.FileLayout
import app.cache3.HeadTailPlan
import app.cache3.PieceRange
import app.cache3.PollObserver
import app.cache3.StartsAt
import app.cache3.TailCommand
import app.cache3.WindowPlanner

/** Where a piece starts, as an offset in the file. */
fun FileLayout.pieceStart(piece: Int): Long = pieceStartInFile(piece)

/** The file's length in bytes. */
val FileLayout.fileSize: Long get() = fileLengthBytes

/** The head range of the plan. */
val HeadTailPlan.range: PieceRange get() = head

/** Bytes the head spans from the file's start: the end of its last piece, clamped to the file. */
fun HeadTailPlan.byteLength(layout: FileLayout): Long = clampedBytes(layout)

/** Grows the head until it holds the first [bytes] bytes of the file (the parsed index's size). */
fun WindowPlanner.applyIndex(current: HeadTailPlan, layout: FileLayout, bytes: Long): HeadTailPlan =
    extendTo(current, layout, bytes)

/** Grows the head until it covers the first [bytes] bytes the probe asked for. */
fun WindowPlanner.coverTo(current: HeadTailPlan, layout: FileLayout, bytes: Long): HeadTailPlan =
    extendTo(current, layout, bytes)

/** Moves the tail to where the hint says the index sits; NoHint leaves the plan as it is. */
fun WindowPlanner.applyHint(current: HeadTailPlan, layout: FileLayout, hint: PollObserver): HeadTailPlan =
    when (hint) {
        is StartsAt -> adjustTail(current, layout, TailCommand.StartAt(hint.offsetBytes()))
        else -> adjustTail(current, layout, TailCommand.Unchanged)
    }
