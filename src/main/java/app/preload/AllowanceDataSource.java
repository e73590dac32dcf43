/*
 * StorageHandle that forwards every call unchanged to an upstream handle and ties it to a registry
 * and a preload source. The only added behavior is in close: after closing upstream, it removes
 * this wrapper from the registry's clients so the registry stops tracking it.
 */
package app.preload;

import app.torrent2.StorageHandle;

public final class AllowanceDataSource implements StorageHandle {
    public final PreloadRegistry manager;

    public final StorageHandle upstream;
    public final PreloadSource allowance;

    public AllowanceDataSource(PreloadRegistry preloadRegistry, StorageHandle storageHandle, PreloadSource preloadSource) {
        this.manager = preloadRegistry;
        this.upstream = storageHandle;
        this.allowance = preloadSource;
    }

    @Override
    public final long readAhead(long bytes) {
        return this.upstream.readAhead(bytes);
    }

    @Override
    public final long getPosition() {
        return this.upstream.getPosition();
    }

    @Override
    public final void flush() {
        this.upstream.flush();
    }

    @Override
    public final void close() {
        // Upstream is closed first; if that throws, the wrapper stays in the registry's clients.
        this.upstream.close();
        this.manager.getClients().remove(this);
    }

    @Override
    public final void pause() {
        this.upstream.pause();
    }

    @Override
    public final void resume() {
        this.upstream.resume();
    }

    @Override
    public final void release() {
        this.upstream.release();
    }
}
