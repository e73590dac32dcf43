/*
 * Zero-argument supplier whose classId picks one of ten fixed results, computed again on every
 * invoke call with nothing cached here. The results are JNA libc bindings for two interfaces, a
 * memory-only support check, a PhaseRunner tied to elapsed realtime, unit or null values, false,
 * and the current monotonic time in milliseconds. The two extra constructors ignore their
 * arguments and fix classId at 3 and 6.
 */
package org.tordelor.torrent.libtorrent;

import app.guard.ReferenceGuard;
import app.torrent2.TorrentStreamRequest;
import app.tvdetails.ViewerActionRef;
import com.sun.jna.Native;
import org.libtorrent4j.swig.libtorrent_ext;
import org.tordelor.common.platform.Platform;
import platform.PlatformCompanion;

public final class LazyValueProvider implements kotlin.jvm.functions.Function0 {
    public final int classId;

    public LazyValueProvider(int classId) {
        this.classId = classId;
    }

    @Override
    public final Object invoke() {
        int classId = this.classId;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (classId) {
            case 0:
                // Each call asks JNA to load the C library "c" again and bind it to the given
                // interface.
                return Native.load("c", LibcHoleMap$LibC.class);
            case 1:
                return Native.load("c", LibcHolePunch$LibC.class);
            case 2:
                return new MemoryOnlySupport().invoke();
            case 3:
                return new PhaseRunner(new ValueTransform(4), () -> Platform.Companion.elapsedRealtime());
            case 4:
                // Reading the static Companion makes the JVM initialize LibTorrentSession before
                // null is returned, and case 7 does the same for TorrentSession4.
                LibTorrentSession.Companion sessionCompanion = LibTorrentSession.Companion;
                return null;
            case 5:
                return unit;
            case 6:
                if (ReferenceGuard.INSTANCE.getHandler().get() != null) {
                    throw new ClassCastException();
                }
                return unit;
            case 7:
                TorrentSession.Companion emptyMarkerA = TorrentSession.Companion;
                return null;
            case 8:
                return Boolean.FALSE;
            default:
                // Any classId outside 0 to 8 lands here. nanoTime divided by 1,000,000 gives whole
                // milliseconds, so 5,000,000,000 ns becomes 5000.
                return Long.valueOf(System.nanoTime() / 1000000);
        }
    }

    public LazyValueProvider(LibTorrentSession libTorrentSession) {
        this.classId = 3;
    }

    public LazyValueProvider(int first, String text, TorrentStreamRequest torrentStreamRequest, int second) {
        this.classId = 6;
    }
}
