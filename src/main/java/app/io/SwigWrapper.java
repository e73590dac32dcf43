/*
 * Base of the app.background wrappers over libtorrent4j's swig objects (torrent_handle,
 * sha1_hash, add_torrent_params, ...): it keeps the wrapped native object in h, which each
 * subclass casts back to its swig type, and swig() hands it out unchanged.
 */
package app.io;

public abstract class SwigWrapper {

    public final Object h;

    // The flag holders (SessionFlags) wrap nothing.
    public SwigWrapper() {
        this(null);
    }

    public SwigWrapper(Object h) {
        this.h = h;
    }

    public Object swig() {
        return h;
    }
}
