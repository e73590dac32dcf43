/*
 * Continuation for TvDetailsViewModel.startPlayback. It keeps six untyped objects, a string, a
 * SeriesInfo and the inFlight flag alive across suspensions, alongside result, label and item.
 */
package app.tvdetails;

import app.anime.SeriesInfo;
import java.io.Serializable;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartPlaybackContinuation extends ContinuationImpl {
    public TvDetailsViewModel savedViewModel;
    public Object firstObject;
    public Object secondObject;
    public Object thirdObject;
    public Object fourthObject;
    public String savedString;
    public Object fifthObject;
    public Object sixthObject;
    public SeriesInfo savedSeriesInfo;
    public boolean inFlight;
    public Object result;
    public int label;
    public Serializable item;
    public final TvDetailsViewModel key;

    public StartPlaybackContinuation(TvDetailsViewModel key, ContinuationImpl completion) {
        super(completion);
        this.key = key;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        // startPlayback takes nine value arguments before the continuation. On resumption all of
        // them are null except the boolean, which is false, and the call's return value is passed
        // straight back.
        return this.key.startPlayback(null, null, null, null, null, false, null, null, null, this);
    }
}
