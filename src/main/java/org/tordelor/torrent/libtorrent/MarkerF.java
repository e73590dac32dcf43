package org.tordelor.torrent.libtorrent;

public interface MarkerF {}
