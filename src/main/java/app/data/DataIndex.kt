/*
 * The index of the data a stream session has on disk.
 */
package app.data

interface DataIndex
