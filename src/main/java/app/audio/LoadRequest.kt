/*
 * What a preload reports about the source it loads ahead of playback: Duration2 once the source
 * is prepared and its duration known, ReadyState while it buffers and when it reaches the end,
 * FailedState when it fails. PreloadSession sends these on its channel in that order.
 */
package app.audio

interface LoadRequest
