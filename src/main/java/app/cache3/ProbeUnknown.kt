/*
 * The head probe's third answer beside NeedMore and Resolved: the head was read but its layout is
 * not one the parser knows, so no further bytes will help. PrefixProber keeps its plan and gives up.
 */
package app.cache3

data object ProbeUnknown : PayloadReader
