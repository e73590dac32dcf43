/*
 * One composable-content lambda class shared by five screens. Each constructor records a variant
 * and spreads its arguments over the generic primary, secondary, tertiary and callback slots.
 * invoke switches on the variant, casts the slots back and calls the matching composable with the
 * composer and flags | 1. Which slot holds which argument differs per constructor, so the casts in
 * invoke must match the constructor that set that variant.
 */
package app.player;

import java.util.List;

import app.anime.ContentItem;
import app.cache.settings.CacheSettingsKt;
import app.cache.settings.SettingsViewModel;
import app.content.ScreenComposablesKt;
import app.data.watch.SelectionRange;
import app.player.ui.PlayerScreensKt;
import app.tvdetails.CacheLimitChoice;
import app.tvdetails.PlaybackEvent;
import app.ui.content.ContentScreenKt;

public final class ComposableRenderer implements kotlin.jvm.functions.Function2 {
    public final int variant;
    public final Object primary;
    public final Object secondary;
    public final kotlin.jvm.functions.Function0 callback;
    public final Object tertiary;
    public final int flags;

    /**
     * Variant 2 puts the content item in primary, its one-argument callback in secondary and the
     * modifier in tertiary.
     */
    public ComposableRenderer(ContentItem contentItem, kotlin.jvm.functions.Function1 function1, kotlin.jvm.functions.Function0 function0, v0.o_2 modifier, int flags) {
        this.variant = 2;
        this.primary = contentItem;
        this.secondary = function1;
        this.callback = function0;
        this.tertiary = modifier;
        this.flags = flags;
    }

    /**
     * Variant 0 puts the watcher in tertiary, while secondary holds the selection callback.
     */
    public ComposableRenderer(CacheLimitChoice cacheLimitChoice, PlaybackWatcher playbackWatcher, kotlin.jvm.functions.Function1 function1, kotlin.jvm.functions.Function0 function0, int flags) {
        this.variant = 0;
        this.primary = cacheLimitChoice;
        this.tertiary = playbackWatcher;
        this.secondary = function1;
        this.callback = function0;
        this.flags = flags;
    }

    /**
     * Variant 1 puts the modifier in secondary and the watcher in tertiary.
     */
    public ComposableRenderer(List list, PlaybackWatcher playbackWatcher, kotlin.jvm.functions.Function0 function0, v0.o_2 modifier, int flags) {
        this.variant = 1;
        this.primary = list;
        this.tertiary = playbackWatcher;
        this.callback = function0;
        this.secondary = modifier;
        this.flags = flags;
    }

    /**
     * Variant 3 uses callback for the first action and tertiary for the second.
     */
    public ComposableRenderer(PlaybackEvent playbackEvent, kotlin.jvm.functions.Function0 function0, kotlin.jvm.functions.Function0 function02, v0.o_2 modifier, int flags) {
        this.variant = 3;
        this.primary = playbackEvent;
        this.callback = function0;
        this.tertiary = function02;
        this.secondary = modifier;
        this.flags = flags;
    }

    /**
     * Variant 4 puts the second action in primary and the SettingsViewModel in secondary.
     */
    public ComposableRenderer(kotlin.jvm.functions.Function0 function0, kotlin.jvm.functions.Function0 function02, v0.o_2 modifier, SettingsViewModel settingsViewModel, int flags) {
        this.variant = 4;
        this.callback = function0;
        this.primary = function02;
        this.tertiary = modifier;
        this.secondary = settingsViewModel;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any variant other than 0 to 3 falls to CacheSettingsScreen, which is the branch
        // constructor 4 reaches.
        switch (this.variant) {
            case 0:
                j0.p_2 composer = (j0.p_2) obj;
                ((Number) obj2).intValue();
                // flags | 1 forces the lowest bit on, so flags 6 becomes 7 and an odd value stays
                // as it is.
                SelectionRange.CacheLimitSection((CacheLimitChoice)this.primary, (PlaybackWatcher)this.tertiary, (kotlin.jvm.functions.Function1)this.secondary, this.callback, composer, j0.d_2.Z(this.flags | 1));
                return kotlin.Unit.INSTANCE;
            case 1:
                j0.p_2 composer2 = (j0.p_2) obj;
                ((Number) obj2).intValue();
                ScreenComposablesKt.QualityPickerSection((List)this.primary, (PlaybackWatcher)this.tertiary, this.callback, (v0.o_2)this.secondary, composer2, j0.d_2.Z(this.flags | 1));
                return kotlin.Unit.INSTANCE;
            case 2:
                j0.p_2 composer3 = (j0.p_2) obj;
                ((Number) obj2).intValue();
                ContentScreenKt.NextContentScreen((ContentItem)this.primary, (kotlin.jvm.functions.Function1)this.secondary, this.callback, (v0.o_2)this.tertiary, composer3, j0.d_2.Z(this.flags | 1));
                return kotlin.Unit.INSTANCE;
            case 3:
                j0.p_2 composer4 = (j0.p_2) obj;
                ((Number) obj2).intValue();
                PlayerScreensKt.PlaybackStopDialog((PlaybackEvent)this.primary, this.callback, (kotlin.jvm.functions.Function0)this.tertiary, (v0.o_2)this.secondary, composer4, j0.d_2.Z(this.flags | 1));
                return kotlin.Unit.INSTANCE;
            default:
                j0.p_2 composer5 = (j0.p_2) obj;
                ((Number) obj2).intValue();
                CacheSettingsKt.CacheSettingsScreen(this.callback, (kotlin.jvm.functions.Function0)this.primary, (v0.o_2)this.tertiary, (SettingsViewModel)this.secondary, composer5, j0.d_2.Z(this.flags | 1));
                return kotlin.Unit.INSTANCE;
        }
    }
}
