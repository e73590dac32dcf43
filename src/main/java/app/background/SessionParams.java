/*
 * Wraps a libtorrent session_params, built either from an existing native object or by bdecoding a
 * bencoded byte array.
 */
package app.background;

import app.io.SwigWrapper;

import player.ByteVectorsKt;

import org.libtorrent4j.swig.bdecode_node;
import org.libtorrent4j.swig.byte_vector;
import org.libtorrent4j.swig.error_code;
import org.libtorrent4j.swig.session_params;

/**
 * A class that holds the libtorrent configuration.
 */
final public class SessionParams extends SwigWrapper {

    /**
     * Creates a new instance of Session Params from bencoded settings.
     *
     * @param data the data to use
     */
    public SessionParams(byte[] data) {
        super(decodeSessionParams(data));
    }

    public SessionParams(Object o) {
        super(o);
    }

    private static session_params decodeSessionParams(byte[] data) {
        // The bytes become a native byte_vector, which is bdecoded into a node; a nonzero result
        // from bdecode throws with the library's message.
        byte_vector byteVector = ByteVectorsKt.toByteVector(data);
        bdecode_node node = new bdecode_node();
        error_code ec = new error_code();
        if (bdecode_node.bdecode(byteVector, node, ec) != 0)
            throw new IllegalArgumentException("Can't decode data: " + ec.message());

        session_params params = session_params.read_session_params(node);
        // Cleared only after read_session_params has run, since the decoded node is read from this
        // buffer.
        byteVector.clear();
        return params;
    }
}
