/*
 * Each instance creates its own channel once, at construction, through AppUtils.
 */
package app.preparation;

import kotlinx.coroutines.channels.ChannelKt;

public final class ChannelHolder {
    public final kotlinx.coroutines.channels.Channel channel = ChannelKt.Channel(-1, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
}
