/*
 * Collects context menu items into a list and renders them in insertion order with the given
 * colours. It follows a composer protocol: start a group, compute change flags, skip when nothing
 * changed, and register a restart block.
 */
package o;

import a7.z0_2;

import app.background.task.p1_2;

import t0.p_2;

public final class ContextMenuContent {
    public final p_2 items;

    public ContextMenuContent() {
        p_2 list = new p_2();
        this.items = list;
    }

    public static void addItem(ContextMenuContent contextMenuContent, y.p_2 item, boolean enabled, kotlin.jvm.functions.Function0 onClick) {
        p_2 list = contextMenuContent.items;
        z0_2 menuColumn = new z0_2(item, enabled, onClick);
        // Each item is wrapped with a fixed key and true, so it can later be invoked with colours,
        // composer and flags.
        list.add(new r0.b_2(262103052, menuColumn, true));
    }

    public final void render(ContextMenuColors colors, j0.p_2 composer, int i) {
        composer.W(1320309496);
        // The flags are 4 or 2 depending on composer.f(colors), ORed with i, and 32 or 16
        // depending on composer.f(this).
        int changed = (composer.f(colors) ? 4 : 2) | i | (composer.f(this) ? 32 : 16);
        // When the masked flags equal 18 and composer.B() holds, the loop is skipped through
        // composer.O().
        if ((changed & 19) == 18 && composer.B()) {
            composer.O();
        } else {
            p_2 list = this.items;
            int size = list.size();
            for (int i3 = 0; i3 < size; i3++) {
                ((kotlin.jvm.functions.Function3) list.get(i3)).invoke(colors, composer, Integer.valueOf(changed & 14));
            }
        }
        p1_2 scopeUpdateScope = composer.t();
        if (scopeUpdateScope != null) {
            a7.i_2 block = new a7.i_2(i, 6, this, colors);
            // Stores a block built from the same i, this and colors, so the scope can run render
            // again.
            scopeUpdateScope.d = block;
        }
    }
}
