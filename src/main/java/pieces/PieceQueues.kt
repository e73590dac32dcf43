/*
 * The read-ahead queues a reader hands the stream session (StreamSession.setQueues); TorrentSession
 * swaps them into its stream window and refreshes the window.
 */
package pieces

interface PieceQueues
