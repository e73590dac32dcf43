/*
 * The result of scanning a file on disk for holes: HoleSet with the pieces that are holes, or
 * Unanswered with the path that could not be scanned.
 */
package app.cache3

interface ClickHandler
