/*
 * Exposes libtorrent's session_handle flag constants as static fields. There are four save-state
 * flags that choose which session state is saved, two removal flags for a torrent's files or part
 * file, the paused session flag and the port-mapping reopen flag. The class is abstract and
 * declares nothing of its own.
 */
package app.background;

import app.io.SwigWrapper;

import org.libtorrent4j.swig.remove_flags_t;
import org.libtorrent4j.swig.reopen_network_flags_t;
import org.libtorrent4j.swig.save_state_flags_t;
import org.libtorrent4j.swig.session_flags_t;
import org.libtorrent4j.swig.session_handle;

public abstract class SessionFlags extends SwigWrapper {
    public static final save_state_flags_t saveSettings = session_handle.save_settings;
    public static final save_state_flags_t saveDhtState = session_handle.save_dht_state;
    public static final save_state_flags_t saveExtensionState = session_handle.save_extension_state;
    public static final save_state_flags_t saveIpFilter = session_handle.save_ip_filter;
    public static final remove_flags_t deleteFiles = session_handle.delete_files;
    public static final remove_flags_t deletePartfile = session_handle.delete_partfile;
    public static final session_flags_t paused = session_handle.paused;
    public static final reopen_network_flags_t reopenMapPorts = session_handle.reopen_map_ports;
}
