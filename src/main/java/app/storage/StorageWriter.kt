/*
 * Writes a stream session's data to storage.
 */
package app.storage

interface StorageWriter
