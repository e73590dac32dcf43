/*
 * Holds a stream session's state.
 */
package app.flow

interface StateHolder
