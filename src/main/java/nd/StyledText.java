package nd;

import app.tv.details.u_2;

import app.background.task.g1_2;
import app.background.task.t0_2;

import s0.n_2;

public final class StyledText {
    public static final StyledTextCompanion Companion = new StyledTextCompanion();
    public static final m4.e_2 defaultStyle;
    public final g1_2 state;

    static {
        u_2 d = new u_2('\u0000',23);
        ld.b_2 lambdaFactory = new ld.b_2(13);
        m4.e_2 holder = n_2.a;
        defaultStyle = new m4.e_2(d, 28, lambdaFactory);
    }

    public StyledText(String str) {
        this.state = j0.d_2.N(str, t0_2.m);
    }
}
