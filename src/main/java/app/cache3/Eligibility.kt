/*
 * Whether a selection may be cached: Eligible with its free bytes, or Refused with a reason.
 */
package app.cache3

interface Eligibility
