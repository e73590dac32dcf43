/*
 * An HTTP source of a stream session's data.
 */
package app.http

interface HttpSource
