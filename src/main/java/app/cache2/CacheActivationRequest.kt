/*
 * Pairs a save path with the activation object applied there.
 */
package app.cache2

internal class CacheActivationRequest(val savePath: String, val activation: ResourceCloser)
