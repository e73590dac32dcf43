/*
 * Mutable start and end longs, both 0 initially, with no ordering enforced between them.
 */
package app.cache2;

public final class ByteRange {
    public long start;

    public long end;
}
