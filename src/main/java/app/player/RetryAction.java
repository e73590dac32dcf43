/*
 * Callback that calls select(-1, tag) on the loader, then passes the captured item's key and value
 * to onLoaded. Both index branches run the same steps.
 */
package app.player;

import kotlin.Unit;

import catalog.CatalogItem;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RetryAction implements Function0 {
    public final int index;
    public final KeyedRetryLoader host;
    public final String tag;
    public final Function2 onLoaded;
    public final CatalogItem result;

    public RetryAction(KeyedRetryLoader keyedRetryLoader, String str, Function2 function2, CatalogItem catalogItem, int i) {
        this.index = i;
        this.host = keyedRetryLoader;
        this.tag = str;
        this.onLoaded = function2;
        this.result = catalogItem;
    }

    @Override
    public final Object invoke() {
        int i = this.index;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                String str = this.tag;
                KeyedRetryLoader keyedRetryLoader = this.host;
                // select runs before onLoaded, so the callback sees the loader already updated for
                // this tag.
                keyedRetryLoader.select(-1, str);
                this.onLoaded.invoke(this.result.key(), this.result.value());
                return unit;
            default:
                String str2 = this.tag;
                KeyedRetryLoader keyedRetryLoader2 = this.host;
                keyedRetryLoader2.select(-1, str2);
                this.onLoaded.invoke(this.result.key(), this.result.value());
                return unit;
        }
    }
}
