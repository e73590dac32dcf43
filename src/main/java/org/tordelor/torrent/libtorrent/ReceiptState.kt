/*
 * How a resume file's have-pieces claims were judged: by the boot marker written with it (Marker),
 * by walking the files for holes (Walk), or not at all (Unanswered: no matching resume bytes, or a
 * walk that could not read its path). ResumeCheckTask logs the name, lowercased.
 */
package org.tordelor.torrent.libtorrent

enum class ReceiptState {
    Marker,
    Walk,
    Unanswered,
}
