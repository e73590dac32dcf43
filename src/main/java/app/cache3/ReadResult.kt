/*
 * The result of reading a file's head for its media index: Mp4Summary when the index was read,
 * Unavailable when its bytes are not there yet. ReasonException carries one.
 */
package app.cache3

interface ReadResult
