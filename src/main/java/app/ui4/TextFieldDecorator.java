/*
 * Composable text field for plain String values. It remembers an internal field value that holds
 * the selection and composition, and it rebuilds that value around the latest text on each
 * composition. Edits reach onValueChange through a cached callback. Optional arguments get
 * defaults, single-line mode forces one line, and TextFieldLayout.layoutField does the drawing
 * with repacked change flags.
 */
package app.ui4;

import app.background.task.o2_2;

public abstract class TextFieldDecorator {
    static {
        float minSize = 40;
        b4.h_2.a(minSize, minSize);
    }

    public static final void textFieldContent(String text, kotlin.jvm.functions.Function1 onValueChange, v0.o_2 modifier, boolean enabled, d2.g0_2 progressInfo, VisualTransform visualTransform, ReadResult readResult, boolean singleLine, int maxLines, int minLines, i4.g_2 imeOptions, kotlin.jvm.functions.Function1 onLayout, c1.q0_2 textStyleInput, kotlin.jvm.functions.Function3 decoration, j0.p_2 composer, int changed) {
        j0.t0_2 policy = j0.t0_2.m;
        composer.W(945255183);
        int dirty;
        // Each argument has its own bit slot in dirty. Bits the caller already supplied are kept;
        // otherwise composer.f compares the argument with its value from the last composition.
        if ((changed & 6) == 0) {
            dirty = (composer.f(text) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.h(onValueChange) ? 32 : 16;
        }
        int dirtyAll = ((changed & 0x180) == 0 ? dirty | (composer.f(modifier) ? 256 : 128) : dirty) | 0x6c00;
        if ((changed & 0x30000) == 0) {
            dirtyAll |= composer.f(progressInfo) ? 131072 : 65536;
        }
        if ((0x180000 & changed) == 0) {
            dirtyAll |= composer.f(visualTransform) ? 1048576 : 524288;
        }
        if ((0xc00000 & changed) == 0) {
            dirtyAll |= composer.f(readResult) ? 8388608 : 4194304;
        }
        if ((0x6000000 & changed) == 0) {
            dirtyAll |= composer.g(singleLine) ? 67108864 : 33554432;
        }
        if ((0x30000000 & changed) == 0) {
            dirtyAll |= 0x10000000;
        }
        int dirtyExtra = (composer.f(textStyleInput) ? 16384 : 8192) | 0x30db6;
        i4.g_2 resolvedImeOptions;
        kotlin.jvm.functions.Function1 resolvedOnLayout;
        kotlin.jvm.functions.Function3 resolvedDecoration;
        // The body is skipped only when every compared argument is unchanged and the composer
        // permits skipping. The given optional values are then reused for the restart lambda.
        if ((0x12492493 & dirtyAll) == 306783378 && (dirtyExtra & 0x12493) == 74898 && composer.B()) {
            composer.O();
            resolvedImeOptions = imeOptions;
            resolvedOnLayout = onLayout;
            resolvedDecoration = decoration;
        } else {
            composer.Q();
            int flags;
            if ((changed & 1) != 0 && !composer.z()) {
                composer.O();
                resolvedImeOptions = imeOptions;
                resolvedOnLayout = onLayout;
                resolvedDecoration = decoration;
                flags = dirtyAll & 0x8fffffff;
            } else {
                // Outside the reuse path every optional argument is reset: enabled becomes true,
                // minLines 1, the layout callback a no-op, and the decoration and IME options
                // their defaults. maxLines becomes 1 for single-line fields and Integer.MAX_VALUE
                // otherwise.
                maxLines = singleLine ? 1 : Integer.MAX_VALUE;
                flags = dirtyAll & 0x8fffffff;
                MediaPeriodRecord defaultOnLayout = MediaPeriodRecord.noOpTextLayout;
                r0.b_2 defaultDecoration = DefaultDecoration.content;
                enabled = true;
                resolvedImeOptions = j2.a0_2.a;
                resolvedDecoration = defaultDecoration;
                minLines = 1;
                resolvedOnLayout = defaultOnLayout;
            }
            composer.q();
            Object cached = composer.K();
            j0.t0_2 empty = j0.l_2.a;
            if (cached == empty) {
                // The internal field value is created once from the initial text and then
                // remembered across compositions.
                cached = j0.d_2.N(new j2.t_2(0L, 6, text), policy);
                composer.e0(cached);
            }
            j0.z0_2 fieldState = (j0.z0_2) cached;
            j2.t_2 current = (j2.t_2) fieldState.getValue();
            long selection = current.b;
            d2.f0_2 composition = current.c;
            j2.k_2 keyboardAction = null;
            d2.f_2 annotatedText = new d2.f_2(text, null, 6);
            // The shown value always uses the latest text but keeps the selection and composition
            // from the remembered state, so the cursor position survives text updates from the
            // caller.
            j2.t_2 fieldValue = new j2.t_2(annotatedText, selection, composition);
            boolean valueChanged = composer.f(fieldValue);
            Object syncEffect = composer.K();
            // The object pairing fieldValue with the remembered state is rebuilt only when
            // fieldValue changes, then handed to j0.d_2.i.
            if (valueChanged || syncEffect == empty) {
                syncEffect = new a1.z_2(fieldValue, 15, fieldState);
                composer.e0(syncEffect);
            }
            j0.d_2.i((kotlin.jvm.functions.Function0) syncEffect, composer);
            boolean textChanged = (flags & 0xe) == 4;
            Object lastText = composer.K();
            // lastTextState is recreated only when the text slot reports a change, so it holds the
            // most recent caller text.
            if (textChanged || lastText == empty) {
                lastText = j0.d_2.N(text, policy);
                composer.e0(lastText);
            }
            j0.z0_2 lastTextState = (j0.z0_2) lastText;
            Object defaultOptions = j2.l_2.g;
            int action = visualTransform.action;
            j2.k_2 actionValue = new j2.k_2(action);
            // When visualTransform.action is -1, no action object is kept and resolvedAction falls
            // back to 1; any other value is used as is.
            if (action != -1) {
                keyboardAction = actionValue;
            }
            int resolvedAction = keyboardAction != null ? keyboardAction.a : 1;
            k2.b_2 localeList = k2.b_2.j;
            j2.l_2 options = new j2.l_2(singleLine, 0, true, 1, resolvedAction, localeList);
            boolean multiLine = !singleLine;
            int effectiveMinLines = singleLine ? 1 : minLines;
            int effectiveMaxLines = singleLine ? 1 : maxLines;
            boolean callbackChanged = composer.f(lastTextState) | (flags & 0x70) == 32;
            Object onChange = composer.K();
            // The edit callback is rebuilt when lastTextState or onValueChange changed. It
            // captures onValueChange, the remembered field state and lastTextState.
            if (callbackChanged || onChange == empty) {
                onChange = new a1.i_2(onValueChange, fieldState, lastTextState, 16);
                composer.e0(onChange);
            }
            // The two int arguments repack this call's change bits into the slots layoutField
            // expects for its own parameters.
            TextFieldLayout.layoutField(fieldValue, (kotlin.jvm.functions.Function1) onChange, modifier, progressInfo, resolvedImeOptions, resolvedOnLayout, textStyleInput, multiLine, effectiveMaxLines, effectiveMinLines, options, readResult, enabled, resolvedDecoration, composer,
                    flags & 0x380 | flags >> 6 & 0x1c00 | 0x1b6000 | dirtyExtra << 9 & 0x1c00000,
                    flags >> 15 & 0x380 | flags & 0x1c00 | flags & 0xe000 | 0x30000);
        }
        j0.p1_2 scope = composer.t();
        if (scope != null) {
            // The restart lambda captures the resolved optional values and the possibly reset
            // enabled, maxLines and minLines.
            scope.d = new TextFieldDecoratorLambda(text, onValueChange, modifier, enabled, progressInfo, visualTransform, readResult, singleLine, maxLines, minLines, resolvedImeOptions, resolvedOnLayout, textStyleInput, resolvedDecoration, changed);
        }
    }
}
