/*
 * Looks up a cached image, first in the strong store and then among the weakly referenced entries
 * kept for the key, all under one lock. A hit whose image returns false from f() is removed from
 * both the store and the weak index, but is still returned to the caller.
 */
package cache;

import app.image.l_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class CacheLookup {

    public final CacheStore store;

    public final d3.f_2 index;

    public final Object lock;

    public CacheLookup(CacheStore store, d3.f_2 index) {
        this.store = store;
        this.index = index;
        this.lock = new Object();
    }

    public final c_2 lookup(b_2 key) {
        Object lock = this.lock;
        synchronized (lock) {
            c_2 lookupStrong = store.get2(key);
            c_2 lookupWeak = null;
            if (lookupStrong == null) {
                // Fall back to the weakly referenced entries kept for this key.
                ArrayList arrayList = (ArrayList) ((LinkedHashMap) index.c).get(key);
                if (arrayList != null) {
                    int size = arrayList.size();
                    for (int i = 0; i < size; i++) {
                        WeakEntry weakEntry = (WeakEntry) arrayList.get(i);
                        l_2 value = (l_2) weakEntry.res.get();
                        // A collected referent yields null and the scan moves on, so the first
                        // entry whose image is still alive wins.
                        c_2 status = value != null ? new c_2(value, weakEntry.info) : null;
                        if (status != null) {
                            lookupWeak = status;
                            break;
                        }
                    }
                    index.c();
                }

                c_2 result = lookupWeak;
                lookupStrong = result;
            }

            c_2 status1 = lookupStrong;
            if (lookupStrong != null) {
                if (!lookupStrong.a.f()) {
                    // This nests on the monitor already held, which Java allows because intrinsic
                    // locks are reentrant.
                    synchronized (lock) {
                        store.remove2(key);
                        ((LinkedHashMap) index.c).remove(key);
                    }
                }
            }

            return status1;
        }
    }
}
