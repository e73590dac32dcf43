/*
 * A rolling average over the last [size] values; the stream session keeps its rate over 7.
 */
package metrics

class RollingAverage(val size: Int)
