/*
 * Builds, once at class load, two int arrays indexed by enum ordinal whose values are the 1-based
 * case numbers a switch uses, so ordinals 0, 1 and 2 map to 1, 2 and 3.
 */
package app.player;

import swarm.SwarmState;

/**
 * Ordinal-to-case tables for switches over {@link SwarmState} and {@link PlaybackIssue}.
 */
public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$swarm$SwarmState;
    public static final int[] $SwitchMap$id$PlaybackIssue;

    static {
        // Sized from values(), so if the enum has more constants, the extra slots stay at 0 and
        // match no case label.
        int[] swarmMap = new int[SwarmState.values().length];
        // Each store sits in its own try, so a NoSuchFieldError on one constant leaves that slot
        // at 0 and the others filled.
        try {
            SwarmState state = SwarmState.SwarmSilent;
            swarmMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SwarmState state = SwarmState.SwarmSilent;
            swarmMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SwarmState state = SwarmState.SwarmSilent;
            swarmMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$swarm$SwarmState = swarmMap;
        // Requires at least eight PlaybackIssue constants, since ordinals 0 to 7 are written as
        // cases 1 to 8; the swarm table likewise needs three.
        int[] issueMap = new int[PlaybackIssue.values().length];
        try {
            PlaybackIssue issue = PlaybackIssue.VideoDecoding;
            issueMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PlaybackIssue issue = PlaybackIssue.VideoDecoding;
            issueMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PlaybackIssue issue = PlaybackIssue.VideoDecoding;
            issueMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PlaybackIssue issue = PlaybackIssue.VideoDecoding;
            issueMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            PlaybackIssue issue = PlaybackIssue.VideoDecoding;
            issueMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            PlaybackIssue issue = PlaybackIssue.VideoDecoding;
            issueMap[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            PlaybackIssue issue = PlaybackIssue.VideoDecoding;
            issueMap[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            PlaybackIssue issue = PlaybackIssue.VideoDecoding;
            issueMap[7] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$id$PlaybackIssue = issueMap;
    }
}
