/*
 * Abstract l_2 subclass that exposes a TorrentCacheDao through contentDao and a WatchProgressDao
 * through watchlistDao.
 */
package org.tordelor.database;

import app.data.watch.TorrentCacheDao;
import app.data.watch.WatchProgressDao;

import q6.l_2;

public abstract class TordelorDatabase extends l_2 {

    public abstract TorrentCacheDao contentDao();
    public abstract WatchProgressDao watchlistDao();
}
