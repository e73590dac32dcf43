/*
 * A download's progress report; InProgress carries the byte counts.
 */
package app.update

interface DownloadProgress : UpdateStatusEvent
