/*
 * Stands in for segment_released_alert of the app's patched libtorrent (not in the served jar):
 * only its result codes, which Answer carries and TorrentSession4's segment release reads. The
 * stand-in engine never posts this alert (its release_segment does not exist), so no instance is
 * made here.
 */
package org.libtorrent4j.swig;

public class segment_released_alert {

    public enum result_t { removed, absent, busy }
}
