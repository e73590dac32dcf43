/*
 * Event reporting an opened candidate's status and its file length in bytes.
 */
package app.preparation

internal data class CandidateOpened(val status: kotlinx.coroutines.flow.StateFlow<*>, val fileLengthBytes: Long) : BrakeAction
