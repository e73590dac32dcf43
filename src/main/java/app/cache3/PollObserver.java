/*
 * Empty interface; it declares no methods, so implementing it requires nothing.
 */
package app.cache3;

public interface PollObserver {

}
