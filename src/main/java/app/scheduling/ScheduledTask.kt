/*
 * A task a stream session runs on a schedule (poll, save).
 */
package app.scheduling

interface ScheduledTask
