/*
 * The stream policy a stream session runs under.
 */
package streaming

interface StreamPolicy
