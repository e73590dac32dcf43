/*
 * Typed wrapper for a native block object, adding nothing to its base class.
 */
package app.background;

import app.io.SwigWrapper;

public final class BlockInfo extends SwigWrapper {

    public BlockInfo(Object o) {
        super(o);
    }
}
