/*
 * Content renders one body through the p_2 composer. It keeps a z0_2 state holder and a Function1
 * built around that holder in the composer's cache, so both are made once and then reused on later
 * calls. The Function1 is handed to j0.d_2.d with Unit.INSTANCE. The holder's current Toggleable
 * goes through primaryStyle.a and is passed, with ComposableLambdas.content, to j0.d_2.a. Both
 * styles are static and built when the class loads.
 */
package app.filegrid;

import app.tv.details.u_2;
import f7.w_2;
import app.background.task.p1_2;
import app.background.task.p2_2;
import app.background.task.p_2;
import app.background.task.t0_2;
import app.background.task.z0_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.navigation.StateSetterLambda;
import org.tordelor.tv.ComposableLambdas;

public abstract class PlayerSettingsScreen {

    public static final p2_2 primaryStyle;
    public static final p2_2 secondaryStyle;

    static {
        // Each style wraps its own w_2(23) instance, so primaryStyle and secondaryStyle share no
        // factory object.
        w_2 defaultFactory = new w_2(23);
        primaryStyle = new p2_2(defaultFactory);
        w_2 defaultFactory2 = new w_2(23);
        secondaryStyle = new p2_2(defaultFactory2);
    }

    public static final void Content(int changed, p_2 composer) {
        r0.b_2 content = ComposableLambdas.content;
        // Each U(...) group opened below is closed by p(false) before the next step starts; keep
        // them paired when adding or moving steps.
        composer.W(655879851);
        // The body is skipped and O() called instead only when the low two bits of changed equal 2
        // and B() is true. For example, changed = 6 gives 6 & 3 = 2, so B() decides; changed = 7
        // gives 3 and always runs the body.
        if ((changed & 3) == 2 && composer.B()) {
            composer.O();
        } else {
            composer.U(1738628461);
            Object remembered = composer.K();
            // K() is compared against this sentinel to tell an empty cache slot from a stored
            // value.
            t0_2 empty = j0.l_2.a;
            if (remembered == empty) {
                // On the first pass the holder is built from a null argument and t0_2.m, then
                // stored with e0 so the cast below gets the same object on every later call.
                Object container = j0.d_2.N(null, t0_2.m);
                composer.e0(container);
                remembered = container;
            }
            z0_2 state = (z0_2) remembered;
            composer.p(false);
            composer.U(1738631090);
            Object rememberedEffect = composer.K();
            if (rememberedEffect == empty) {
                // The setter captures this same holder. Caching it keeps one Function1 instance
                // across calls instead of a new one each time.
                Object setter = new StateSetterLambda(state, 19);
                composer.e0(setter);
                rememberedEffect = setter;
            }
            Function1 function1 = (Function1) rememberedEffect;
            composer.p(false);
            j0.d_2.d(Unit.INSTANCE, function1, composer);
            // The read happens after the Function1 is registered, and its result feeds
            // primaryStyle.a; 56 is passed through as the final argument to j0.d_2.a.
            Toggleable value = (Toggleable) state.getValue();
            j0.d_2.a(primaryStyle.a(value), content, composer, 56);
        }
        // When t() returns a scope, its d field is given a u_2 that carries the same changed
        // value; a null scope skips this.
        p1_2 scope = composer.t();
        if (scope != null) {
            scope.d = new u_2(changed, 24);
        }
    }
}
