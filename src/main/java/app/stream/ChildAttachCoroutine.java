/*
 * Coroutine body with two modes chosen by kind. Kind 0 creates the owner's StartEvent, and kind 1
 * closes it with an EndEvent; each forwards its event to the owner's Session through a
 * SessionCoroutine launched in owner.scope(). owner.startEvent is the shared state that pairs the
 * two modes: a start happens only while it is null, and an end only while it is set.
 */
package app.stream;

import app.poll.EndEvent;
import app.poll.Session;
import app.poll.StartEvent;
import app.tv.details.ActorEvent;
import app.tv.details.Coroutines;
import app.tvdetails.SessionCoroutine;
import app.ui.content.ContentScreenKt;

public final class ChildAttachCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final StatusReason owner;
    public final int kind;

    public ChildAttachCoroutine(StatusReason owner, kotlin.coroutines.Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * The event argument is ignored; create returns a fresh instance with the same owner and kind
     * and the new completion.
     */
    @Override
    public kotlin.coroutines.Continuation create(Object event, kotlin.coroutines.Continuation completion) {
        switch (kind) {
            case 0: {
                return new ChildAttachCoroutine(owner, completion, 0);
            }
            default: {
                return new ChildAttachCoroutine(owner, completion, 1);
            }
        }
    }

    /**
     * Builds a new instance and runs its body straight away with d9.b0_2.a, returning that value
     * rather than anything invokeSuspend produced.
     */
    @Override
    public Object invoke(Object a, Object b) {
        switch (kind) {
            case 0: {
                ActorEvent actorEvent = (ActorEvent) a;
                kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) b;
                final ChildAttachCoroutine coroutine = (ChildAttachCoroutine) create(actorEvent, continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                ActorEvent actorEvent = (ActorEvent) a;
                kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) b;
                final ChildAttachCoroutine coroutine = (ChildAttachCoroutine) create(actorEvent, continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public Object invokeSuspend(Object unused) {

        kotlin.Unit returnValue = kotlin.Unit.INSTANCE;
        switch (kind) {
            case 0: {

                final kotlin.coroutines.intrinsics.CoroutineSingletons status = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;

                // ContentScreenKt.throwIfFailed runs on the resumed value before the owner's state
                // is touched.
                ContentScreenKt.throwIfFailed(unused);

                if (owner.startEvent == null) {
                    StartEvent helper = new StartEvent();
                    final Session session = owner.session;
                    if (session != null) {
                        Coroutines.start(owner.scope(), null, null, new SessionCoroutine(session, helper, null, 11), 3);
                    }
                    // startEvent is stored even when there is no Session, so a later kind 1 run
                    // still clears it.
                    owner.startEvent = helper;
                }
                return returnValue;
            }
            default: {
                kotlin.coroutines.intrinsics.CoroutineSingletons status = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                ContentScreenKt.throwIfFailed(unused);
                StartEvent poll = owner.startEvent;
                if (poll != null) {
                    EndEvent detach = new EndEvent(poll);
                    final Session session = owner.session;
                    if (session != null) {
                        Coroutines.start(owner.scope(), null, null, new SessionCoroutine(session, detach, null, 12), 3);
                    }
                    // Clearing startEvent lets the next kind 0 run create a new StartEvent. For
                    // example, attach, detach, attach launches SessionCoroutine kinds 11, 12 and
                    // 11 when a Session exists.
                    owner.startEvent = null;
                }
                return returnValue;
            }
        }
    }
}
