/*
 * The storage root a stream session keeps its files under.
 */
package app.storage

interface StorageRoot
