/*
 * Bundles a notifier and a stop callback with the current notification text. The text is volatile,
 * so a write on one thread is seen by readers on others.
 */
package app.torrent.download;

import app.tv.details.Delayable;

public final class NotificationTextHolder {
    public final Delayable notifier;
    public final ServiceLambda onStop;
    /**
     * Null until setText is first called.
     */
    public volatile String text;

    public NotificationTextHolder(Delayable delayable, ServiceLambda serviceLambda) {
        this.notifier = delayable;
        this.onStop = serviceLambda;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String str) {
        this.text = str;
    }
}
