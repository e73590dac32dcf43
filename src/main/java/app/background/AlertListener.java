/*
 * Callback for alerts; SessionManager logs, and does not rethrow, anything it throws.
 */
package app.background;

import org.libtorrent4j.alerts.Alert;

public interface AlertListener {

    void onAlert(Alert alert);
}
