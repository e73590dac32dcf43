/*
 * The head probe's answer (PlanOutcome.probe): NeedMore bytes, or Resolved with the pre-roll size.
 */
package app.cache3

interface PayloadReader
