/*
 * Content lambda whose rendering is chosen by kind. Kinds 0 and 1 render ItemDetails from media
 * info, name, click handlers, display style, enabled flag, callback, options and flag state,
 * passing updateChangedFlags(flags | 1). Any other kind, which the second constructor sets to 2,
 * renders a SectionGrid from two lists, a map, a section filter, a loader and a modifier. The
 * generic Object fields hold different types per kind, and each branch casts them back to what its
 * constructor stored.
 */
package app.player;

import kotlin.Unit;

import compose.ComposeRuntime;
import app.background.task.Composer;

import details.ItemDetails;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;
import java.util.Map;

import model.DisplayStyle;
import model.MediaInfo;
import model.SectionFilter;

import ui.Modifier;

public final class ComposedAction implements Function2 {
    /**
     * The first constructor takes 0 or 1 from its last argument; the second constructor always
     * sets 2.
     */
    public final int kind;
    public final Object data;
    public final String name;
    public final Function1 onClick;
    /**
     * A Function0 for kinds 0 and 1 but a Map for kind 2. config, callback, options and listener
     * likewise change type with kind.
     */
    public final Object mapping;
    public final Function1 onLongClick;
    public final Object config;
    public final boolean enabled;
    public final Object callback;
    public final Object options;
    public final Object listener;
    /**
     * For kinds 0 and 1 this is ORed with 1 into the changed flags. For kind 2 it is passed as
     * SectionGrid's second argument.
     */
    public final int flags;

    public ComposedAction(MediaInfo mediaInfo, String str, Function1 onClick, Function0 mapping, Function1 onLongClick, DisplayStyle displayStyle, boolean z, Function0 callback, Function1 options, FlagState flagState, int i, int i2) {
        this.kind = i2;
        this.data = mediaInfo;
        this.name = str;
        this.onClick = onClick;
        this.mapping = mapping;
        this.onLongClick = onLongClick;
        this.config = displayStyle;
        this.enabled = z;
        this.callback = callback;
        this.options = options;
        this.listener = flagState;
        this.flags = i;
    }

    public ComposedAction(List list, int i, List list2, String str, Map map, boolean z, SectionFilter callback, Function1 onClickAction, Function1 onLongClick, KeyedRetryLoader keyedRetryLoader, Modifier filter, int i2) {
        this.kind = 2;
        this.data = list;
        this.flags = i;
        this.options = list2;
        this.name = str;
        this.mapping = map;
        this.enabled = z;
        this.callback = callback;
        this.onClick = onClickAction;
        this.onLongClick = onLongClick;
        this.config = keyedRetryLoader;
        this.listener = filter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Kinds 0 and 1 run identical code, so a change to one branch must be made to the other to
        // keep them alike.
        switch (this.kind) {
            case 0:
                MediaInfo mediaInfo = (MediaInfo) this.data;
                Function0 mappingAction = (Function0) this.mapping;
                DisplayStyle displayStyle = (DisplayStyle) this.config;
                Function0 callbackAction = (Function0) this.callback;
                Function1 options = (Function1) this.options;
                FlagState flagState = (FlagState) this.listener;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int i = ComposeRuntime.updateChangedFlags(this.flags | 1);
                ItemDetails.render(mediaInfo, this.name, this.onClick, mappingAction, this.onLongClick, displayStyle, this.enabled, callbackAction, options, flagState, composer, i);
                return Unit.INSTANCE;
            case 1:
                MediaInfo mediaInfo2 = (MediaInfo) this.data;
                Function0 mappingAction2 = (Function0) this.mapping;
                DisplayStyle displayStyle2 = (DisplayStyle) this.config;
                Function0 callbackAction2 = (Function0) this.callback;
                Function1 options2 = (Function1) this.options;
                FlagState flagState2 = (FlagState) this.listener;
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int i2 = ComposeRuntime.updateChangedFlags(this.flags | 1);
                ItemDetails.render(mediaInfo2, this.name, this.onClick, mappingAction2, this.onLongClick, displayStyle2, this.enabled, callbackAction2, options2, flagState2, composer2, i2);
                return Unit.INSTANCE;
            default:
                List list = (List) this.data;
                List list2 = (List) this.options;
                Map map = (Map) this.mapping;
                SectionFilter sectionFilter = (SectionFilter) this.callback;
                KeyedRetryLoader keyedRetryLoader = (KeyedRetryLoader) this.config;
                Modifier modifier = (Modifier) this.listener;
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).getClass();
                // Kind 2 ignores the stored flags for the changed mask and always passes
                // updateChangedFlags(1).
                int i3 = ComposeRuntime.updateChangedFlags(1);
                SectionGrid.render(list, this.flags, list2, this.name, map, this.enabled, sectionFilter, this.onClick, this.onLongClick, keyedRetryLoader, modifier, composer3, i3);
                return Unit.INSTANCE;
        }
    }
}
