/*
 * Callback for alerts; SessionManager logs, and does not rethrow, anything it throws.
 */
package app.background;

import app.alert.Alert;

public interface AlertListener {

    void onAlert(Alert alert);
}
