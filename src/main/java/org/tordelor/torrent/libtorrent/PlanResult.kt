/*
 * The answer of a piece window's plan for the active stream (SessionAccessor.plan); null from plan
 * when there is no window or no active stream.
 */
package org.tordelor.torrent.libtorrent

interface PlanResult
