/*
 * Coroutine body that closes one ManagerRegistration: invoke makes a fresh copy through create and
 * runs its invokeSuspend at once, which closes the connection and returns the unit value without
 * suspending.
 */
package org.tordelor.torrent.libtorrent;

public final class CloseConnectionContinuation extends j9.i_2 implements r9.e_2 {
    public final int mode;
    public final ManagerRegistration connection;

    public CloseConnectionContinuation(ManagerRegistration managerRegistration, h9.c_2 next, int switching) {
        super(2, next);
        this.mode = switching;
        this.connection = managerRegistration;
    }

    @Override
    public final h9.c_2 create(Object value, h9.c_2 next) {
        return new CloseConnectionContinuation(this.connection, next, this.mode);
    }

    @Override
    public final Object invoke(Object scope, Object next) {
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) scope;
        CloseConnectionContinuation continuation = (CloseConnectionContinuation) create(coroutineScope, (h9.c_2) next);
        d9.b0_2 unit = d9.b0_2.a;
        // Because the body never suspends, invoke can return unit no matter what invokeSuspend
        // produced.
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        i9.a_2 coroutineSingletons = i9.a_2.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        this.connection.close();
        return d9.b0_2.a;
    }
}
