/*
 * Composes a horizontal lazy row for a titled group of items, with insets of 40 horizontal and 8
 * vertical and 20 spacing between entries. The row's content function is a LazyListContent built
 * from the five captured values. It is remembered in the composer and rebuilt only when one of
 * those values changes.
 */
package app.home;

import app.lambdas.ActionRunner;
import app.background.task.Composer;
import app.background.task.ComposerEmpty;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.layout.Arrangement;
import app.layout.ArrangementSpec;
import app.layout.Insets;
import app.layout.SpacedBy;
import app.lazy.LazyRowKt;
import app.actions.LazyListContent;
import app.player.KeyedRetryLoader;
import app.util2.UnitUtils;

import java.util.List;

public final class TitledItemsLambda implements Function2 {

    public final List items;
    public final String title;
    public final ActionRunner modifier;
    public final KeyedRetryLoader icon;
    public final Function2 content;

    public TitledItemsLambda(List items, String title, ActionRunner modifier,
                             KeyedRetryLoader icon, Function2 content) {
        this.items = items;
        this.title = title;
        this.modifier = modifier;
        this.icon = icon;
        this.content = content;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int intValue = ((Number) p2).intValue();

        // The body is skipped only when the low two bits equal 2 and the composer reports
        // skipping. For example, flags 6 skips, while flags 3 or 0 always run the body.
        if ((intValue & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            float horizontal = 40;
            float vertical = 8;
            Insets insets = new Insets(horizontal, vertical, horizontal, vertical);
            ArrangementSpec start = Arrangement.start;
            SpacedBy spacedBy = new SpacedBy(20);

            // Remember the content block for the row
            composer.startReplaceGroup(1230509649);
            // The | operator is the non-short-circuit OR, so changed() is called for all five
            // values on every pass and each one's slot stays recorded.
            boolean changed = composer.changed(items) | composer.changed(title) | composer.changed(modifier) | composer.changed(icon) | composer.changed(content);
            Object remembered = composer.rememberedValue();

            // ComposerEmpty.instance means nothing has been remembered yet, as on first
            // composition. In either case a fresh LazyListContent is stored and used.
            if (changed || remembered == ComposerEmpty.instance) {
                LazyListContent lazyListContent = new LazyListContent(items, title, modifier, icon, content, 4);
                composer.updateRememberedValue(lazyListContent);
                remembered = lazyListContent;
            }
            Function1 function1 = (Function1) remembered;
            // This closes the replace group opened above. startReplaceGroup and end must stay
            // paired around the remember logic.
            composer.end(false);

            LazyRowKt.lazyRow(null, null, insets, spacedBy, null, null, false, function1, composer, 24960, 235);
        }
        return UnitUtils.instance;
    }
}
