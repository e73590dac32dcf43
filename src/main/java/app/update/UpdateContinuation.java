/*
 * Holds the suspension state of UpdateChecker.checkForUpdate. Its fields keep that function's
 * locals (file list, url, attempt counters, request, start time, started bytes, manifest,
 * installer) across suspension points so the call can resume where it stopped.
 */
package app.update;

import app.manifest.ManifestVerifier;
import app.manifest.Platform2;
import java.time.Instant;
import java.util.List;

public final class UpdateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int flags;
    public final UpdateChecker owner;
    public List files;
    public String url;
    public int attempt;
    public int retryCount;
    public Platform2 request;
    public Instant startTime;
    public long startedBytes;
    public boolean finished;
    public ManifestVerifier manifest;
    public Object stateHolder;
    public Object installer;

    public UpdateContinuation(UpdateChecker updateChecker, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = updateChecker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resumption. checkForUpdate is then re-entered with this
        // object as its continuation and placeholder values for every other argument.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.checkForUpdate(null, null, null, null, 0, 0, null, false, null, this);
    }
}
