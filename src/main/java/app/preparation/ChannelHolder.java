/*
 * Each instance creates its own channel once, at construction, through AppUtils.
 */
package app.preparation;

import app.ui.content.AppUtils;

public final class ChannelHolder {
    public final ea.h_2 channel = AppUtils.createChannel$default(-1, 6, null);
}
