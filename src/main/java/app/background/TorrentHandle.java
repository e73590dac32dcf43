/*
 * Wraps a native torrent_handle, forwarding flag changes and status queries and converting native
 * results into this package's types. Identity rests on the native handle: equals uses the handle's
 * own comparison, and hashCode uses its id. Accessors that read torrent data check is_valid first
 * and answer null or an empty list for a handle that no longer refers to a torrent. The static
 * fields re-export torrent_handle's flag constants for status, resume-data, reannounce, deadline
 * and file-progress calls.
 */
package app.background;

import app.io.SwigWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.libtorrent4j.swig.add_piece_flags_t;
import org.libtorrent4j.swig.announce_entry_vector;
import org.libtorrent4j.swig.byte_vector;
import org.libtorrent4j.swig.deadline_flags_t;
import org.libtorrent4j.swig.file_progress_flags_t;
import org.libtorrent4j.swig.reannounce_flags_t;
import org.libtorrent4j.swig.resume_data_flags_t;
import org.libtorrent4j.swig.status_flags_t;
import org.libtorrent4j.swig.torrent_flags_t;
import org.libtorrent4j.swig.torrent_handle;
import org.libtorrent4j.swig.torrent_info;

final public class TorrentHandle extends SwigWrapper {

    public static final add_piece_flags_t OVERWRITE_EXISTING = torrent_handle.overwrite_existing;

    public static final status_flags_t QUERY_DISTRIBUTED_COPIES = torrent_handle.query_distributed_copies;

    public static final status_flags_t QUERY_ACCURATE_DOWNLOAD_COUNTERS = torrent_handle.query_accurate_download_counters;

    public static final status_flags_t QUERY_LAST_SEEN_COMPLETE = torrent_handle.query_last_seen_complete;

    public static final status_flags_t QUERY_PIECES = torrent_handle.query_pieces;

    public static final status_flags_t QUERY_VERIFIED_PIECES = torrent_handle.query_verified_pieces;

    public static final status_flags_t QUERY_FLUSHED_PIECES = new status_flags_t();

    public static final status_flags_t QUERY_TORRENT_FILE = torrent_handle.query_torrent_file;


    public static final status_flags_t QUERY_NAME = torrent_handle.query_name;


    public static final status_flags_t QUERY_SAVE_PATH = torrent_handle.query_save_path;


    public static final resume_data_flags_t FLUSH_DISK_CACHE = torrent_handle.flush_disk_cache;


    public static final resume_data_flags_t SAVE_INFO_DICT = torrent_handle.save_info_dict;


    public static final resume_data_flags_t ONLY_IF_MODIFIED = torrent_handle.only_if_modified;


    public static final reannounce_flags_t IGNORE_MIN_INTERVAL = torrent_handle.ignore_min_interval;


    public static final deadline_flags_t ALERT_WHEN_AVAILABLE = torrent_handle.alert_when_available;


    public static final file_progress_flags_t PIECE_GRANULARITY = torrent_handle.piece_granularity;
    /**
     * Default-constructed status flags, one instance shared by all handles.
     */
    public static final status_flags_t emptyStatusFlags = new status_flags_t();
    public long handleId;
    public StatusSnapshot cachedStatus;

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof TorrentHandle)) return false;
        TorrentHandle that = (TorrentHandle) o;
        return ((torrent_handle) h).eq((torrent_handle) that.h);
    }

    @Override
    public final int hashCode() {
        // The hash is taken from the native id, so two wrappers of the same native handle hash
        // alike.
        return Long.hashCode(((torrent_handle) h).id());
    }

    public final boolean isValid() {
        return ((torrent_handle) h).is_valid();
    }

    public final Priority[] getPiecePriorities() {
        // The native vector holds one byte per piece, and each byte is matched against
        // Priority.value; bytes 4, 0 and 7 give DEFAULT, IGNORE and TOP_PRIORITY.
        byte_vector piece_priorities_ex = ((torrent_handle) h).get_piece_priorities_ex();
        int size = piece_priorities_ex.size();
        Priority[] priorities = new Priority[size];
        int idx = 0;
        nextValue:
        while (idx < size) {
            byte a = piece_priorities_ex.get(idx);
            for (Priority priority : Priority.class.getEnumConstants()) {
                if (priority.value == a) {
                    priorities[idx] = priority;
                    idx++;
                    // On a match the loop moves to the next byte; running past every constant
                    // means no level has that value, and the method throws.
                    continue nextValue;
                }
            }
            throw new IllegalArgumentException("Invalid native value");
        }
        return priorities;
    }

    public final void setFlags(torrent_flags_t flags) {
        ((torrent_handle) h).set_flags(flags);
    }

    public final StatusSnapshot status(status_flags_t statusFlags) {
        // Queries the native status with the given flags and wraps the result in a new
        // StatusSnapshot on every call.
        return new StatusSnapshot(((torrent_handle) h).status(statusFlags));
    }

    public final TorrentInfoWrapper torrentFile() {
        torrent_handle handle = (torrent_handle) h;
        // An invalid handle yields null before the metadata pointer is read, and a null pointer
        // also yields null.
        if (!handle.is_valid()) return null;
        torrent_info torrentInfo = handle.torrent_file_ptr();
        return torrentInfo == null ? null : new TorrentInfoWrapper(torrentInfo);
    }

    public final List<AnnounceEntry> trackers2() {
        torrent_handle handle = (torrent_handle) h;
        if (!handle.is_valid()) return Collections.emptyList();
        announce_entry_vector vec = handle.trackers();
        // The native size is narrowed to int, both for the loop bound and for the list's initial
        // capacity.
        int size = (int) vec.size();
        ArrayList<AnnounceEntry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new AnnounceEntry(vec.get(i)));
        }
        return list;
    }

    public final void unsetFlags(torrent_flags_t flags) {
        ((torrent_handle) h).unset_flags(flags);
    }

    public TorrentHandle(Object o) {
        super(o);
    }
}
