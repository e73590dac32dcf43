/*
 * One measurement of the cache folders against the budget: Bytes (the total and the bytes under
 * each torrent's key) or Failed (why the folders could not be measured). BudgetWatch sorts each
 * one into a log state, formatDriftReport compares Bytes with the torrent_cache rows, and Snapshot
 * keeps one with its age.
 */
package app.cache2

interface BudgetMeasure
