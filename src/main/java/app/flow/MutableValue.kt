/*
 * A value of a stream session others observe (state, progress, speed, peers, errors, buffer).
 */
package app.flow

interface MutableValue
