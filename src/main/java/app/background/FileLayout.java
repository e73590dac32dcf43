/*
 * Pairs a torrent's file_storage with the torrent_info it came from, as TorrentInfoWrapper.layout2
 * builds it. It also re-exports libtorrent's per-file flag constants, so callers can test file
 * attributes without referring to file_storage.
 */
package app.background;

import org.libtorrent4j.swig.file_flags_t;
import org.libtorrent4j.swig.file_storage;
import org.libtorrent4j.swig.torrent_info;

final public class FileLayout {

    public static final file_flags_t PAD_FILE = file_storage.flag_pad_file;
    public static final file_flags_t HIDDEN_FILE = file_storage.flag_hidden;
    public static final file_flags_t EXECUTABLE_FILE = file_storage.flag_executable;
    public static final file_flags_t SYMLINK_FILE = file_storage.flag_symlink;
    public final file_storage fileStorage;
    public final torrent_info torrentInfo;

    public FileLayout(file_storage fs, torrent_info ti) {
        this.fileStorage = fs;
        this.torrentInfo = ti;
    }
}
