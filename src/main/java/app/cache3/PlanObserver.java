/*
 * Empty interface with no methods, so implementing it imposes nothing.
 */
package app.cache3;

public interface PlanObserver {

}
