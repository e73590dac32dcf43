/*
 * An IOException that carries an optional FailureKind, so code that catches IOException still gets
 * the kind.
 */
package app.torrent2

import java.io.IOException

class DownloadException(val failure: FailureKind?, message: String) : IOException(message)
