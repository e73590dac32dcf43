/*
 * Wraps the player allocator adapter together with a closed flag that starts false.
 */
package app.preload;

public final class PreloadSource {
    public final TrackedAllocator player;
    public boolean closed;

    public PreloadSource(TrackedAllocator allocatorAdapter) {
        this.player = allocatorAdapter;
    }
}
