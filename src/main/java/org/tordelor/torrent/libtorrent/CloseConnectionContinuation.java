/*
 * Coroutine body that closes one ManagerRegistration: invoke makes a fresh copy through create and
 * runs its invokeSuspend at once, which closes the connection and returns the unit value without
 * suspending.
 */
package org.tordelor.torrent.libtorrent;

public final class CloseConnectionContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int mode;
    public final ManagerRegistration connection;

    public CloseConnectionContinuation(ManagerRegistration managerRegistration, kotlin.coroutines.Continuation next, int switching) {
        super(2, next);
        this.mode = switching;
        this.connection = managerRegistration;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation next) {
        return new CloseConnectionContinuation(this.connection, next, this.mode);
    }

    @Override
    public final Object invoke(Object scope, Object next) {
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) scope;
        CloseConnectionContinuation continuation = (CloseConnectionContinuation) create(coroutineScope, (kotlin.coroutines.Continuation) next);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // Because the body never suspends, invoke can return unit no matter what invokeSuspend
        // produced.
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        this.connection.close();
        return kotlin.Unit.INSTANCE;
    }
}
