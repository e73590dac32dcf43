/*
 * Suspension state for the static StartPlaybackContinuation.selectPlaybackSource. Its many locals
 * (selectors, bookmarks, sessions, lists and one boolean) live in the L$ fields and Z$0 between
 * suspension points. There is no this$0 because the function it resumes is static.
 */
package app.tvdetails;

import app.anime.StreamInfo;
import app.anime.HlsStream;
import app.content.ResumeState;
import app.preparation.ChannelHolder;
import app.preparation.SourceSelector;
import app.preparation.TorrentSourceSelector;
import app.torrent2.PlaybackSession;
import java.util.List;
import org.tordelor.torrent.libtorrent.TorrentSession;

public final class ScheduleContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object L$0;
    public SourceSelector L$1;
    public List L$10;
    public String L$11;
    public Integer L$12;
    public PreparationBookmark L$13;
    public String L$14;
    public String L$15;
    public ResumeState L$16;
    public kotlin.jvm.functions.Function0 L$17;
    public List L$18;
    public ChannelHolder L$19;
    public Integer L$2;
    public ca.q L$20;
    public TorrentSourceSelector L$21;
    public TorrentSession L$22;
    public PlaybackSession L$23;
    public kotlinx.coroutines.CoroutineScope L$3;
    public ContentRequest L$4;
    public List L$5;
    public List L$6;
    public StreamInfo L$7;
    public HlsStream L$8;
    public kotlinx.coroutines.Job L$9;
    public boolean Z$0;
    public int label;
    public Object result;

    public ScheduleContinuation(kotlin.coroutines.Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Every argument is null or false; only this object carries state into the re-entered
        // call, and the sign bit set on label just before marks the call as a resume.
        return StartPlaybackContinuation.selectPlaybackSource(null, false, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, this);
    }
}
