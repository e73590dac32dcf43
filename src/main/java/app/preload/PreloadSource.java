/*
 * Wraps the player allocator adapter together with a closed flag that starts false.
 */
package app.preload;

import app.sync.AllocatorAdapter;

public final class PreloadSource {
    public final AllocatorAdapter player;
    public boolean closed;

    public PreloadSource(AllocatorAdapter allocatorAdapter) {
        this.player = allocatorAdapter;
    }
}
