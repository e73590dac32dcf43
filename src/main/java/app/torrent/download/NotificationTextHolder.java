/*
 * Bundles a notifier and a stop callback with the current notification text. The text is volatile,
 * so a write on one thread is seen by readers on others.
 */
package app.torrent.download;

import kotlinx.coroutines.Job;

public final class NotificationTextHolder {
    public final Job notifier;
    public final ServiceLambda onStop;
    /**
     * Null until setText is first called.
     */
    public volatile String text;

    public NotificationTextHolder(Job delayable, ServiceLambda serviceLambda) {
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
