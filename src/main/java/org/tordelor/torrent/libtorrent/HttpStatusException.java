/*
 * IOException that carries an HTTP status code, with a message built from an HTTP prefix and the
 * code.
 */
package org.tordelor.torrent.libtorrent;

import hashing.HashUtil;
import java.io.IOException;

public final class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode) {
        super(HashUtil.withPrefix(statusCode, "HTTP "));
        this.statusCode = statusCode;
    }
}
