/*
 * Holds a fixed path plus volatile receivedAt and sentAt longs, both 0 until set.
 */
package app.cache2;

public final class CacheEntryMeta {
    public volatile long receivedAt;
    public final String path;
    public volatile long sentAt;

    public CacheEntryMeta(String path) {
        this.path = path;
    }
}
