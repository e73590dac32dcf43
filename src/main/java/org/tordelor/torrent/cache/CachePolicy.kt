/*
 * The cache policy a stream session works under.
 */
package org.tordelor.torrent.cache

interface CachePolicy
