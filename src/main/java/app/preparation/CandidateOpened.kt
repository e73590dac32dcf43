/*
 * Event reporting an opened candidate's status and its file length in bytes.
 */
package app.preparation

internal data class CandidateOpened(val status: fa.c1_2, val fileLengthBytes: Long) : BrakeAction
