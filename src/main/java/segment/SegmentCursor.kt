/*
 * Where a stream session stands among its segments.
 */
package segment

interface SegmentCursor
