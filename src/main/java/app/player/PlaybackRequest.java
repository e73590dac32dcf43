/*
 * Mutable holder for one playback attempt. It keeps title, payload, several helper objects, the
 * media source factory, start position, ended and live flags, retry count and duration. Fields
 * start at Java defaults (null, 0, false) and are not checked here.
 */
package app.player;

import app.anime.StreamInfo;

import app.background.PollTickTracker;

import media.MediaSourceFactory;

import app.audio.PreloadSession;

import app.format.IndexSetBuilder;

public final class PlaybackRequest {
    public String title;
    public Object payload;
    public PollTickTracker streamInfo;
    public PreloadSession sourceInfo;
    public StreamInfo trackInfo;
    public IndexSetBuilder drmSession;
    public MediaSourceFactory mediaSourceFactory;
    public long startPositionMs;
    public boolean isEnded;
    public boolean isLive;
    public int retryCount;
    public long durationMs;
}
