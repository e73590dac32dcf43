/*
 * The guard over the threads a stream session is used from.
 */
package threading

interface ThreadGuard
