/*
 * Thrown by SegmentAddTarget.resolve when a root is a symlink or the payload root, the resume root
 * and the source's directory nest in one another.
 */
package org.tordelor.torrent.libtorrent

import java.io.IOException

class SegmentPathException : IOException("invalid segment path")
