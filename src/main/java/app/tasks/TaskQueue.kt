/*
 * The queue of a stream session's tasks.
 */
package app.tasks

interface TaskQueue
