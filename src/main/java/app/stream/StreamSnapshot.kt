/*
 * A snapshot of a stream's state.
 */
package app.stream

interface StreamSnapshot
