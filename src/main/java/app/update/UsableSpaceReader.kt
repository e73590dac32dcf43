package app.update

import java.io.File

/** Reads the usable bytes of the volume holding the supplied file. */
internal val USABLE_SPACE: (File) -> Long = File::getUsableSpace
