package app.update

import java.io.File
import java.io.FileOutputStream

/** Opens a [FileOutputStream] on the supplied file. */
internal val OPEN_STREAM: (File) -> FileOutputStream = ::FileOutputStream
