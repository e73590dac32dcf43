/*
 * Asks the patched libtorrent whether it can keep a torrent's pieces in memory only; a native
 * library without the symbol answers false. ZeroedBuffer holds one, and CapabilityCheck reads it
 * for AheadPreparationAvailability. classId 2 of LazyValueProvider answers through it.
 */
package org.tordelor.torrent.libtorrent;

import org.libtorrent4j.swig.libtorrent_ext;

public final class MemoryOnlySupport implements kotlin.jvm.functions.Function0 {

    @Override
    public final Object invoke() {
                // If the native memoryOnlySupported symbol is missing, the UnsatisfiedLinkError
                // becomes false instead of escaping to the caller.
                try {
                    return Boolean.valueOf(libtorrent_ext.memoryOnlySupported());
                } catch (UnsatisfiedLinkError ignored) {
                    return Boolean.FALSE;
                }
    }
}
