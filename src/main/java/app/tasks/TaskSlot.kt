/*
 * A slot for one recurring task of a stream session (flush, announce, verify, resume).
 */
package app.tasks

interface TaskSlot
