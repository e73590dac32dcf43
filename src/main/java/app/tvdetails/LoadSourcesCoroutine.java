/*
 * Coroutine body that carries twelve values captured from the view model's source-loading request
 * and, when run, hands them all to StarvationSwapJob.trySwapFromList. create rebuilds a fresh
 * instance with the same captures for a new continuation, and invoke creates one and starts it at
 * once with the completion value as input. The body has no suspension point of its own and returns
 * whatever trySwapFromList returns.
 */
package app.tvdetails;

import app.cache3.PollSession;
import kotlin.ResultKt;

public final class LoadSourcesCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final boolean $autoplay;
    public final kotlin.jvm.functions.Function1 $callback;
    public final String $category;
    public final boolean $forceRefresh;
    public final TvDetailsViewModel $model;
    public final LaunchKind $request;
    public final StreamRequest $repository;
    public final String $subtitle;
    public final long $timeoutMs;
    public final String $title;
    public final String $url;
    public final PollSession $vm;

    public LoadSourcesCoroutine(TvDetailsViewModel tvDetailsViewModel, String title, String subtitle, StreamRequest streamRequest, String category, String url, LaunchKind launchKind, boolean forceRefresh, PollSession pollSession, long timeoutMs, kotlin.jvm.functions.Function1 callback, boolean autoplay, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$model = tvDetailsViewModel;
        this.$title = title;
        this.$subtitle = subtitle;
        this.$repository = streamRequest;
        this.$category = category;
        this.$url = url;
        this.$request = launchKind;
        this.$forceRefresh = forceRefresh;
        this.$vm = pollSession;
        this.$timeoutMs = timeoutMs;
        this.$callback = callback;
        this.$autoplay = autoplay;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        kotlin.jvm.functions.Function1 callback = this.$callback;
        boolean autoplay = this.$autoplay;
        LoadSourcesCoroutine loadSourcesCoroutine = new LoadSourcesCoroutine(this.$model, this.$title, this.$subtitle, this.$repository, this.$category, this.$url, this.$request, this.$forceRefresh, this.$vm, this.$timeoutMs, callback, autoplay, continuation);
        return loadSourcesCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) obj2;
        // Each invoke runs on a new instance, so separate launches never share the state held by
        // one object.
        return ((LoadSourcesCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value carries a failure, before any work starts.
        ResultKt.throwOnFailure(obj);
        kotlin.jvm.functions.Function1 callback = this.$callback;
        boolean autoplay = this.$autoplay;
        // Returned directly, so whatever trySwapFromList returns, including a suspension marker,
        // goes straight back to the caller.
        return StarvationSwapJob.trySwapFromList(this.$model, this.$title, this.$subtitle, this.$repository, this.$category, this.$url, this.$request, this.$forceRefresh, this.$vm, this.$timeoutMs, callback, autoplay);
    }
}
