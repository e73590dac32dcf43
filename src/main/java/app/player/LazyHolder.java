/*
 * Single volatile slot, so a write on one thread is visible to later reads on other threads.
 */
package app.player;

public final class LazyHolder {
    public volatile Object value;
}
