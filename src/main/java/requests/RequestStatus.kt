/*
 * The state of a request ticket; a stop waits while any ticket of its batch is Accepted.
 */
package requests

enum class RequestStatus {
    Pending,
    Accepted,
    Done,
}
