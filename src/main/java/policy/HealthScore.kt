/*
 * The health score of a stream session's swarm; TorrentSession makes one when it opens.
 */
package policy

class HealthScore
