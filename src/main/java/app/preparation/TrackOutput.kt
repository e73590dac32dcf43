/*
 * Implements a track output. Format callbacks record into the owner, while sample metadata and
 * reads go to an internal buffer.
 */
package app.preparation

import app.format.n_2
import app.format.x_2
import app.io.n0_2
import app.io.o0_2
import app.io.p_2
import app.player.ui.b_2

/** Collects the formats of one track type into [owner] and discards all sample data. */
class TrackOutput(private val type: Int, private val owner: b_2) : o0_2 {
        private val buffered = p_2()

        override fun f(format: x_2) {
            when (type) {
                // Type 1 keeps every format, appended in arrival order.
                1 -> (owner.k as ArrayList<x_2>).add(format)
                // Type 2 keeps only the first format it sees. Later formats, and formats for any
                // other type value, are dropped.
                2 -> if (owner.j == null) owner.j = format
            }
        }

        /**
         * Only passes length to data.N, and allowEndOfInput is ignored.
         */
        override fun b(data: d4.x_2, length: Int, allowEndOfInput: Int) {
            data.N(length)
        }

        override fun a(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: n0_2?) {
            buffered.a(timeUs, flags, size, offset, cryptoData)
        }

        /**
         * Returns whatever count the buffer reports.
         */
        override fun g(input: n_2, length: Int, allowEndOfInput: Boolean): Int =
            buffered.g(input, length, allowEndOfInput)
    }
