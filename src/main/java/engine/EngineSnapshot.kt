/*
 * A snapshot of the engine's state; the stream session keeps the last one it took.
 */
package engine

interface EngineSnapshot
