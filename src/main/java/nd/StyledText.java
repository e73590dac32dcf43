package nd;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class StyledText {
    public static final StyledTextCompanion Companion = new StyledTextCompanion();
    public static final Saver defaultStyle;
    public final MutableState<String> state;

    static {
        Function2 d = (scope, text) -> ((StyledText) text).state.getValue();
        Function1 lambdaFactory = text -> new StyledText((String) text);
        Saver holder = SaverKt.autoSaver();
        defaultStyle = SaverKt.Saver(d, lambdaFactory);
    }

    public StyledText(String str) {
        this.state = SnapshotStateKt.mutableStateOf(str, SnapshotStateKt.structuralEqualityPolicy());
    }
}
