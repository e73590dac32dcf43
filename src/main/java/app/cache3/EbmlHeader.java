/*
 * One EBML element header as BoxParser.readEbmlVint reads it: where the element's data starts, its
 * id and its size (null for an unknown size). The Matroska walk in ViewerSeekHandler reads the
 * three fields by their short names.
 */
package app.cache3;

public final class EbmlHeader {
    /** Offset of the element's data, just past the id and size bytes. */
    public int a;
    /** Element id, e.g. 0x1A45DFA3 for the EBML header. */
    public long b;
    /** Element size as a Long, or null when all of its value bits are set. */
    public Object c;
}
