/*
 * Two alert listeners behind one slot of SessionManager's listener table: addListener puts the
 * listener already in the slot first and the added one second, and an alert goes to both in that
 * order. A chain may itself be the first of another chain, so a slot's listeners nest.
 */
package app.io;

import app.background.AlertListener;

import org.libtorrent4j.alerts.Alert;

public final class AlertListenerChain implements AlertListener {

    public final AlertListener first;

    public final int kind;

    public final AlertListener second;

    public AlertListenerChain(AlertListener first, int kind, AlertListener second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public void onAlert(Alert alert) {
        first.onAlert(alert);
        second.onAlert(alert);
    }
}
