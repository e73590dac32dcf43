/*
 * Stands in for libtorrent's native engine: the JNI class org.libtorrent4j.swig.libtorrent_jni of
 * libtorrent4j 2.1.0-31, whose native library has no build for this machine. The jar's own Java
 * classes (swig wrappers, SessionManager, TorrentInfo, the alerts) stay as they are and call the
 * static methods below, which hold their objects in a table keyed by fake native pointers. Only the
 * entry points the project's calls reach are here; any other one fails as a missing method.
 *
 * The swarm is local: a torrent's pieces "arrive" by reading them from a folder of seeded files
 * (system property libtorrent.stub.seeds, laid out as the torrent names its files; a magnet link
 * finds its metadata in a .torrent file of that folder). One piece arrives every
 * libtorrent.stub.pieceMs milliseconds (default 20), pieces with a deadline first (earliest
 * first), then by priority and index; priority 0 pieces never come. A piece is written to the save
 * path, a piece_finished_alert is posted, and a read_piece_alert when its deadline asked for one.
 * A torrent whose files are not in the seed folder stays stalled, as one with no seed would.
 */
package org.libtorrent4j.swig;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class libtorrent_jni {

    // ---- fake native pointers ----
    private static final Map<Long, Object> OBJ = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);
    /**
     * Each put hands out the next counter value as a pointer, so one object fetched twice gets two
     * different pointers, and an entry leaves the table only through a delete_ call on that
     * pointer. libtorrent4j's native code hands out real addresses instead.
     */
    private static long put(Object o) { long p = NEXT.getAndIncrement(); OBJ.put(p, o); return p; }
    @SuppressWarnings("unchecked") private static <T> T at(long p) { return (T) OBJ.get(p); }
    private static void del(long p) { OBJ.remove(p); }

    // ---- model ----
    static final class Flags { final BitSet bits; Flags(BitSet b) { bits = b; } Flags() { this(new BitSet()); } }
    static final class Err { int value; String message = ""; }
    static final class Hash { final byte[] b; Hash(byte[] b) { this.b = b; } String hex() { StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); } }
    static final class FileE { final String path; final long size, offset; FileE(String p, long s, long o) { path = p; size = s; offset = o; } }
    static final class Info {
        byte[] infoRaw; Hash hash; String name; int pieceLen; long total; final List<FileE> files = new ArrayList<>();
        int numPieces() { return (int) ((total + pieceLen - 1) / pieceLen); }
        int pieceSize(int i) { return (int) Math.min(pieceLen, total - (long) i * pieceLen); }
    }
    static final class Params { Info ti; Hash hash; String savePath = ""; String name = ""; Flags flags = new Flags(); byte[] filePrio; boolean[] have; }
    static final class Torrent {
        final Session s; final long id; Params p; Info ti; Hash hash; boolean[] have; byte[] prio; long[] deadline; boolean[] alertOnArrive; boolean removed, finished;
        Torrent(Session s, long id) { this.s = s; this.id = id; }
        void init(Info info) {
            ti = info; int n = info.numPieces(); prio = new byte[n]; Arrays.fill(prio, (byte) 4); deadline = new long[n]; Arrays.fill(deadline, Long.MAX_VALUE);
            // Resume have pieces are taken as they stand whenever their count matches the piece
            // count, and the save path is never looked at. libtorrent checks resume data against
            // the files on disk and can reject it with a fastresume_rejected_alert.
            alertOnArrive = new boolean[n]; have = p.have != null && p.have.length == n ? p.have.clone() : new boolean[n];
        }
        /**
         * Only states 2 (downloading metadata), 3 (downloading) and 5 (seeding) come out here.
         * libtorrent also reports 1 (checking files) and 7 (checking resume data), and it reports
         * 4 (finished) while pieces of priority 0 are still missing. Here a torrent with every
         * wanted piece reports 5 even then.
         */
        int state() { return ti == null ? 2 : finished ? 5 : 3; }
    }
    static final class Alert {
        final int type; final Torrent t; int piece = -1; byte[] data; Err err = new Err(); Params params; int state, prev; com.sun.jna.Memory mem;
        Alert(int type, Torrent t) { this.type = type; this.t = t; }
    }
    static final class Session {
        final List<Alert> alerts = new ArrayList<>(); final Map<String, Torrent> torrents = new LinkedHashMap<>(); final Map<Integer, Object> settings = new HashMap<>();
        volatile boolean closed; boolean paused; Thread swarm;
        /**
         * Every alert is queued, whatever the alert_mask setting holds and however long the queue
         * grows. libtorrent posts only alerts of enabled categories, and beyond alert_queue_size
         * it drops alerts and reports them with alerts_dropped_alert.
         */
        synchronized void post(Alert a) { alerts.add(a); notifyAll(); }
    }
    static final class Status { Torrent t; int state; long done; int pieces; boolean[] have; }
    static final class Handle { final Torrent t; Handle(Torrent t) { this.t = t; } }

    // ---- bencode ----
    static final class BNode { Object v; int start, end; }
    private static BNode bdecode(byte[] b, int[] pos) {
        BNode n = new BNode(); n.start = pos[0]; byte c = b[pos[0]];
        if (c == 'i') { int e = indexOf(b, (byte) 'e', pos[0]); n.v = Long.parseLong(new String(b, pos[0] + 1, e - pos[0] - 1, StandardCharsets.US_ASCII)); pos[0] = e + 1; }
        else if (c == 'l') { pos[0]++; List<BNode> l = new ArrayList<>(); while (b[pos[0]] != 'e') l.add(bdecode(b, pos)); pos[0]++; n.v = l; }
        else if (c == 'd') { pos[0]++; Map<String, BNode> m = new LinkedHashMap<>(); while (b[pos[0]] != 'e') { String k = new String((byte[]) bdecode(b, pos).v, StandardCharsets.UTF_8); m.put(k, bdecode(b, pos)); } pos[0]++; n.v = m; }
        else { int colon = indexOf(b, (byte) ':', pos[0]); int len = Integer.parseInt(new String(b, pos[0], colon - pos[0], StandardCharsets.US_ASCII)); n.v = Arrays.copyOfRange(b, colon + 1, colon + 1 + len); pos[0] = colon + 1 + len; }
        n.end = pos[0]; return n;
    }
    private static int indexOf(byte[] b, byte x, int from) { for (int i = from; i < b.length; i++) if (b[i] == x) return i; throw new IllegalArgumentException("bencode"); }
    private static String str(BNode n) { return n == null ? "" : new String((byte[]) n.v, StandardCharsets.UTF_8); }
    @SuppressWarnings("unchecked") private static Map<String, BNode> dict(BNode n) { return (Map<String, BNode>) n.v; }
    private static void benc(StringBuilder sb, java.io.ByteArrayOutputStream out, Object v) {
        try {
            if (v instanceof Long || v instanceof Integer) out.write(("i" + v + "e").getBytes(StandardCharsets.US_ASCII));
            else if (v instanceof byte[]) { byte[] x = (byte[]) v; out.write((x.length + ":").getBytes(StandardCharsets.US_ASCII)); out.write(x); }
            else if (v instanceof String) benc(sb, out, ((String) v).getBytes(StandardCharsets.UTF_8));
            else if (v instanceof Map) { out.write('d'); for (Map.Entry<?, ?> e : new TreeMap<>((Map<?, ?>) v).entrySet()) { benc(sb, out, e.getKey()); benc(sb, out, e.getValue()); } out.write('e'); }
        } catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }
    /**
     * Only name, piece length and files or length are read. The piece hashes are never read, so a
     * piece copied from the seed folder is taken without the SHA-1 check libtorrent makes, and no
     * hash_failed_alert can follow. v2 and hybrid fields, pad files and file attributes are not
     * read either.
     */
    private static Info parseInfo(byte[] raw, BNode info) {
        Info ti = new Info(); Map<String, BNode> d = dict(info);
        ti.infoRaw = Arrays.copyOfRange(raw, info.start, info.end); ti.hash = new Hash(sha1(ti.infoRaw));
        ti.name = str(d.get("name")); ti.pieceLen = (int) (long) (Long) d.get("piece length").v;
        if (d.containsKey("files")) {
            long off = 0;
            for (Object o : (List<?>) d.get("files").v) {
                Map<String, BNode> f = dict((BNode) o); StringBuilder path = new StringBuilder(ti.name);
                for (Object part : (List<?>) f.get("path").v) path.append('/').append(str((BNode) part));
                long size = (Long) f.get("length").v; ti.files.add(new FileE(path.toString(), size, off)); off += size;
            }
            ti.total = off;
        } else { ti.total = (Long) d.get("length").v; ti.files.add(new FileE(ti.name, ti.total, 0)); }
        return ti;
    }
    private static byte[] sha1(byte[] b) { try { return MessageDigest.getInstance("SHA-1").digest(b); } catch (Exception e) { throw new IllegalStateException(e); } }
    private static byte[] unhex(String s) { byte[] b = new byte[s.length() / 2]; for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16); return b; }

    // ---- the local swarm ----
    private static File seeds() { return new File(System.getProperty("libtorrent.stub.seeds", "seeds")); }
    private static Info findMetadata(Hash h) {
        File[] list = seeds().listFiles((dir, n) -> n.endsWith(".torrent"));
        if (list == null) return null;
        for (File f : list) {
            try { byte[] raw = Files.readAllBytes(f.toPath()); Info ti = parseInfo(raw, dict(bdecode(raw, new int[1])).get("info")); if (Arrays.equals(ti.hash.b, h.b)) return ti; } catch (Exception ignored) { }
        }
        return null;
    }
    private static boolean copyRange(Info ti, File root, long off, byte[] buf, boolean write) {
        int done = 0;
        for (FileE f : ti.files) {
            long a = Math.max(off, f.offset), z = Math.min(off + buf.length, f.offset + f.size);
            if (a >= z) continue;
            File file = new File(root, f.path);
            try {
                if (!write && file.length() < f.size) return false;
                if (write) file.getParentFile().mkdirs();
                try (RandomAccessFile r = new RandomAccessFile(file, write ? "rw" : "r")) {
                    r.seek(a - f.offset);
                    if (write) r.write(buf, (int) (a - off), (int) (z - a)); else r.readFully(buf, (int) (a - off), (int) (z - a));
                }
            } catch (Exception e) { return false; }
            done += (int) (z - a);
        }
        return done == buf.length;
    }
    private static void step(Session s) {
        List<Torrent> ts; synchronized (s) { ts = new ArrayList<>(s.torrents.values()); }
        for (Torrent t : ts) {
            synchronized (s) {
                if (t.removed || s.paused) continue;
                if (t.ti == null) {
                    Info ti = findMetadata(t.hash);
                    if (ti == null) continue;
                    t.init(ti); s.post(new Alert(45, t));
                    continue;
                }
            }
            int pick = -1;
            synchronized (s) {
                for (int i = 0; i < t.have.length; i++) {
                    if (t.have[i] || t.prio[i] == 0) continue;
                    // pick only moves on a strict win, so ties go to the lower index. With no
                    // deadlines and priorities 4, 7, 4, pieces arrive as 1, 0, 2. Among equal
                    // priorities libtorrent prefers rarer pieces unless sequential download is
                    // set, while here the order among equals is always by index.
                    if (pick < 0 || t.deadline[i] < t.deadline[pick] || (t.deadline[i] == t.deadline[pick] && t.prio[i] > t.prio[pick])) pick = i;
                }
                if (pick < 0) {
                    if (!t.finished) { t.finished = true; s.post(new Alert(26, t)); Alert a = new Alert(10, t); a.state = 5; a.prev = 3; s.post(a); }
                    continue;
                }
            }
            byte[] buf = new byte[t.ti.pieceSize(pick)];
            long off = (long) pick * t.ti.pieceLen;
            if (!copyRange(t.ti, seeds(), off, buf, false)) continue; // no seed has it
            copyRange(t.ti, new File(t.p.savePath), off, buf, true);
            synchronized (s) {
                // Clearing finished lets a later empty pick post the finished alerts again. No
                // state_changed_alert back to 3 is posted when a finished torrent gets a new
                // piece, whereas libtorrent posts one when a finished torrent starts downloading
                // again.
                t.have[pick] = true; t.finished = false;
                Alert a = new Alert(27, t); a.piece = pick; s.post(a);
                if (t.alertOnArrive[pick]) { Alert r = new Alert(5, t); r.piece = pick; r.data = buf; s.post(r); }
                t.deadline[pick] = Long.MAX_VALUE; t.alertOnArrive[pick] = false;
            }
            return; // one piece a step, across all torrents
        }
    }
    private static void startSwarm(Session s) {
        long ms = Long.getLong("libtorrent.stub.pieceMs", 20);
        s.swarm = new Thread(() -> { while (!s.closed) { try { Thread.sleep(ms); step(s); } catch (InterruptedException e) { return; } } }, "libtorrent-stand-in-swarm");
        s.swarm.setDaemon(true); s.swarm.start();
    }
    /**
     * A second add of the same info hash returns the torrent already held, ignores the new
     * parameters and still posts add_torrent_alert with no error. libtorrent sets a
     * duplicate_torrent error when duplicate_is_error is among the flags. The parameters' flags
     * (paused, seed_mode, upload_mode and the rest) are never read here.
     */
    private static Torrent add(Session s, Params p, Err ec) {
        synchronized (s) {
            Hash h = p.ti != null ? p.ti.hash : p.hash;
            Torrent t = s.torrents.get(h.hex());
            if (t == null) {
                t = new Torrent(s, NEXT.getAndIncrement()); t.p = p; t.hash = h;
                if (p.ti != null) t.init(p.ti);
                s.torrents.put(h.hex(), t);
            }
            Alert a = new Alert(67, t); a.params = p; a.err = ec != null ? ec : new Err(); s.post(a);
            return t;
        }
    }
    private static Torrent torrent(long h) { Handle x = at(h); return x == null || x.t == null || x.t.removed ? null : x.t; }

    // ---- session ----
    public static long new_session__SWIG_0(long params, session_params jparams) { Session s = new Session(); startSwarm(s); return put(s); }
    public static long new_session__SWIG_1() { return new_session__SWIG_0(0, null); }
    public static void delete_session(long p) { Session s = at(p); if (s != null) { s.closed = true; s.swarm.interrupt(); } del(p); }
    public static long session_SWIGUpcast(long p) { return p; }
    public static boolean session_handle_is_valid(long p, session_handle h) { return OBJ.containsKey(p); }
    /**
     * Port filters are dropped, here and in port_filter_add_rule, while libtorrent applies them to
     * peer connections.
     */
    public static void session_handle_set_port_filter(long p, session_handle h, long f, port_filter pf) { }
    public static void session_handle_apply_settings(long p, session_handle h, long sp, settings_pack pack) { Session s = at(p); Map<Integer, Object> m = at(sp); s.settings.putAll(m); }
    public static long session_handle_get_settings(long p, session_handle h) { Session s = at(p); return put(new HashMap<>(s.settings)); }
    public static void session_handle_pause(long p, session_handle h) { Session s = at(p); synchronized (s) { s.paused = true; } }
    public static void session_handle_resume(long p, session_handle h) { Session s = at(p); synchronized (s) { s.paused = false; } }
    public static boolean session_handle_is_paused(long p, session_handle h) { Session s = at(p); return s.paused; }
    /**
     * These posts produce no alert. libtorrent answers with session_stats_alert, dht_stats_alert
     * and state_update_alert, none of which ever arrive from this session.
     */
    public static void session_handle_post_session_stats(long p, session_handle h) { }
    public static void session_handle_post_dht_stats(long p, session_handle h) { }
    public static void session_handle_post_torrent_updates__SWIG_1(long p, session_handle h) { }
    public static void session_handle_post_torrent_updates__SWIG_0(long p, session_handle h, long f, status_flags_t fl) { }
    public static long session_handle_add_torrent(long p, session_handle h, long ap, add_torrent_params params, long ec, error_code e) { return put(new Handle(add(at(p), at(ap), at(ec)))); }
    public static void session_handle_async_add_torrent(long p, session_handle h, long ap, add_torrent_params params) { add(at(p), copy(at(ap)), null); }
    public static long session_handle_find_torrent(long p, session_handle h, long hp, sha1_hash hash) {
        Session s = at(p); Hash x = at(hp); synchronized (s) { Torrent t = s.torrents.get(x.hex()); return put(new Handle(t)); }
    }
    public static void session_handle_remove_torrent__SWIG_1(long p, session_handle h, long th, torrent_handle t) { session_handle_remove_torrent__SWIG_0(p, h, th, t, 0, null); }
    /**
     * The remove flags are ignored. With delete_files, libtorrent also deletes the downloaded
     * files and posts torrent_deleted_alert. Here the files stay on disk and only
     * torrent_removed_alert (type 4) is posted.
     */
    public static void session_handle_remove_torrent__SWIG_0(long p, session_handle h, long th, torrent_handle t, long f, remove_flags_t fl) {
        Session s = at(p); Torrent x = torrent(th); if (x == null) return;
        synchronized (s) { x.removed = true; s.torrents.remove(x.hash.hex()); s.post(new Alert(4, x)); }
    }
    public static long session_handle_wait_for_alert_ms(long p, session_handle h, long ms) {
        Session s = at(p);
        synchronized (s) { if (s.alerts.isEmpty()) { try { s.wait(Math.max(1, ms)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } } return s.alerts.isEmpty() ? 0 : put(s.alerts.get(0)); }
    }
    public static void session_handle_pop_alerts(long p, session_handle h, long vp, alert_ptr_vector v) {
        Session s = at(p); List<Object> out = at(vp); out.clear(); synchronized (s) { out.addAll(s.alerts); s.alerts.clear(); }
    }
    public static void delete_session_handle(long p) { }

    // ---- settings, params, filters, errors ----
    public static long new_settings_pack__SWIG_0() { return put(new HashMap<Integer, Object>()); }
    public static void settings_pack_set_str(long p, settings_pack s, int k, String v) { Map<Integer, Object> m = at(p); m.put(k, v); }
    public static void settings_pack_set_int(long p, settings_pack s, int k, int v) { Map<Integer, Object> m = at(p); m.put(k, v); }
    public static void settings_pack_set_bool(long p, settings_pack s, int k, boolean v) { Map<Integer, Object> m = at(p); m.put(k, v); }
    public static void delete_settings_pack(long p) { del(p); }
    public static boolean settings_pack_has_val(long p, settings_pack s, int k) { Map<Integer, Object> m = at(p); return m.containsKey(k); }
    public static String settings_pack_get_str(long p, settings_pack s, int k) { Map<Integer, Object> m = at(p); Object v = m.get(k); return v instanceof String ? (String) v : ""; }
    public static int settings_pack_get_int(long p, settings_pack s, int k) { Map<Integer, Object> m = at(p); Object v = m.get(k); return v instanceof Integer ? (Integer) v : 0; }
    public static boolean settings_pack_get_bool(long p, settings_pack s, int k) { Map<Integer, Object> m = at(p); Object v = m.get(k); return v instanceof Boolean && (Boolean) v; }
    public static long session_params_settings_get(long p, session_params s) { return put(at(p)); }
    public static void session_params_settings_set(long p, session_params s, long sp, settings_pack pack) { Map<Integer, Object> m = at(p); m.clear(); m.putAll((Map<Integer, Object>) at(sp)); }
    public static long new_session_params__SWIG_0(long sp, settings_pack s) { return put(new HashMap<>((Map<?, ?>) at(sp))); }
    public static long new_session_params__SWIG_1() { return put(new HashMap<>()); }
    public static void delete_session_params(long p) { del(p); }
    public static long new_port_filter__SWIG_0() { return put(new Object()); }
    public static void port_filter_add_rule(long p, port_filter f, int a, int b, long flags) { }
    public static void delete_port_filter(long p) { del(p); }
    public static long new_error_code() { return put(new Err()); }
    public static void error_code_clear(long p, error_code e) { Err x = at(p); x.value = 0; x.message = ""; }
    public static int error_code_value(long p, error_code e) { Err x = at(p); return x.value; }
    public static boolean error_code_failed(long p, error_code e) { Err x = at(p); return x.value != 0; }
    public static String error_code_message(long p, error_code e) { Err x = at(p); return x.message; }
    public static void delete_error_code(long p) { del(p); }

    // ---- byte vectors, bitfields, pairs ----
    public static long new_byte_vector__SWIG_0() { return put(new ArrayList<Byte>()); }
    public static int byte_vector_doSize(long p, byte_vector v) { List<?> l = at(p); return l.size(); }
    public static void byte_vector_doAdd__SWIG_0(long p, byte_vector v, byte b) { List<Byte> l = at(p); l.add(b); }
    public static byte byte_vector_doGet(long p, byte_vector v, int i) { List<Byte> l = at(p); return l.get(i); }
    public static byte byte_vector_doSet(long p, byte_vector v, int i, byte b) { List<Byte> l = at(p); return l.set(i, b); }
    public static void byte_vector_reserve(long p, byte_vector v, long n) { }
    public static void byte_vector_clear(long p, byte_vector v) { List<?> l = at(p); l.clear(); }
    public static boolean byte_vector_isEmpty(long p, byte_vector v) { List<?> l = at(p); return l.isEmpty(); }
    public static void delete_byte_vector(long p) { del(p); }
    // int_vector: the flushed-piece lists of the stand-in get_flushed_pieces (ForkHandleCalls.kt)
    public static long new_int_vector__SWIG_0() { return put(new ArrayList<Integer>()); }
    public static int int_vector_doSize(long p, int_vector v) { List<?> l = at(p); return l.size(); }
    public static void int_vector_doAdd__SWIG_0(long p, int_vector v, int x) { List<Integer> l = at(p); l.add(x); }
    public static int int_vector_doGet(long p, int_vector v, int i) { List<Integer> l = at(p); return l.get(i); }
    public static void int_vector_reserve(long p, int_vector v, long n) { }
    public static void int_vector_clear(long p, int_vector v) { List<?> l = at(p); l.clear(); }
    public static boolean int_vector_isEmpty(long p, int_vector v) { List<?> l = at(p); return l.isEmpty(); }
    public static void delete_int_vector(long p) { del(p); }
    // string_vector and the add parameters' tracker lists and tiers (AddTorrentParams trackers, which
    // the add reads back for its log line): kept beside each parameters object; the local swarm
    // finds its peers without them
    public static long new_string_vector__SWIG_0() { return put(new ArrayList<String>()); }
    public static int string_vector_doSize(long p, string_vector v) { List<?> l = at(p); return l.size(); }
    public static void string_vector_doAdd__SWIG_0(long p, string_vector v, String x) { List<String> l = at(p); l.add(x); }
    public static String string_vector_doGet(long p, string_vector v, int i) { List<String> l = at(p); return l.get(i); }
    public static void string_vector_reserve(long p, string_vector v, long n) { }
    public static void string_vector_clear(long p, string_vector v) { List<?> l = at(p); l.clear(); }
    public static boolean string_vector_isEmpty(long p, string_vector v) { List<?> l = at(p); return l.isEmpty(); }
    public static void delete_string_vector(long p) { del(p); }
    private static final Map<Object, List<String>> TRACKERS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, List<Integer>> TIERS = Collections.synchronizedMap(new WeakHashMap<>());
    public static long add_torrent_params_trackers_get(long p, add_torrent_params a) { return put(TRACKERS.computeIfAbsent(at(p), k -> new ArrayList<>())); }
    public static void add_torrent_params_trackers_set(long p, add_torrent_params a, long v, string_vector s) { List<String> l = at(v); TRACKERS.put(at(p), new ArrayList<>(l)); }
    public static long add_torrent_params_tracker_tiers_get(long p, add_torrent_params a) { return put(TIERS.computeIfAbsent(at(p), k -> new ArrayList<>())); }
    public static void add_torrent_params_tracker_tiers_set(long p, add_torrent_params a, long v, int_vector s) { List<Integer> l = at(v); TIERS.put(at(p), new ArrayList<>(l)); }
    private static byte[] bytes(long p) { List<Byte> l = at(p); byte[] b = new byte[l.size()]; for (int i = 0; i < b.length; i++) b[i] = l.get(i); return b; }
    private static long vector(byte[] b) { List<Byte> l = new ArrayList<>(b.length); for (byte x : b) l.add(x); return put(l); }
    public static long new_bitfield__SWIG_0() { return put(new boolean[0]); }
    public static boolean bitfield_get_bit(long p, bitfield b, int i) { boolean[] x = at(p); return x[i]; }
    public static int bitfield_size(long p, bitfield b) { boolean[] x = at(p); return x.length; }
    public static int bitfield_count(long p, bitfield b) { boolean[] x = at(p); int n = 0; for (boolean y : x) if (y) n++; return n; }
    public static void delete_bitfield(long p) { del(p); }
    // sized bitfields with bits set and cleared: the have pieces a resume check trusts or drops
    public static long new_bitfield__SWIG_2(int n, boolean v) { boolean[] x = new boolean[n]; Arrays.fill(x, v); return put(x); }
    public static void bitfield_set_bit(long p, bitfield b, int i) { boolean[] x = at(p); x[i] = true; }
    public static void bitfield_clear_bit(long p, bitfield b, int i) { boolean[] x = at(p); x[i] = false; }
    public static long new_int_byte_pair__SWIG_1(int a, byte b) { return put(new Object[] { a, b }); }
    public static int int_byte_pair_first_get(long p, int_byte_pair x) { Object[] o = at(p); return (Integer) o[0]; }
    public static byte int_byte_pair_second_get(long p, int_byte_pair x) { Object[] o = at(p); return (Byte) o[1]; }
    public static void delete_int_byte_pair(long p) { del(p); }
    public static long new_int_byte_pair_vector__SWIG_0() { return put(new ArrayList<Object[]>()); }
    public static int int_byte_pair_vector_doSize(long p, int_byte_pair_vector v) { List<?> l = at(p); return l.size(); }
    public static void int_byte_pair_vector_doAdd__SWIG_0(long p, int_byte_pair_vector v, long e, int_byte_pair x) { List<Object> l = at(p); l.add(at(e)); }
    public static long int_byte_pair_vector_doGet(long p, int_byte_pair_vector v, int i) { List<Object> l = at(p); return put(l.get(i)); }
    public static void delete_int_byte_pair_vector(long p) { del(p); }
    public static long new_alert_ptr_vector__SWIG_0() { return put(new ArrayList<Alert>()); }
    public static int alert_ptr_vector_doSize(long p, alert_ptr_vector v) { List<?> l = at(p); return l.size(); }
    public static long alert_ptr_vector_doGet(long p, alert_ptr_vector v, int i) { List<Object> l = at(p); return put(l.get(i)); }
    public static boolean alert_ptr_vector_isEmpty(long p, alert_ptr_vector v) { List<?> l = at(p); return l.isEmpty(); }
    public static void alert_ptr_vector_clear(long p, alert_ptr_vector v) { List<?> l = at(p); l.clear(); }
    public static void delete_alert_ptr_vector(long p) { del(p); }

    // ---- flags: one bit a named constant ----
    private static final Map<String, Integer> FLAG_BITS = new ConcurrentHashMap<>();
    /**
     * Bit positions are handed out in the order names are first asked for, so a flag's numeric
     * value depends on call order. Different names get different bits and a name keeps its bit,
     * while libtorrent's flags sit at fixed bits.
     */
    private static long flag(String name) { BitSet b = new BitSet(); b.set(FLAG_BITS.computeIfAbsent(name, k -> FLAG_BITS.size())); return put(new Flags(b)); }
    private static long or(long a, long b) { BitSet x = (BitSet) ((Flags) at(a)).bits.clone(); x.or(((Flags) at(b)).bits); return put(new Flags(x)); }
    private static long and(long a, long b) { BitSet x = (BitSet) ((Flags) at(a)).bits.clone(); x.and(((Flags) at(b)).bits); return put(new Flags(x)); }
    private static boolean nonZero(long a) { return !((Flags) at(a)).bits.isEmpty(); }
    public static long new_torrent_flags_t() { return put(new Flags()); }
    public static long torrent_flags_t_or_(long a, torrent_flags_t x, long b, torrent_flags_t y) { return or(a, b); }
    public static long torrent_flags_t_and_(long a, torrent_flags_t x, long b, torrent_flags_t y) { return and(a, b); }
    public static long torrent_flags_t_inv(long a, torrent_flags_t x) { BitSet s = (BitSet) ((Flags) at(a)).bits.clone(); s.flip(0, 64); return put(new Flags(s)); }
    public static boolean torrent_flags_t_non_zero(long a, torrent_flags_t x) { return nonZero(a); }
    public static boolean torrent_flags_t_eq(long a, torrent_flags_t x, long b, torrent_flags_t y) { return ((Flags) at(a)).bits.equals(((Flags) at(b)).bits); }
    public static void delete_torrent_flags_t(long p) { del(p); }
    public static long new_status_flags_t() { return put(new Flags()); }
    public static void delete_status_flags_t(long p) { del(p); }
    public static long new_deadline_flags_t() { return put(new Flags()); }
    public static void delete_deadline_flags_t(long p) { del(p); }
    public static void delete_resume_data_flags_t(long p) { del(p); }
    public static void delete_remove_flags_t(long p) { del(p); }
    public static long new_alert_category_t() { return put(new Flags()); }
    public static String version() { return "2.0.stand-in"; }
    public static long stats_get() { return put(new Flags()); }
    public static long alert_category_t_all() { BitSet b = new BitSet(); b.set(0, 64); return put(new Flags(b)); }
    public static int alert_category_t_to_int(long p, alert_category_t c) { long[] w = ((Flags) at(p)).bits.toLongArray(); return w.length == 0 ? 0 : (int) w[0]; }
    public static long alert_category_t_or_(long a, alert_category_t x, long b, alert_category_t y) { return or(a, b); }
    public static void delete_alert_category_t(long p) { del(p); }
    public static long alert_category_t_and_(long a, alert_category_t x, long b, alert_category_t y) { return and(a, b); }
    public static long alert_category_t_inv(long a, alert_category_t x) { BitSet s = (BitSet) ((Flags) at(a)).bits.clone(); s.flip(0, 32); return put(new Flags(s)); }
    public static boolean alert_category_t_non_zero(long a, alert_category_t x) { return nonZero(a); }
    public static long torrent_handle_overwrite_existing_get() { return flag("overwrite_existing"); }
    public static long torrent_handle_query_distributed_copies_get() { return flag("query_distributed_copies"); }
    public static long torrent_handle_query_accurate_download_counters_get() { return flag("query_accurate_download_counters"); }
    public static long torrent_handle_query_last_seen_complete_get() { return flag("query_last_seen_complete"); }
    public static long torrent_handle_query_pieces_get() { return flag("query_pieces"); }
    public static long torrent_handle_query_verified_pieces_get() { return flag("query_verified_pieces"); }
    public static long torrent_handle_query_torrent_file_get() { return flag("query_torrent_file"); }
    public static long torrent_handle_query_name_get() { return flag("query_name"); }
    public static long torrent_handle_query_save_path_get() { return flag("query_save_path"); }
    public static long torrent_handle_graceful_pause_get() { return flag("graceful_pause"); }
    public static long torrent_handle_flush_disk_cache_get() { return flag("flush_disk_cache"); }
    public static long torrent_handle_save_info_dict_get() { return flag("save_info_dict"); }
    public static long torrent_handle_only_if_modified_get() { return flag("only_if_modified"); }
    public static long torrent_handle_if_counters_changed_get() { return flag("if_counters_changed"); }
    public static long torrent_handle_if_download_progress_get() { return flag("if_download_progress"); }
    public static long torrent_handle_if_config_changed_get() { return flag("if_config_changed"); }
    public static long torrent_handle_if_state_changed_get() { return flag("if_state_changed"); }
    public static long torrent_handle_if_metadata_changed_get() { return flag("if_metadata_changed"); }
    public static long torrent_handle_ignore_min_interval_get() { return flag("ignore_min_interval"); }
    public static long torrent_handle_alert_when_available_get() { return flag("alert_when_available"); }
    public static long torrent_handle_piece_granularity_get() { return flag("piece_granularity"); }

    // ---- torrent_info, file_storage, bdecode ----
    public static long new_bdecode_node__SWIG_0() { return put(new Object[1]); }
    public static int bdecode_node_bdecode(long bv, byte_vector v, long np, bdecode_node n, long ec, error_code e) {
        byte[] raw = bytes(bv); Object[] slot = at(np);
        try { slot[0] = new Object[] { raw, bdecode(raw, new int[1]) }; return 0; } catch (RuntimeException ex) { Err x = at(ec); x.value = 1; x.message = "invalid bencoding"; return -1; }
    }
    public static void delete_bdecode_node(long p) { del(p); }
    public static long new_torrent_info__SWIG_2(long np, bdecode_node n, long ec, error_code e) {
        Object[] parsed = (Object[]) ((Object[]) at(np))[0];
        try { return put(parseInfo((byte[]) parsed[0], dict((BNode) parsed[1]).get("info"))); } catch (RuntimeException ex) { Err x = at(ec); x.value = 1; x.message = "invalid torrent"; return put(new Info()); }
    }
    /**
     * The copy shares the parsed Info rather than copying it, as libtorrent's copy constructor
     * does. Nothing here changes an Info once parseInfo has filled it.
     */
    public static long new_torrent_info__SWIG_0(long p, torrent_info t) { return put(at(p)); }
    public static void delete_torrent_info(long p) { del(p); }
    public static boolean torrent_info_is_valid(long p, torrent_info t) { Info i = at(p); return i.hash != null; }
    public static long torrent_info_files(long p, torrent_info t) { return put(at(p)); }
    public static long torrent_info_orig_files(long p, torrent_info t) { return put(at(p)); }
    public static long torrent_info_total_size(long p, torrent_info t) { Info i = at(p); return i.total; }
    public static int torrent_info_piece_length(long p, torrent_info t) { Info i = at(p); return i.pieceLen; }
    public static int torrent_info_num_pieces(long p, torrent_info t) { Info i = at(p); return i.numPieces(); }
    public static int torrent_info_piece_size(long p, torrent_info t, int k) { Info i = at(p); return i.pieceSize(k); }
    public static int torrent_info_num_files(long p, torrent_info t) { Info i = at(p); return i.files.size(); }
    public static String torrent_info_name(long p, torrent_info t) { Info i = at(p); return i.name; }
    public static long torrent_info_info_hash(long p, torrent_info t) { Info i = at(p); return put(i.hash); }
    public static long torrent_info_info_hashes(long p, torrent_info t) { Info i = at(p); return put(i.hash); }
    public static void delete_file_storage(long p) { del(p); }
    public static int file_storage_num_files(long p, file_storage f) { Info i = at(p); return i.files.size(); }
    public static long file_storage_total_size(long p, file_storage f) { Info i = at(p); return i.total; }
    public static int file_storage_num_pieces(long p, file_storage f) { Info i = at(p); return i.numPieces(); }
    public static int file_storage_piece_length(long p, file_storage f) { Info i = at(p); return i.pieceLen; }
    public static int file_storage_piece_size(long p, file_storage f, int k) { Info i = at(p); return i.pieceSize(k); }
    public static String file_storage_name(long p, file_storage f) { Info i = at(p); return i.name; }
    public static String file_storage_file_path__SWIG_1(long p, file_storage f, int k) { Info i = at(p); return i.files.get(k).path; }
    public static String file_storage_file_path__SWIG_0(long p, file_storage f, int k, String base) { return new File(base, file_storage_file_path__SWIG_1(p, f, k)).getPath(); }
    public static String file_storage_file_name_ex(long p, file_storage f, int k) { return new File(file_storage_file_path__SWIG_1(p, f, k)).getName(); }
    public static long file_storage_file_size(long p, file_storage f, int k) { Info i = at(p); return i.files.get(k).size; }
    public static long file_storage_file_offset(long p, file_storage f, int k) { Info i = at(p); return i.files.get(k).offset; }
    public static int file_storage_file_index_at_offset(long p, file_storage f, long off) { Info i = at(p); for (int k = 0; k < i.files.size(); k++) if (off < i.files.get(k).offset + i.files.get(k).size) return k; return i.files.size() - 1; }

    // ---- hashes ----
    public static long new_sha1_hash__SWIG_0() { return put(new Hash(new byte[20])); }
    public static long new_sha1_hash__SWIG_2(long bv, byte_vector v) { return put(new Hash(bytes(bv))); }
    public static String sha1_hash_to_hex(long p, sha1_hash h) { Hash x = at(p); return x.hex(); }
    public static long sha1_hash_to_bytes(long p, sha1_hash h) { Hash x = at(p); return vector(x.b); }
    public static boolean sha1_hash_eq(long a, sha1_hash x, long b, sha1_hash y) { return Arrays.equals(((Hash) at(a)).b, ((Hash) at(b)).b); }
    public static int sha1_hash_hash_code(long p, sha1_hash h) { return Arrays.hashCode(((Hash) at(p)).b); }
    public static boolean sha1_hash_is_all_zeros(long p, sha1_hash h) { for (byte b : ((Hash) at(p)).b) if (b != 0) return false; return true; }
    public static long sha1_hash_size() { return 20; }
    public static void delete_sha1_hash(long p) { del(p); }
    public static long info_hash_t_get_best(long p, info_hash_t h) { return put(at(p)); }
    public static long info_hash_t_v1_get(long p, info_hash_t h) { return put(at(p)); }
    /**
     * Every hash counts as v1 and none as v2, since parseInfo reads only v1 metadata. libtorrent
     * also handles v2 and hybrid torrents, whose v2 hash is a SHA-256.
     */
    public static boolean info_hash_t_has_v1(long p, info_hash_t h) { return true; }
    public static boolean info_hash_t_has_v2(long p, info_hash_t h) { return false; }
    public static void delete_info_hash_t(long p) { del(p); }

    // ---- add_torrent_params, magnet, resume data ----
    private static Params copy(Params p) { Params q = new Params(); q.ti = p.ti; q.hash = p.hash; q.savePath = p.savePath; q.name = p.name; q.flags = p.flags; q.filePrio = p.filePrio; q.have = p.have; return q; }
    public static long new_add_torrent_params__SWIG_0() { return put(new Params()); }
    public static long new_add_torrent_params__SWIG_1(long p, add_torrent_params a) { return put(copy(at(p))); }
    public static void delete_add_torrent_params(long p) { del(p); }
    public static void add_torrent_params_set_ti(long p, add_torrent_params a, long ti, torrent_info t) { Params x = at(p); x.ti = at(ti); x.hash = x.ti.hash; }
    public static long add_torrent_params_ti_ptr(long p, add_torrent_params a) { Params x = at(p); return x.ti == null ? 0 : put(x.ti); }
    public static void add_torrent_params_save_path_set(long p, add_torrent_params a, String v) { Params x = at(p); x.savePath = v; }
    public static String add_torrent_params_save_path_get(long p, add_torrent_params a) { Params x = at(p); return x.savePath; }
    public static void add_torrent_params_name_set(long p, add_torrent_params a, String v) { Params x = at(p); x.name = v; }
    public static String add_torrent_params_name_get(long p, add_torrent_params a) { Params x = at(p); return x.name; }
    public static void add_torrent_params_flags_set(long p, add_torrent_params a, long f, torrent_flags_t t) { Params x = at(p); x.flags = at(f); }
    public static long add_torrent_params_flags_get(long p, add_torrent_params a) { Params x = at(p); return put(x.flags); }
    public static long add_torrent_params_info_hashes_get(long p, add_torrent_params a) { Params x = at(p); return put(x.hash); }
    public static void add_torrent_params_info_hashes_set(long p, add_torrent_params a, long h, info_hash_t i) { Params x = at(p); x.hash = at(h); }
    /**
     * The file priorities are stored, but add and init never apply them, so every piece starts at
     * priority 4. libtorrent applies the parameters' file priorities when the torrent is added.
     */
    public static void add_torrent_params_set_file_priorities(long p, add_torrent_params a, long v, byte_vector b) { Params x = at(p); x.filePrio = bytes(v); }
    public static long add_torrent_params_get_have_pieces(long p, add_torrent_params a) { Params x = at(p); return put(x.have == null ? new boolean[0] : x.have.clone()); }
    public static void add_torrent_params_set_have_pieces(long p, add_torrent_params a, long v, bitfield b) { Params x = at(p); boolean[] h = at(v); x.have = h.clone(); }
    public static long add_torrent_params_get_file_priorities(long p, add_torrent_params a) { Params x = at(p); return vector(x.filePrio == null ? new byte[0] : x.filePrio); }
    /**
     * Only a 40-character hex btih and the first dn= are read. libtorrent also accepts a
     * 32-character base32 btih and v2 btmh hashes, and reads tr= trackers and x.pe= peers, none of
     * which reach the parameters here.
     */
    public static long parse_magnet_uri(String uri, long ec, error_code e) {
        Params p = new Params(); int i = uri.indexOf("xt=urn:btih:");
        if (i < 0) { Err x = at(ec); x.value = 1; x.message = "invalid magnet link"; return put(p); }
        p.hash = new Hash(unhex(uri.substring(i + 12, i + 52)));
        int dn = uri.indexOf("dn="); if (dn >= 0) p.name = java.net.URLDecoder.decode(uri.substring(dn + 3).split("&")[0], StandardCharsets.UTF_8);
        return put(p);
    }
    /**
     * The info dict is always written when metadata is held, while libtorrent writes it only with
     * save_info_dict and adds more fields, such as trackers and priorities. Pieces are written as
     * ASCII '1' and '0', which read_resume_data_ex reads back. Resume data whose pieces string
     * holds libtorrent's raw byte values therefore reads here as having no piece.
     */
    public static long write_resume_data_buf_ex(long p, add_torrent_params a) {
        Params x = at(p); Map<String, Object> d = new TreeMap<>();
        d.put("info-hash", x.hash.b); d.put("save_path", x.savePath); d.put("name", x.name);
        if (x.ti != null) d.put("info", x.ti.infoRaw);
        if (x.have != null) { byte[] h = new byte[x.have.length]; for (int i = 0; i < h.length; i++) h[i] = (byte) (x.have[i] ? '1' : '0'); d.put("pieces", h); }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(); benc(null, out, d);
        // the info dict is written raw, so its hash stays the same
        return vector(out.toByteArray());
    }
    /**
     * Only info-hash, save_path, name, info and pieces are read here. File priorities, piece
     * priorities and trackers in the data are dropped, though libtorrent reads them.
     */
    public static long read_resume_data_ex__SWIG_1(long bv, byte_vector v, long ec, error_code e) {
        byte[] raw = bytes(bv); Params p = new Params();
        try {
            Map<String, BNode> d = dict(bdecode(raw, new int[1]));
            p.hash = new Hash((byte[]) d.get("info-hash").v); p.savePath = str(d.get("save_path")); p.name = str(d.get("name"));
            if (d.containsKey("info")) { byte[] info = (byte[]) d.get("info").v; p.ti = parseInfo(info, bdecode(info, new int[1])); }
            if (d.containsKey("pieces")) { byte[] h = (byte[]) d.get("pieces").v; p.have = new boolean[h.length]; for (int i = 0; i < h.length; i++) p.have[i] = h[i] == '1'; }
        } catch (RuntimeException ex) { Err x = at(ec); x.value = 1; x.message = "invalid resume data"; }
        return put(p);
    }

    // ---- torrent_handle ----
    public static long new_torrent_handle() { return put(new Handle(null)); }
    public static void delete_torrent_handle(long p) { del(p); }
    public static boolean torrent_handle_is_valid(long p, torrent_handle h) { return torrent(p) != null; }
    public static long torrent_handle_id(long p, torrent_handle h) { Handle x = at(p); return x.t == null ? 0 : x.t.id; }
    public static boolean torrent_handle_eq(long a, torrent_handle x, long b, torrent_handle y) { return ((Handle) at(a)).t == ((Handle) at(b)).t; }
    public static long torrent_handle_info_hash(long p, torrent_handle h) { return put(((Handle) at(p)).t.hash); }
    public static long torrent_handle_info_hashes(long p, torrent_handle h) { return put(((Handle) at(p)).t.hash); }
    public static long torrent_handle_torrent_file_ptr(long p, torrent_handle h) { Torrent t = torrent(p); return t == null || t.ti == null ? 0 : put(t.ti); }
    public static boolean torrent_handle_have_piece(long p, torrent_handle h, int i) { Torrent t = torrent(p); synchronized (t.s) { return t.ti != null && t.have[i]; } }
    public static void torrent_handle_set_piece_deadline__SWIG_1(long p, torrent_handle h, int i, int ms) { torrent_handle_set_piece_deadline__SWIG_0(p, h, i, ms, 0, null); }
    public static void torrent_handle_set_piece_deadline__SWIG_0(long p, torrent_handle h, int i, int ms, long f, deadline_flags_t fl) {
        Torrent t = torrent(p); if (t == null || t.ti == null) return;
        boolean alert = f != 0 && nonZero(f);
        synchronized (t.s) {
            if (t.have[i]) { if (alert) torrent_handle_read_piece(p, h, i); return; }
            t.deadline[i] = System.currentTimeMillis() + ms; t.alertOnArrive[i] |= alert;
        }
    }
    public static void torrent_handle_reset_piece_deadline(long p, torrent_handle h, int i) { Torrent t = torrent(p); synchronized (t.s) { t.deadline[i] = Long.MAX_VALUE; t.alertOnArrive[i] = false; } }
    public static void torrent_handle_clear_piece_deadlines(long p, torrent_handle h) { Torrent t = torrent(p); synchronized (t.s) { Arrays.fill(t.deadline, Long.MAX_VALUE); Arrays.fill(t.alertOnArrive, false); } }
    public static byte torrent_handle_piece_priority_ex__SWIG_0(long p, torrent_handle h, int i) { Torrent t = torrent(p); synchronized (t.s) { return t.prio[i]; } }
    public static void torrent_handle_piece_priority_ex__SWIG_1(long p, torrent_handle h, int i, byte v) { Torrent t = torrent(p); synchronized (t.s) { t.prio[i] = v; } }
    public static void torrent_handle_prioritize_pieces_ex__SWIG_0(long p, torrent_handle h, long v, byte_vector b) { Torrent t = torrent(p); byte[] x = bytes(v); synchronized (t.s) { System.arraycopy(x, 0, t.prio, 0, Math.min(x.length, t.prio.length)); } }
    public static void torrent_handle_prioritize_pieces_ex__SWIG_1(long p, torrent_handle h, long v, int_byte_pair_vector b) {
        Torrent t = torrent(p); List<Object[]> l = at(v); synchronized (t.s) { for (Object[] e : l) t.prio[(Integer) e[0]] = (Byte) e[1]; }
    }
    public static long torrent_handle_get_piece_priorities_ex(long p, torrent_handle h) { Torrent t = torrent(p); synchronized (t.s) { return vector(t.prio == null ? new byte[0] : t.prio.clone()); } }
    /**
     * Each file's priority is written to every piece it touches, in file order, so a piece shared
     * by two files takes the later file's priority. Files of priority 4 and 0 sharing piece 3
     * leave it at 0, where libtorrent gives a shared piece the highest of its files' priorities,
     * 4. Without metadata the priorities are dropped but the file_prio_alert is still posted,
     * whereas libtorrent keeps them until the metadata comes.
     */
    public static void torrent_handle_prioritize_files_ex(long p, torrent_handle h, long v, byte_vector b) {
        Torrent t = torrent(p); byte[] x = bytes(v);
        synchronized (t.s) {
            for (int k = 0; k < x.length && t.ti != null; k++) {
                FileE f = t.ti.files.get(k); if (f.size == 0) continue;
                for (long i = f.offset / t.ti.pieceLen; i <= (f.offset + f.size - 1) / t.ti.pieceLen; i++) t.prio[(int) i] = x[k];
            }
            t.s.post(new Alert(97, t));
        }
    }
    public static void torrent_handle_read_piece(long p, torrent_handle h, int i) {
        Torrent t = torrent(p); Alert a = new Alert(5, t); a.piece = i;
        boolean have; synchronized (t.s) { have = t.ti != null && t.have[i]; }
        if (have) { a.data = new byte[t.ti.pieceSize(i)]; copyRange(t.ti, new File(t.p.savePath), (long) i * t.ti.pieceLen, a.data, false); }
        else { a.err.value = 1; a.err.message = "piece is not downloaded"; }
        t.s.post(a);
    }
    /**
     * The flag changes, pause and resume do nothing here. libtorrent pauses the torrent and posts
     * torrent_paused_alert or torrent_resumed_alert, and it applies flags such as
     * sequential_download or upload_mode. This swarm keeps handing out pieces regardless.
     */
    public static void torrent_handle_set_flags__SWIG_1(long p, torrent_handle h, long f, torrent_flags_t fl) { }
    public static void torrent_handle_unset_flags(long p, torrent_handle h, long f, torrent_flags_t fl) { }
    public static void torrent_handle_pause__SWIG_1(long p, torrent_handle h) { }
    public static void torrent_handle_resume(long p, torrent_handle h) { }
    public static void torrent_handle_save_resume_data__SWIG_1(long p, torrent_handle h) { torrent_handle_save_resume_data__SWIG_0(p, h, 0, null); }
    /**
     * The flags are ignored, so every call posts a save_resume_data_alert with the current pieces
     * and, when held, the metadata. libtorrent honours flags such as only_if_modified and
     * save_info_dict.
     */
    public static void torrent_handle_save_resume_data__SWIG_0(long p, torrent_handle h, long f, resume_data_flags_t fl) {
        Torrent t = torrent(p); Alert a = new Alert(37, t);
        synchronized (t.s) { a.params = copy(t.p); a.params.ti = t.ti; a.params.hash = t.hash; a.params.have = t.have == null ? null : t.have.clone(); t.s.post(a); }
    }
    public static long torrent_handle_status__SWIG_1(long p, torrent_handle h) { return torrent_handle_status__SWIG_0(p, h, 0, null); }
    /**
     * The status flags are ignored and the piece bitfield is always filled, while libtorrent fills
     * torrent_status.pieces only when query_pieces is asked for.
     */
    public static long torrent_handle_status__SWIG_0(long p, torrent_handle h, long f, status_flags_t fl) {
        Torrent t = torrent(p); Status s = new Status(); s.t = t;
        synchronized (t.s) {
            s.state = t.state(); s.have = t.have == null ? new boolean[0] : t.have.clone();
            for (int i = 0; i < s.have.length; i++) if (s.have[i]) { s.pieces++; s.done += t.ti.pieceSize(i); }
        }
        return put(s);
    }
    public static void delete_torrent_status(long p) { del(p); }
    public static int torrent_status_state_get(long p, torrent_status s) { Status x = at(p); return x.state; }
    public static float torrent_status_progress_get(long p, torrent_status s) { Status x = at(p); return x.t.ti == null ? 0f : (float) x.done / x.t.ti.total; }
    public static long torrent_status_total_done_get(long p, torrent_status s) { Status x = at(p); return x.done; }
    /**
     * total_wanted here is the whole torrent size, and total_wanted_done counts every piece had,
     * including pieces of priority 0. libtorrent counts only the bytes of wanted pieces.
     */
    public static long torrent_status_total_wanted_get(long p, torrent_status s) { Status x = at(p); return x.t.ti == null ? 0 : x.t.ti.total; }
    public static long torrent_status_total_wanted_done_get(long p, torrent_status s) { Status x = at(p); return x.done; }
    public static int torrent_status_num_pieces_get(long p, torrent_status s) { Status x = at(p); return x.pieces; }
    public static long torrent_status_pieces_get(long p, torrent_status s) { Status x = at(p); return put(x.have); }
    // the handle's trackers: this local swarm has none
    public static long torrent_handle_trackers(long p, torrent_handle h) { return put(new ArrayList<Object>()); }
    public static int announce_entry_vector_doSize(long p, announce_entry_vector v) { List<?> l = at(p); return l.size(); }
    public static void delete_announce_entry_vector(long p) { del(p); }
    // the have and the verified pieces as bitfields (a piece of this swarm is verified once it arrived)
    public static long torrent_status_get_pieces(long p, torrent_status s) { Status x = at(p); return put(x.have.clone()); }
    public static long torrent_status_get_verified_pieces(long p, torrent_status s) { return torrent_status_get_pieces(p, s); }
    public static boolean torrent_status_has_metadata_get(long p, torrent_status s) { Status x = at(p); return x.t.ti != null; }
    public static boolean torrent_status_is_finished_get(long p, torrent_status s) { Status x = at(p); return x.state == 5; }
    public static boolean torrent_status_is_seeding_get(long p, torrent_status s) { Status x = at(p); return x.state == 5; }
    public static String torrent_status_name_get(long p, torrent_status s) { Status x = at(p); return x.t.ti != null ? x.t.ti.name : x.t.p.name; }
    public static String torrent_status_save_path_get(long p, torrent_status s) { Status x = at(p); return x.t.p.savePath; }
    public static long torrent_status_info_hashes_get(long p, torrent_status s) { Status x = at(p); return put(x.t.hash); }
    public static long torrent_status_handle_get(long p, torrent_status s) { Status x = at(p); return put(new Handle(x.t)); }
    /**
     * Peer and seed counts are fixed at 1 and the rates at 0, whereas libtorrent reports the live
     * swarm.
     */
    public static int torrent_status_num_peers_get(long p, torrent_status s) { return 1; }
    public static int torrent_status_connect_candidates_get(long p, torrent_status s) { return 0; }
    // every byte this swarm sent is payload of a piece on disk
    public static long torrent_status_total_payload_download_get(long p, torrent_status s) { Status x = at(p); return x.done; }
    public static long torrent_status_total_download_get(long p, torrent_status s) { Status x = at(p); return x.done; }
    public static int torrent_status_num_seeds_get(long p, torrent_status s) { return 1; }
    public static int torrent_status_download_rate_get(long p, torrent_status s) { return 0; }
    public static int torrent_status_download_payload_rate_get(long p, torrent_status s) { return 0; }
    public static int torrent_status_checking_files_get() { return 1; }
    public static int torrent_status_checking_resume_data_get() { return 7; }

    // ---- alerts ----
    public static int num_alert_types_get() { return 105; }
    public static int alert_type(long p, alert a) { Alert x = at(p); return x.type; }
    /**
     * The what string is "alert_" plus the type number, so piece_finished_alert gives "alert_27".
     * The message is the error message, empty for most alerts, and the category is always empty.
     * libtorrent gives the alert's name, a readable description and its category bits.
     */
    public static String alert_what(long p, alert a) { Alert x = at(p); return "alert_" + x.type; }
    public static String alert_message(long p, alert a) { Alert x = at(p); return x.err.message; }
    public static long alert_category(long p, alert a) { return put(new Flags()); }
    /**
     * This is the time of this call, not of the posting as in libtorrent, so two reads of one
     * alert can differ.
     */
    public static long alert_get_timestamp(long p, alert a) { return System.currentTimeMillis(); }
    public static void delete_alert(long p) { del(p); }
    public static long torrent_alert_handle_get(long p, torrent_alert a) { Alert x = at(p); return put(new Handle(x.t)); }
    public static String torrent_alert_torrent_name(long p, torrent_alert a) { Alert x = at(p); return x.t.ti != null ? x.t.ti.name : x.t.p.name; }
    public static String torrent_alert_message(long p, torrent_alert a) { return alert_message(p, null); }
    /**
     * Each cast hands back the same pointer whatever the alert's type. libtorrent's casts give a
     * null pointer for an alert of another type, so the type has to be checked with alert_type
     * first here.
     */
    public static long alert_cast_to_torrent_alert(long p, alert a) { return p; }
    public static long alert_cast_to_torrent_removed_alert(long p, alert a) { return p; }
    public static long alert_cast_to_read_piece_alert(long p, alert a) { return p; }
    public static long alert_cast_to_state_changed_alert(long p, alert a) { return p; }
    public static long alert_cast_to_torrent_finished_alert(long p, alert a) { return p; }
    public static long alert_cast_to_piece_finished_alert(long p, alert a) { return p; }
    public static long alert_cast_to_save_resume_data_alert(long p, alert a) { return p; }
    public static long alert_cast_to_metadata_received_alert(long p, alert a) { return p; }
    public static long alert_cast_to_add_torrent_alert(long p, alert a) { return p; }
    public static long alert_cast_to_file_prio_alert(long p, alert a) { return p; }
    public static long torrent_alert_SWIGUpcast(long p) { return p; }
    public static long torrent_removed_alert_SWIGUpcast(long p) { return p; }
    public static long read_piece_alert_SWIGUpcast(long p) { return p; }
    public static long state_changed_alert_SWIGUpcast(long p) { return p; }
    public static long torrent_finished_alert_SWIGUpcast(long p) { return p; }
    public static long piece_finished_alert_SWIGUpcast(long p) { return p; }
    public static long save_resume_data_alert_SWIGUpcast(long p) { return p; }
    public static long metadata_received_alert_SWIGUpcast(long p) { return p; }
    public static long add_torrent_alert_SWIGUpcast(long p) { return p; }
    public static long file_prio_alert_SWIGUpcast(long p) { return p; }
    // the alerts this swarm posts, each answering as its base class does
    public static int torrent_removed_alert_type(long p, torrent_removed_alert a) { return alert_type(p, null); } public static String torrent_removed_alert_what(long p, torrent_removed_alert a) { return alert_what(p, null); } public static String torrent_removed_alert_message(long p, torrent_removed_alert a) { return alert_message(p, null); } public static long torrent_removed_alert_category(long p, torrent_removed_alert a) { return alert_category(p, null); }
    public static int read_piece_alert_type(long p, read_piece_alert a) { return alert_type(p, null); } public static String read_piece_alert_what(long p, read_piece_alert a) { return alert_what(p, null); } public static String read_piece_alert_message(long p, read_piece_alert a) { return alert_message(p, null); } public static long read_piece_alert_category(long p, read_piece_alert a) { return alert_category(p, null); }
    public static int state_changed_alert_type(long p, state_changed_alert a) { return alert_type(p, null); } public static String state_changed_alert_what(long p, state_changed_alert a) { return alert_what(p, null); } public static String state_changed_alert_message(long p, state_changed_alert a) { return alert_message(p, null); } public static long state_changed_alert_category(long p, state_changed_alert a) { return alert_category(p, null); }
    public static int torrent_finished_alert_type(long p, torrent_finished_alert a) { return alert_type(p, null); } public static String torrent_finished_alert_what(long p, torrent_finished_alert a) { return alert_what(p, null); } public static String torrent_finished_alert_message(long p, torrent_finished_alert a) { return alert_message(p, null); } public static long torrent_finished_alert_category(long p, torrent_finished_alert a) { return alert_category(p, null); }
    public static int piece_finished_alert_type(long p, piece_finished_alert a) { return alert_type(p, null); } public static String piece_finished_alert_what(long p, piece_finished_alert a) { return alert_what(p, null); } public static String piece_finished_alert_message(long p, piece_finished_alert a) { return alert_message(p, null); } public static long piece_finished_alert_category(long p, piece_finished_alert a) { return alert_category(p, null); }
    public static int save_resume_data_alert_type(long p, save_resume_data_alert a) { return alert_type(p, null); } public static String save_resume_data_alert_what(long p, save_resume_data_alert a) { return alert_what(p, null); } public static String save_resume_data_alert_message(long p, save_resume_data_alert a) { return alert_message(p, null); } public static long save_resume_data_alert_category(long p, save_resume_data_alert a) { return alert_category(p, null); }
    public static int metadata_received_alert_type(long p, metadata_received_alert a) { return alert_type(p, null); } public static String metadata_received_alert_what(long p, metadata_received_alert a) { return alert_what(p, null); } public static String metadata_received_alert_message(long p, metadata_received_alert a) { return alert_message(p, null); } public static long metadata_received_alert_category(long p, metadata_received_alert a) { return alert_category(p, null); }
    public static int add_torrent_alert_type(long p, add_torrent_alert a) { return alert_type(p, null); } public static String add_torrent_alert_what(long p, add_torrent_alert a) { return alert_what(p, null); } public static String add_torrent_alert_message(long p, add_torrent_alert a) { return alert_message(p, null); } public static long add_torrent_alert_category(long p, add_torrent_alert a) { return alert_category(p, null); }
    public static int file_prio_alert_type(long p, file_prio_alert a) { return alert_type(p, null); } public static String file_prio_alert_what(long p, file_prio_alert a) { return alert_what(p, null); } public static String file_prio_alert_message(long p, file_prio_alert a) { return alert_message(p, null); } public static long file_prio_alert_category(long p, file_prio_alert a) { return alert_category(p, null); }
    public static long torrent_removed_alert_info_hashes_get(long p, torrent_removed_alert a) { Alert x = at(p); return put(x.t.hash); }
    public static long read_piece_alert_error_get(long p, read_piece_alert a) { Alert x = at(p); return put(x.err); }
    public static int read_piece_alert_piece_get(long p, read_piece_alert a) { Alert x = at(p); return x.piece; }
    public static int read_piece_alert_size_get(long p, read_piece_alert a) { Alert x = at(p); return x.data == null ? 0 : x.data.length; }
    /**
     * The piece bytes are copied once into JNA native memory kept on the Alert, so the pointer
     * stays usable as long as that Alert object is reachable. libtorrent points into the alert's
     * own buffer, which is usable until the next pop_alerts.
     */
    public static long read_piece_alert_buffer_ptr(long p, read_piece_alert a) {
        Alert x = at(p); if (x.data == null || x.data.length == 0) return 0;
        synchronized (x) { if (x.mem == null) { x.mem = new com.sun.jna.Memory(x.data.length); x.mem.write(0, x.data, 0, x.data.length); } }
        return com.sun.jna.Pointer.nativeValue(x.mem);
    }
    public static int state_changed_alert_state_get(long p, state_changed_alert a) { Alert x = at(p); return x.state; }
    public static int state_changed_alert_prev_state_get(long p, state_changed_alert a) { Alert x = at(p); return x.prev; }
    public static int piece_finished_alert_piece_index_get(long p, piece_finished_alert a) { Alert x = at(p); return x.piece; }
    public static long save_resume_data_alert_params_get(long p, save_resume_data_alert a) { Alert x = at(p); return put(x.params); }
    public static long add_torrent_alert_params_get(long p, add_torrent_alert a) { Alert x = at(p); return put(x.params); }
    public static long add_torrent_alert_error_get(long p, add_torrent_alert a) { Alert x = at(p); return put(x.err); }

    private static int NEXT_INT = 1000;

    // ---- alert type numbers (libtorrent 2.0's, as the jar's Alerts table is built) ----
    public static int torrent_removed_alert_alert_type_get() { return 4; }
    public static int read_piece_alert_alert_type_get() { return 5; }
    public static int file_completed_alert_alert_type_get() { return 6; }
    public static int file_renamed_alert_alert_type_get() { return 7; }
    public static int file_rename_failed_alert_alert_type_get() { return 8; }
    public static int performance_alert_alert_type_get() { return 9; }
    public static int state_changed_alert_alert_type_get() { return 10; }
    public static int tracker_error_alert_alert_type_get() { return 11; }
    public static int tracker_warning_alert_alert_type_get() { return 12; }
    public static int scrape_reply_alert_alert_type_get() { return 13; }
    public static int scrape_failed_alert_alert_type_get() { return 14; }
    public static int tracker_reply_alert_alert_type_get() { return 15; }
    public static int dht_reply_alert_alert_type_get() { return 16; }
    public static int tracker_announce_alert_alert_type_get() { return 17; }
    public static int hash_failed_alert_alert_type_get() { return 18; }
    public static int peer_ban_alert_alert_type_get() { return 19; }
    public static int peer_unsnubbed_alert_alert_type_get() { return 20; }
    public static int peer_snubbed_alert_alert_type_get() { return 21; }
    public static int peer_error_alert_alert_type_get() { return 22; }
    public static int peer_connect_alert_alert_type_get() { return 23; }
    public static int peer_disconnected_alert_alert_type_get() { return 24; }
    public static int invalid_request_alert_alert_type_get() { return 25; }
    public static int torrent_finished_alert_alert_type_get() { return 26; }
    public static int piece_finished_alert_alert_type_get() { return 27; }
    public static int request_dropped_alert_alert_type_get() { return 28; }
    public static int block_timeout_alert_alert_type_get() { return 29; }
    public static int block_finished_alert_alert_type_get() { return 30; }
    public static int block_downloading_alert_alert_type_get() { return 31; }
    public static int unwanted_block_alert_alert_type_get() { return 32; }
    public static int storage_moved_alert_alert_type_get() { return 33; }
    public static int storage_moved_failed_alert_alert_type_get() { return 34; }
    public static int torrent_deleted_alert_alert_type_get() { return 35; }
    public static int torrent_delete_failed_alert_alert_type_get() { return 36; }
    public static int save_resume_data_alert_alert_type_get() { return 37; }
    public static int save_resume_data_failed_alert_alert_type_get() { return 38; }
    public static int torrent_paused_alert_alert_type_get() { return 39; }
    public static int torrent_resumed_alert_alert_type_get() { return 40; }
    public static int torrent_checked_alert_alert_type_get() { return 41; }
    public static int url_seed_alert_alert_type_get() { return 42; }
    public static int file_error_alert_alert_type_get() { return 43; }
    public static int metadata_failed_alert_alert_type_get() { return 44; }
    public static int metadata_received_alert_alert_type_get() { return 45; }
    public static int udp_error_alert_alert_type_get() { return 46; }
    public static int external_ip_alert_alert_type_get() { return 47; }
    public static int listen_failed_alert_alert_type_get() { return 48; }
    public static int listen_succeeded_alert_alert_type_get() { return 49; }
    public static int portmap_error_alert_alert_type_get() { return 50; }
    public static int portmap_alert_alert_type_get() { return 51; }
    public static int portmap_log_alert_alert_type_get() { return 52; }
    public static int fastresume_rejected_alert_alert_type_get() { return 53; }
    public static int peer_blocked_alert_alert_type_get() { return 54; }
    public static int dht_announce_alert_alert_type_get() { return 55; }
    public static int dht_get_peers_alert_alert_type_get() { return 56; }
    public static int cache_flushed_alert_alert_type_get() { return 58; }
    public static int lsd_peer_alert_alert_type_get() { return 60; }
    public static int trackerid_alert_alert_type_get() { return 61; }
    public static int dht_bootstrap_alert_alert_type_get() { return 62; }
    public static int torrent_error_alert_alert_type_get() { return 64; }
    public static int torrent_need_cert_alert_alert_type_get() { return 65; }
    public static int incoming_connection_alert_alert_type_get() { return 66; }
    public static int add_torrent_alert_alert_type_get() { return 67; }
    public static int state_update_alert_alert_type_get() { return 68; }
    public static int session_stats_alert_alert_type_get() { return 70; }
    public static int dht_error_alert_alert_type_get() { return 73; }
    public static int dht_immutable_item_alert_alert_type_get() { return 74; }
    public static int dht_mutable_item_alert_alert_type_get() { return 75; }
    public static int dht_put_alert_alert_type_get() { return 76; }
    public static int i2p_alert_alert_type_get() { return 77; }
    public static int dht_outgoing_get_peers_alert_alert_type_get() { return 78; }
    public static int log_alert_alert_type_get() { return 79; }
    public static int torrent_log_alert_alert_type_get() { return 80; }
    public static int peer_log_alert_alert_type_get() { return 81; }
    public static int lsd_error_alert_alert_type_get() { return 82; }
    public static int dht_stats_alert_alert_type_get() { return 83; }
    public static int incoming_request_alert_alert_type_get() { return 84; }
    public static int dht_log_alert_alert_type_get() { return 85; }
    public static int dht_pkt_alert_alert_type_get() { return 86; }
    public static int dht_get_peers_reply_alert_alert_type_get() { return 87; }
    public static int dht_direct_response_alert_alert_type_get() { return 88; }
    public static int picker_log_alert_alert_type_get() { return 89; }
    public static int session_error_alert_alert_type_get() { return 90; }
    public static int dht_live_nodes_alert_alert_type_get() { return 91; }
    public static int session_stats_header_alert_alert_type_get() { return 92; }
    public static int dht_sample_infohashes_alert_alert_type_get() { return 93; }
    public static int block_uploaded_alert_alert_type_get() { return 94; }
    public static int alerts_dropped_alert_alert_type_get() { return 95; }
    public static int socks5_alert_alert_type_get() { return 96; }
    public static int file_prio_alert_alert_type_get() { return 97; }
    public static int oversized_file_alert_alert_type_get() { return 98; }
    public static int torrent_conflict_alert_alert_type_get() { return 99; }
    public static int peer_info_alert_alert_type_get() { return 100; }
    public static int file_progress_alert_alert_type_get() { return 101; }
    public static int piece_info_alert_alert_type_get() { return 102; }
    public static int piece_availability_alert_alert_type_get() { return 103; }
    public static int tracker_list_alert_alert_type_get() { return 104; }
    // ---- constants the jar's classes read in their static initialisers (AlertType touches every
    // alert class): flags get a bit of their own, alert priorities are "normal", other numbers are
    // only told apart ----
    public static long alert_error_notification_get() { return flag("alert_error_notification"); }
    public static long alert_peer_notification_get() { return flag("alert_peer_notification"); }
    public static long alert_port_mapping_notification_get() { return flag("alert_port_mapping_notification"); }
    public static long alert_storage_notification_get() { return flag("alert_storage_notification"); }
    public static long alert_tracker_notification_get() { return flag("alert_tracker_notification"); }
    public static long alert_connect_notification_get() { return flag("alert_connect_notification"); }
    public static long alert_status_notification_get() { return flag("alert_status_notification"); }
    public static long alert_ip_block_notification_get() { return flag("alert_ip_block_notification"); }
    public static long alert_performance_warning_get() { return flag("alert_performance_warning"); }
    public static long alert_dht_notification_get() { return flag("alert_dht_notification"); }
    public static long alert_session_log_notification_get() { return flag("alert_session_log_notification"); }
    public static long alert_torrent_log_notification_get() { return flag("alert_torrent_log_notification"); }
    public static long alert_peer_log_notification_get() { return flag("alert_peer_log_notification"); }
    public static long alert_incoming_request_notification_get() { return flag("alert_incoming_request_notification"); }
    public static long alert_dht_log_notification_get() { return flag("alert_dht_log_notification"); }
    public static long alert_dht_operation_notification_get() { return flag("alert_dht_operation_notification"); }
    public static long alert_port_mapping_log_notification_get() { return flag("alert_port_mapping_log_notification"); }
    public static long alert_picker_log_notification_get() { return flag("alert_picker_log_notification"); }
    public static long alert_file_progress_notification_get() { return flag("alert_file_progress_notification"); }
    public static long alert_piece_progress_notification_get() { return flag("alert_piece_progress_notification"); }
    public static long alert_upload_notification_get() { return flag("alert_upload_notification"); }
    public static long alert_block_progress_notification_get() { return flag("alert_block_progress_notification"); }
    /**
     * alert_all_categories gets one bit of its own like any other flag, unlike libtorrent, where
     * it is every category bit. alert_category_t_all gives all 64 bits.
     */
    public static long alert_all_categories_get() { return flag("alert_all_categories"); }
    public static int torrent_finished_alert_priority_get() { return 0; }
    public static int alert_priority_normal_get() { return 0; }
    public static long torrent_finished_alert_static_category_get() { return flag("torrent_finished_alert_static_category"); }
    public static int torrent_removed_alert_priority_get() { return 0; }
    public static long torrent_removed_alert_static_category_get() { return flag("torrent_removed_alert_static_category"); }
    public static int torrent_deleted_alert_priority_get() { return 0; }
    public static long torrent_deleted_alert_static_category_get() { return flag("torrent_deleted_alert_static_category"); }
    public static int torrent_paused_alert_priority_get() { return 0; }
    public static long torrent_paused_alert_static_category_get() { return flag("torrent_paused_alert_static_category"); }
    public static int torrent_resumed_alert_priority_get() { return 0; }
    public static long torrent_resumed_alert_static_category_get() { return flag("torrent_resumed_alert_static_category"); }
    public static int torrent_checked_alert_priority_get() { return 0; }
    public static long torrent_checked_alert_static_category_get() { return flag("torrent_checked_alert_static_category"); }
    public static int torrent_error_alert_priority_get() { return 0; }
    public static long torrent_error_alert_static_category_get() { return flag("torrent_error_alert_static_category"); }
    public static int torrent_need_cert_alert_priority_get() { return 0; }
    public static long torrent_need_cert_alert_static_category_get() { return flag("torrent_need_cert_alert_static_category"); }
    public static int incoming_connection_alert_priority_get() { return 0; }
    public static long incoming_connection_alert_static_category_get() { return flag("incoming_connection_alert_static_category"); }
    public static int add_torrent_alert_priority_get() { return 0; }
    public static long add_torrent_alert_static_category_get() { return flag("add_torrent_alert_static_category"); }
    public static int save_resume_data_alert_priority_get() { return 0; }
    public static long save_resume_data_alert_static_category_get() { return flag("save_resume_data_alert_static_category"); }
    public static int fastresume_rejected_alert_priority_get() { return 0; }
    public static long fastresume_rejected_alert_static_category_get() { return flag("fastresume_rejected_alert_static_category"); }
    public static int block_finished_alert_priority_get() { return 0; }
    public static long block_finished_alert_static_category_get() { return flag("block_finished_alert_static_category"); }
    public static int metadata_received_alert_priority_get() { return 0; }
    public static long metadata_received_alert_static_category_get() { return flag("metadata_received_alert_static_category"); }
    public static int metadata_failed_alert_priority_get() { return 0; }
    public static long metadata_failed_alert_static_category_get() { return flag("metadata_failed_alert_static_category"); }
    public static int file_completed_alert_priority_get() { return 0; }
    public static long file_completed_alert_static_category_get() { return flag("file_completed_alert_static_category"); }
    public static int file_renamed_alert_priority_get() { return 0; }
    public static long file_renamed_alert_static_category_get() { return flag("file_renamed_alert_static_category"); }
    public static int file_rename_failed_alert_priority_get() { return 0; }
    public static long file_rename_failed_alert_static_category_get() { return flag("file_rename_failed_alert_static_category"); }
    public static int file_error_alert_priority_get() { return 0; }
    public static long file_error_alert_static_category_get() { return flag("file_error_alert_static_category"); }
    public static int hash_failed_alert_priority_get() { return 0; }
    public static long hash_failed_alert_static_category_get() { return flag("hash_failed_alert_static_category"); }
    public static int portmap_alert_priority_get() { return 0; }
    public static long portmap_alert_static_category_get() { return flag("portmap_alert_static_category"); }
    public static int portmap_error_alert_priority_get() { return 0; }
    public static long portmap_error_alert_static_category_get() { return flag("portmap_error_alert_static_category"); }
    public static int portmap_log_alert_priority_get() { return 0; }
    public static long portmap_log_alert_static_category_get() { return flag("portmap_log_alert_static_category"); }
    public static int tracker_announce_alert_priority_get() { return 0; }
    public static long tracker_announce_alert_static_category_get() { return flag("tracker_announce_alert_static_category"); }
    public static int tracker_reply_alert_priority_get() { return 0; }
    public static long tracker_reply_alert_static_category_get() { return flag("tracker_reply_alert_static_category"); }
    public static int tracker_warning_alert_priority_get() { return 0; }
    public static long tracker_warning_alert_static_category_get() { return flag("tracker_warning_alert_static_category"); }
    public static int tracker_error_alert_priority_get() { return 0; }
    public static long tracker_error_alert_static_category_get() { return flag("tracker_error_alert_static_category"); }
    public static int read_piece_alert_priority_get() { return 0; }
    public static long read_piece_alert_static_category_get() { return flag("read_piece_alert_static_category"); }
    public static int state_changed_alert_priority_get() { return 0; }
    public static long state_changed_alert_static_category_get() { return flag("state_changed_alert_static_category"); }
    public static int dht_reply_alert_priority_get() { return 0; }
    public static long dht_reply_alert_static_category_get() { return flag("dht_reply_alert_static_category"); }
    public static int dht_bootstrap_alert_priority_get() { return 0; }
    public static long dht_bootstrap_alert_static_category_get() { return flag("dht_bootstrap_alert_static_category"); }
    public static int dht_get_peers_alert_priority_get() { return 0; }
    public static long dht_get_peers_alert_static_category_get() { return flag("dht_get_peers_alert_static_category"); }
    public static int external_ip_alert_priority_get() { return 0; }
    public static long external_ip_alert_static_category_get() { return flag("external_ip_alert_static_category"); }
    public static int listen_succeeded_alert_priority_get() { return 0; }
    public static long listen_succeeded_alert_static_category_get() { return flag("listen_succeeded_alert_static_category"); }
    public static int state_update_alert_priority_get() { return 0; }
    public static long state_update_alert_static_category_get() { return flag("state_update_alert_static_category"); }
    public static int session_stats_alert_priority_get() { return 0; }
    public static long session_stats_alert_static_category_get() { return flag("session_stats_alert_static_category"); }
    public static int scrape_reply_alert_priority_get() { return 0; }
    public static long scrape_reply_alert_static_category_get() { return flag("scrape_reply_alert_static_category"); }
    public static int scrape_failed_alert_priority_get() { return 0; }
    public static long scrape_failed_alert_static_category_get() { return flag("scrape_failed_alert_static_category"); }
    public static int lsd_peer_alert_priority_get() { return 0; }
    public static long lsd_peer_alert_static_category_get() { return flag("lsd_peer_alert_static_category"); }
    public static int peer_blocked_alert_priority_get() { return 0; }
    public static long peer_blocked_alert_static_category_get() { return flag("peer_blocked_alert_static_category"); }
    public static int performance_alert_priority_get() { return 0; }
    public static long performance_alert_static_category_get() { return flag("performance_alert_static_category"); }
    public static int piece_finished_alert_priority_get() { return 0; }
    public static long piece_finished_alert_static_category_get() { return flag("piece_finished_alert_static_category"); }
    public static int save_resume_data_failed_alert_priority_get() { return 0; }
    public static long save_resume_data_failed_alert_static_category_get() { return flag("save_resume_data_failed_alert_static_category"); }
    public static int storage_moved_alert_priority_get() { return 0; }
    public static long storage_moved_alert_static_category_get() { return flag("storage_moved_alert_static_category"); }
    public static int torrent_delete_failed_alert_priority_get() { return 0; }
    public static long torrent_delete_failed_alert_static_category_get() { return flag("torrent_delete_failed_alert_static_category"); }
    public static int url_seed_alert_priority_get() { return 0; }
    public static long url_seed_alert_static_category_get() { return flag("url_seed_alert_static_category"); }
    public static int invalid_request_alert_priority_get() { return 0; }
    public static long invalid_request_alert_static_category_get() { return flag("invalid_request_alert_static_category"); }
    public static int listen_failed_alert_priority_get() { return 0; }
    public static long listen_failed_alert_static_category_get() { return flag("listen_failed_alert_static_category"); }
    public static int peer_ban_alert_priority_get() { return 0; }
    public static long peer_ban_alert_static_category_get() { return flag("peer_ban_alert_static_category"); }
    public static int peer_connect_alert_priority_get() { return 0; }
    public static long peer_connect_alert_static_category_get() { return flag("peer_connect_alert_static_category"); }
    public static int peer_disconnected_alert_priority_get() { return 0; }
    public static long peer_disconnected_alert_static_category_get() { return flag("peer_disconnected_alert_static_category"); }
    public static int peer_error_alert_priority_get() { return 0; }
    public static long peer_error_alert_static_category_get() { return flag("peer_error_alert_static_category"); }
    public static int peer_snubbed_alert_priority_get() { return 0; }
    public static long peer_snubbed_alert_static_category_get() { return flag("peer_snubbed_alert_static_category"); }
    public static int peer_unsnubbed_alert_priority_get() { return 0; }
    public static long peer_unsnubbed_alert_static_category_get() { return flag("peer_unsnubbed_alert_static_category"); }
    public static int request_dropped_alert_priority_get() { return 0; }
    public static long request_dropped_alert_static_category_get() { return flag("request_dropped_alert_static_category"); }
    public static int udp_error_alert_priority_get() { return 0; }
    public static long udp_error_alert_static_category_get() { return flag("udp_error_alert_static_category"); }
    public static int block_downloading_alert_priority_get() { return 0; }
    public static long block_downloading_alert_static_category_get() { return flag("block_downloading_alert_static_category"); }
    public static int block_timeout_alert_priority_get() { return 0; }
    public static long block_timeout_alert_static_category_get() { return flag("block_timeout_alert_static_category"); }
    public static int cache_flushed_alert_priority_get() { return 0; }
    public static long cache_flushed_alert_static_category_get() { return flag("cache_flushed_alert_static_category"); }
    public static int dht_announce_alert_priority_get() { return 0; }
    public static long dht_announce_alert_static_category_get() { return flag("dht_announce_alert_static_category"); }
    public static int storage_moved_failed_alert_priority_get() { return 0; }
    public static long storage_moved_failed_alert_static_category_get() { return flag("storage_moved_failed_alert_static_category"); }
    public static int trackerid_alert_priority_get() { return 0; }
    public static long trackerid_alert_static_category_get() { return flag("trackerid_alert_static_category"); }
    public static int unwanted_block_alert_priority_get() { return 0; }
    public static long unwanted_block_alert_static_category_get() { return flag("unwanted_block_alert_static_category"); }
    public static int dht_error_alert_priority_get() { return 0; }
    public static long dht_error_alert_static_category_get() { return flag("dht_error_alert_static_category"); }
    public static int dht_put_alert_priority_get() { return 0; }
    public static long dht_put_alert_static_category_get() { return flag("dht_put_alert_static_category"); }
    public static int dht_mutable_item_alert_priority_get() { return 0; }
    public static long dht_mutable_item_alert_static_category_get() { return flag("dht_mutable_item_alert_static_category"); }
    public static int dht_immutable_item_alert_priority_get() { return 0; }
    public static long dht_immutable_item_alert_static_category_get() { return flag("dht_immutable_item_alert_static_category"); }
    public static int i2p_alert_priority_get() { return 0; }
    public static long i2p_alert_static_category_get() { return flag("i2p_alert_static_category"); }
    public static int dht_outgoing_get_peers_alert_priority_get() { return 0; }
    public static long dht_outgoing_get_peers_alert_static_category_get() { return flag("dht_outgoing_get_peers_alert_static_category"); }
    public static int log_alert_priority_get() { return 0; }
    public static long log_alert_static_category_get() { return flag("log_alert_static_category"); }
    public static int torrent_log_alert_priority_get() { return 0; }
    public static long torrent_log_alert_static_category_get() { return flag("torrent_log_alert_static_category"); }
    public static int peer_log_alert_priority_get() { return 0; }
    public static long peer_log_alert_static_category_get() { return flag("peer_log_alert_static_category"); }
    public static int lsd_error_alert_priority_get() { return 0; }
    public static long lsd_error_alert_static_category_get() { return flag("lsd_error_alert_static_category"); }
    public static int dht_stats_alert_priority_get() { return 0; }
    public static long dht_stats_alert_static_category_get() { return flag("dht_stats_alert_static_category"); }
    public static long incoming_request_alert_static_category_get() { return flag("incoming_request_alert_static_category"); }
    public static int incoming_request_alert_priority_get() { return 0; }
    public static long dht_log_alert_static_category_get() { return flag("dht_log_alert_static_category"); }
    public static int dht_log_alert_priority_get() { return 0; }
    public static long dht_pkt_alert_static_category_get() { return flag("dht_pkt_alert_static_category"); }
    public static int dht_pkt_alert_priority_get() { return 0; }
    public static long dht_get_peers_reply_alert_static_category_get() { return flag("dht_get_peers_reply_alert_static_category"); }
    public static int dht_get_peers_reply_alert_priority_get() { return 0; }
    public static int dht_direct_response_alert_priority_get() { return 0; }
    public static long dht_direct_response_alert_static_category_get() { return flag("dht_direct_response_alert_static_category"); }
    public static int picker_log_alert_priority_get() { return 0; }
    public static long picker_log_alert_static_category_get() { return flag("picker_log_alert_static_category"); }
    public static long picker_log_alert_partial_ratio_get() { return flag("picker_log_alert_partial_ratio"); }
    public static long picker_log_alert_prioritize_partials_get() { return flag("picker_log_alert_prioritize_partials"); }
    public static long picker_log_alert_rarest_first_partials_get() { return flag("picker_log_alert_rarest_first_partials"); }
    public static long picker_log_alert_rarest_first_get() { return flag("picker_log_alert_rarest_first"); }
    public static long picker_log_alert_reverse_rarest_first_get() { return flag("picker_log_alert_reverse_rarest_first"); }
    public static long picker_log_alert_suggested_pieces_get() { return flag("picker_log_alert_suggested_pieces"); }
    public static long picker_log_alert_prio_sequential_pieces_get() { return flag("picker_log_alert_prio_sequential_pieces"); }
    public static long picker_log_alert_sequential_pieces_get() { return flag("picker_log_alert_sequential_pieces"); }
    public static long picker_log_alert_reverse_pieces_get() { return flag("picker_log_alert_reverse_pieces"); }
    public static long picker_log_alert_time_critical_get() { return flag("picker_log_alert_time_critical"); }
    public static long picker_log_alert_random_pieces_get() { return flag("picker_log_alert_random_pieces"); }
    public static long picker_log_alert_prefer_contiguous_get() { return flag("picker_log_alert_prefer_contiguous"); }
    public static long picker_log_alert_reverse_sequential_get() { return flag("picker_log_alert_reverse_sequential"); }
    public static long picker_log_alert_backup1_get() { return flag("picker_log_alert_backup1"); }
    public static long picker_log_alert_backup2_get() { return flag("picker_log_alert_backup2"); }
    public static long picker_log_alert_end_game_get() { return flag("picker_log_alert_end_game"); }
    public static long picker_log_alert_extent_affinity_get() { return flag("picker_log_alert_extent_affinity"); }
    public static int session_error_alert_priority_get() { return 0; }
    public static long session_error_alert_static_category_get() { return flag("session_error_alert_static_category"); }
    public static int dht_live_nodes_alert_priority_get() { return 0; }
    public static long dht_live_nodes_alert_static_category_get() { return flag("dht_live_nodes_alert_static_category"); }
    public static int session_stats_header_alert_priority_get() { return 0; }
    public static long session_stats_header_alert_static_category_get() { return flag("session_stats_header_alert_static_category"); }
    public static long dht_sample_infohashes_alert_static_category_get() { return flag("dht_sample_infohashes_alert_static_category"); }
    public static int dht_sample_infohashes_alert_priority_get() { return 0; }
    public static int block_uploaded_alert_priority_get() { return 0; }
    public static long block_uploaded_alert_static_category_get() { return flag("block_uploaded_alert_static_category"); }
    public static int alerts_dropped_alert_priority_get() { return 0; }
    public static long alerts_dropped_alert_static_category_get() { return flag("alerts_dropped_alert_static_category"); }
    public static int socks5_alert_priority_get() { return 0; }
    public static long socks5_alert_static_category_get() { return flag("socks5_alert_static_category"); }
    public static int file_prio_alert_priority_get() { return 0; }
    public static long file_prio_alert_static_category_get() { return flag("file_prio_alert_static_category"); }
    public static int oversized_file_alert_priority_get() { return 0; }
    public static long oversized_file_alert_static_category_get() { return flag("oversized_file_alert_static_category"); }
    public static int torrent_conflict_alert_priority_get() { return 0; }
    public static long torrent_conflict_alert_static_category_get() { return flag("torrent_conflict_alert_static_category"); }
    public static int peer_info_alert_priority_get() { return 0; }
    public static long peer_info_alert_static_category_get() { return flag("peer_info_alert_static_category"); }
    public static int file_progress_alert_priority_get() { return 0; }
    public static long file_progress_alert_static_category_get() { return flag("file_progress_alert_static_category"); }
    public static int piece_info_alert_priority_get() { return 0; }
    public static long piece_info_alert_static_category_get() { return flag("piece_info_alert_static_category"); }
    public static int piece_availability_alert_priority_get() { return 0; }
    public static long piece_availability_alert_static_category_get() { return flag("piece_availability_alert_static_category"); }
    public static int tracker_list_alert_priority_get() { return 0; }
    public static long tracker_list_alert_static_category_get() { return flag("tracker_list_alert_static_category"); }
    /**
     * Each call hands out the next number from 1000 upward, so setting keys and the num_*_settings
     * values are merely distinct numbers. libtorrent's keys are fixed, with the type in the high
     * bits (string 0x0000, int 0x4000, bool 0x8000), and its num_* values are the counts of each
     * kind.
     */
    public static int settings_pack_num_string_settings_get() { return NEXT_INT++; }
    public static int settings_pack_num_bool_settings_get() { return NEXT_INT++; }
    public static int settings_pack_num_int_settings_get() { return NEXT_INT++; }
    public static long settings_pack_SWIGUpcast(long p) { return p; }
    public static int settings_pack_tracker_completion_timeout_get() { return NEXT_INT++; }
    public static int settings_pack_disk_io_write_mode_get() { return NEXT_INT++; }
    public static int settings_pack_active_downloads_get() { return NEXT_INT++; }
    public static int settings_pack_auto_manage_interval_get() { return NEXT_INT++; }
    public static int settings_pack_optimistic_disk_retry_get() { return NEXT_INT++; }
    public static int settings_pack_num_optimistic_unchoke_slots_get() { return NEXT_INT++; }
    public static int settings_pack_max_pex_peers_get() { return NEXT_INT++; }
    public static int settings_pack_dht_upload_rate_limit_get() { return NEXT_INT++; }
    public static int settings_pack_allow_multiple_connections_per_ip_get() { return NEXT_INT++; }
    public static int settings_pack_announce_crypto_support_get() { return NEXT_INT++; }
    public static int settings_pack_auto_manage_prefer_seeds_get() { return NEXT_INT++; }
    public static int settings_pack_ban_web_seeds_get() { return NEXT_INT++; }
    public static int settings_pack_disable_hash_checks_get() { return NEXT_INT++; }
    public static int settings_pack_enable_outgoing_utp_get() { return NEXT_INT++; }
    public static int settings_pack_fixed_slots_choker_get() { return NEXT_INT++; }
    public static int settings_pack_no_atime_storage_get() { return NEXT_INT++; }
    public static int settings_pack_no_recheck_incomplete_resume_get() { return NEXT_INT++; }
    public static int settings_pack_rate_based_choker_get() { return NEXT_INT++; }
    public static int settings_pack_report_redundant_bytes_get() { return NEXT_INT++; }
    public static int settings_pack_seeding_outgoing_connections_get() { return NEXT_INT++; }
    public static int settings_pack_send_redundant_have_get() { return NEXT_INT++; }
    public static int settings_pack_support_share_mode_get() { return NEXT_INT++; }
    public static int settings_pack_use_dht_as_fallback_get() { return NEXT_INT++; }
    public static int settings_pack_connections_limit_get() { return NEXT_INT++; }
    public static int settings_pack_utp_loss_multiplier_get() { return NEXT_INT++; }
    public static int settings_pack_tracker_backoff_get() { return NEXT_INT++; }
    public static int settings_pack_urlseed_max_request_bytes_get() { return NEXT_INT++; }
    public static int settings_pack_user_agent_get() { return NEXT_INT++; }
    public static int settings_pack_handshake_client_version_get() { return NEXT_INT++; }
    public static long session_handle_save_settings_get() { return flag("session_handle_save_settings"); }
    public static long session_handle_save_dht_state_get() { return flag("session_handle_save_dht_state"); }
    public static long session_handle_save_extension_state_get() { return flag("session_handle_save_extension_state"); }
    public static long session_handle_save_ip_filter_get() { return flag("session_handle_save_ip_filter"); }
    public static long session_handle_delete_files_get() { return flag("session_handle_delete_files"); }
    public static long session_handle_delete_partfile_get() { return flag("session_handle_delete_partfile"); }
    public static long session_handle_paused_get() { return flag("session_handle_paused"); }
    public static int session_handle_udp_get() { return 1; }
    public static int session_handle_tcp_get() { return 2; }
    public static long session_handle_reopen_map_ports_get() { return flag("session_handle_reopen_map_ports"); }
    /**
     * The file size and offset limits come out as small flag-pointer counter values, where
     * libtorrent's are large byte limits.
     */
    public static long file_storage_max_file_size_get() { return flag("file_storage_max_file_size"); }
    public static long file_storage_max_file_offset_get() { return flag("file_storage_max_file_offset"); }
    public static long file_storage_flag_pad_file_get() { return flag("file_storage_flag_pad_file"); }
    public static long file_storage_flag_hidden_get() { return flag("file_storage_flag_hidden"); }
    public static long file_storage_flag_executable_get() { return flag("file_storage_flag_executable"); }
    public static long file_storage_flag_symlink_get() { return flag("file_storage_flag_symlink"); }
    public static long seed_mode_get() { return flag("seed_mode"); }
    public static long upload_mode_get() { return flag("upload_mode"); }
    public static long share_mode_get() { return flag("share_mode"); }
    public static long apply_ip_filter_get() { return flag("apply_ip_filter"); }
    public static long paused_get() { return flag("paused"); }
    public static long auto_managed_get() { return flag("auto_managed"); }
    public static long duplicate_is_error_get() { return flag("duplicate_is_error"); }
    public static long update_subscribe_get() { return flag("update_subscribe"); }
    public static long super_seeding_get() { return flag("super_seeding"); }
    public static long sequential_download_get() { return flag("sequential_download"); }
    public static long stop_when_ready_get() { return flag("stop_when_ready"); }
    public static long need_save_resume_get() { return flag("need_save_resume"); }
    public static long disable_dht_get() { return flag("disable_dht"); }
    public static long disable_lsd_get() { return flag("disable_lsd"); }
    public static long disable_pex_get() { return flag("disable_pex"); }
    public static long no_verify_files_get() { return flag("no_verify_files"); }
    public static long default_dont_download_get() { return flag("default_dont_download"); }
    public static long i2p_torrent_get() { return flag("i2p_torrent"); }
    /**
     * Like alert_all_categories, all is a single bit of its own here, where libtorrent's all has
     * every torrent flag bit set.
     */
    public static long all_get() { return flag("all"); }
}
