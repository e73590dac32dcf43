/*
 * The plan for moving a stream session from one read position to the next; a seek clears it.
 */
package plan

interface TransitionPlan
