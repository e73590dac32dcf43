/*
 * A cell holding one value of a stream session.
 */
package app.flow

interface ValueCell
