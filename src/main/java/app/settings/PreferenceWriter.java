/*
 * Sets one of four boolean DataStore preferences to a value fixed at construction, inside a
 * MutablePreferences edit. Each invoke asks create for a fresh instance carrying the value, the
 * variant and the MutablePreferences. It then runs invokeSuspend on that instance, which writes
 * the key for that variant and returns without suspending. invoke always answers Unit.
 */
package app.settings;

import androidx.datastore.preferences.core.MutablePreferences;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Writes one boolean setting; the variant selects which preference key is written.
public final class PreferenceWriter extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Set by create on the new instance; invokeSuspend casts it to MutablePreferences.
     */
    public Object preferences;

    /**
     * Variant 0 writes autoplayNextEnabled, 1 backgroundDownloadEnabled and 2
     * nextEpisodePreparationEnabled; any other number writes pagePreparationEnabled.
     */
    public final int variant;

    /**
     * Carried unchanged into every instance create makes, so one writer always stores the same
     * boolean.
     */
    public final boolean value;

    /**
     * Parameter order is value, completion, variant, unlike StateFilter; the arity is always 2.
     */
    public PreferenceWriter(boolean value, Continuation completion, int variant) {
        super(2, completion);
        this.variant = variant;
        this.value = value;
    }

    @Override
    public final Continuation create(Object preferences, Continuation completion) {
        // Unknown variants become 3 here, which still selects pagePreparationEnabled in
        // invokeSuspend.
        switch (variant) {
            case 0: {
                PreferenceWriter preferenceWriter = new PreferenceWriter(value, completion, 0);
                preferenceWriter.preferences = preferences;
                return preferenceWriter;
            }
            case 1: {
                PreferenceWriter preferenceWriter = new PreferenceWriter(value, completion, 1);
                preferenceWriter.preferences = preferences;
                return preferenceWriter;
            }
            case 2: {
                PreferenceWriter preferenceWriter = new PreferenceWriter(value, completion, 2);
                preferenceWriter.preferences = preferences;
                return preferenceWriter;
            }
            default: {
                PreferenceWriter preferenceWriter = new PreferenceWriter(value, completion, 3);
                preferenceWriter.preferences = preferences;
                return preferenceWriter;
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object o) {
        // Both casts happen before the switch, so a non-MutablePreferences argument throws
        // ClassCastException for every variant.
        MutablePreferences mutablePreferences = (MutablePreferences) obj;
        Continuation continuation = (Continuation) o;
        // All four branches are identical: the body's return value is ignored and Unit is
        // returned.
        switch (variant) {
            case 0: {
                PreferenceWriter preferenceWriter = (PreferenceWriter) create(mutablePreferences, continuation);
                Unit unit = Unit.INSTANCE;
                preferenceWriter.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                PreferenceWriter preferenceWriter = (PreferenceWriter) create(mutablePreferences, continuation);
                Unit unit = Unit.INSTANCE;
                preferenceWriter.invokeSuspend(unit);
                return unit;
            }
            case 2: {
                PreferenceWriter preferenceWriter = (PreferenceWriter) create(mutablePreferences, continuation);
                Unit unit = Unit.INSTANCE;
                preferenceWriter.invokeSuspend(unit);
                return unit;
            }
            default: {
                PreferenceWriter preferenceWriter = (PreferenceWriter) create(mutablePreferences, continuation);
                Unit unit = Unit.INSTANCE;
                preferenceWriter.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object o) {
        Unit unit = Unit.INSTANCE;
        // Copied to a local once; every branch writes this same value.
        boolean value = this.value;
        switch (variant) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // The resume value passes through throwIfFailed first, so the write below runs
                // only after that call returns normally.
                ResultKt.throwOnFailure(o);
                ((MutablePreferences) preferences).set(PreferenceKeys.autoplayNextEnabled, value);
                return unit;
            }
            case 1: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(o);
                ((MutablePreferences) preferences).set(PreferenceKeys.backgroundDownloadEnabled, value);
                return unit;
            }
            case 2: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(o);
                ((MutablePreferences) preferences).set(PreferenceKeys.nextEpisodePreparationEnabled, value);
                return unit;
            }
            default: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(o);
                ((MutablePreferences) preferences).set(PreferenceKeys.pagePreparationEnabled, value);
                return unit;
            }
        }
    }

}
