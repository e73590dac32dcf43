/*
 * What DirectoryCache.acquireAccess gives a client of a torrent directory: LeaseHolder when it is
 * admitted (holding a lease handle on the entry), ContinuationHolder when the directory is being
 * deleted and the client has to wait for that to finish.
 */
package app.storage2

interface DirectoryAccess
