package app.cache2;

/**
 * Exposes Companion.INSTANCE as Companion and one execute method that takes a
 * CacheFetchContinuation.
 */
public interface Fetcher {
    Companion Companion = app.cache2.Companion.INSTANCE;

    Object execute(CacheFetchContinuation continuation);
}
