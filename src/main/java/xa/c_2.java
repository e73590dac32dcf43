/*
 * Declares a contract whose methods take a y_2 request, a d0 response, a length or a flag,
 * alongside cancel() and no-argument steps.
 */
package xa;

import gb.g0_2;
import gb.i0_2;
import app.request.c0_2;
import app.request.d0;
import app.request.y_2;
import wa.j_2;

public interface c_2 {
    void a(y_2 request);

    void b();

    void c();

    void cancel();

    g0_2 d(y_2 request, long length);

    i0_2 e(d0 response);

    long f(d0 response);

    c0_2 g(boolean flag);

    j_2 h();
}
