/*
 * What PlaybackListener does with the player after a fallback decision (actions.actionFor maps
 * one to the other): refresh the stream token, move to another node (SwitchNode), prepare the
 * same source again, report the failure on the last node, or nothing.
 */
package app.player

interface Transition

object RefreshStream : Transition

object Reprepare : Transition

object LastNode : Transition

object NoAction : Transition
