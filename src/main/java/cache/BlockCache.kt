/*
 * The block cache a stream session is built with.
 */
package cache

interface BlockCache
