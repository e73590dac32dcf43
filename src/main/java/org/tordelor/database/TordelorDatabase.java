/*
 * Abstract l_2 subclass that exposes a TorrentCacheDao through contentDao and a WatchProgressDao
 * through watchlistDao.
 */
package org.tordelor.database;

import app.data.watch.TorrentCacheDao;
import app.data.watch.WatchProgressDao_Impl;

import androidx.room.RoomDatabase;

public abstract class TordelorDatabase extends RoomDatabase {

    public abstract TorrentCacheDao contentDao();
    public abstract WatchProgressDao_Impl watchlistDao();
}
