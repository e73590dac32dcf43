/*
 * Sweeps a stream session's cache.
 */
package app.cache

interface CacheSweeper
