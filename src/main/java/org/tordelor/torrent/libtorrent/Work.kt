/*
 * One job queued on a RequestThrottle: the permit it is to hand on. submitJob wraps it with the
 * deferred its caller waits on in an app.render.GenericHolder (kind 13), and processQueue takes the
 * permit out again under the throttle's lock.
 */
package org.tordelor.torrent.libtorrent

class Work(val permit: Permit)
