package app.cache.settings

import android.content.Context
import android.database.Cursor
import android.security.keystore.KeyProperties
import android.webkit.MimeTypeMap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.room.RoomDatabase
import androidx.room.util.ForeignKeyWithSequence
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import app.anime.StreamHlsInfo
import app.anime.StreamInfo
import app.cache3.ByteSpan
import app.cache3.FileLayout
import app.cache3.PieceWindows
import app.download.DownloadIdle
import app.download.DownloadQueued
import app.download.DownloadState
import app.player.FilterScreenContent
import app.ui3.ValueRowItem
import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.daead.DeterministicAeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import okhttp3.internal.parseHexDigit
import okio.Buffer
import org.tordelor.network.model.StreamResponse
import java.io.IOException
import java.net.IDN
import java.net.InetAddress
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.ProviderException
import java.util.Arrays
import java.util.Locale
import javax.crypto.KeyGenerator
import kotlin.reflect.KClass

/**
 * Chooses a factory in priority order: the explicit factory with the given extras, then the
 * owner's default factory with the given extras, then NewInstanceFactory with empty extras; the
 * store owner decides whether an existing instance is reused.
 */
fun <T : ViewModel> createViewModel(
    viewModelClass: KClass<T>,
    viewModelStoreOwner: ViewModelStoreOwner,
    factory: ViewModelProvider.Factory?,
    extras: CreationExtras
): T {
    // The caller's factory always wins, so passing one overrides any default the owner provides.
    if (factory != null) return ViewModelProvider(
        viewModelStoreOwner.viewModelStore,
        factory,
        extras
    ).get(viewModelClass)
    if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) return ViewModelProvider(
        viewModelStoreOwner.viewModelStore,
        viewModelStoreOwner.defaultViewModelProviderFactory,
        extras
    ).get(viewModelClass)
    // Only owners without a default factory reach this point, so the given extras are ignored here
    // and the view model must have a no-argument constructor.
    val factory = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelProviderFactory
    } else {
        ViewModelProvider.NewInstanceFactory.instance
    }
    val creationExtras: CreationExtras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    return ViewModelProvider(
        viewModelStoreOwner.viewModelStore,
        factory,
        creationExtras
    ).get(viewModelClass)
}

/**
 * Forwards a Java Class to the KClass overload; nothing here depends on composition beyond the
 * annotation.
 */
@Composable
fun <T : ViewModel> createViewModel(
    viewModelClass: Class<T>,
    viewModelStoreOwner: ViewModelStoreOwner,
    factory: ViewModelProvider.Factory?,
    extras: CreationExtras
) = createViewModel(viewModelClass.kotlin, viewModelStoreOwner, factory, extras)

@Composable
fun getStringResource(id: Int): String {
    // Reading the configuration local subscribes this composable to configuration changes, so the
    // string is fetched again after a locale change.
    LocalConfiguration.current
    return LocalContext.current.resources.getString(id)
}

@Composable
fun getFormattedStringResource(id: Int, vararg args: Any): String {
    // Same subscription as in getStringResource, so formatted text follows locale changes; args
    // are passed through unchanged to the resource formatter.
    LocalConfiguration.current
    return LocalContext.current.resources.getString(id, *args)
}

// Every write notifies readers, even though the value is always Unit.
internal fun defaultProvider(): MutableState<Unit> =
    mutableStateOf(Unit, neverEqualPolicy())

/**
 * Builds encrypted preferences in a set order: check the keystore key spec, create the key if its
 * alias is absent, register the Tink primitives, load or create two keysets wrapped by that key,
 * then open the plain preferences file they protect. Any spec mismatch throws
 * IllegalArgumentException before the keystore is touched.
 */
@Throws(IOException::class, GeneralSecurityException::class)
internal fun createEncryptedPrefs(context: Context): u6.b_2 {
    val masterKeySpec = u6.c_2.a
    // The spec must describe a 256-bit AES-GCM key for encrypt and decrypt with no padding; each
    // check fails with a message naming the wrong value.
    require(masterKeySpec.keySize == 256) {
        "invalid key size, want 256 bits got ${masterKeySpec.keySize} bits"
    }
    require(masterKeySpec.blockModes.contentEquals(arrayOf(KeyProperties.BLOCK_MODE_GCM))) {
        "invalid block mode, want GCM got ${masterKeySpec.blockModes.contentToString()}"
    }
    require(masterKeySpec.purposes == KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT) {
        "invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got ${masterKeySpec.purposes}"
    }
    require(masterKeySpec.encryptionPaddings.contentEquals(arrayOf(KeyProperties.ENCRYPTION_PADDING_NONE))) {
        "invalid padding mode, want NoPadding got ${masterKeySpec.encryptionPaddings.contentToString()}"
    }
    // A key that needs user authentication must allow at least one second of validity, because
    // nothing here re-authenticates for each operation.
    require(!masterKeySpec.isUserAuthenticationRequired ||
        masterKeySpec.userAuthenticationValidityDurationSeconds >= 1) {
        "per-operation authentication is not supported " +
            "(UserAuthenticationValidityDurationSeconds must be >0)"
    }
    val keyGenParameterSpec = masterKeySpec
    // The lock keeps two threads from both seeing the alias missing and generating the key twice.
    synchronized(u6.c_2.b) {
        val keystoreAlias = keyGenParameterSpec.keystoreAlias
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // The Android keystore must be loaded, with a null parameter, before aliases can be
        // queried.
        keyStore.load(null)
        if (!keyStore.containsAlias(keystoreAlias)) {
            try {
                val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
                keyGenerator.init(keyGenParameterSpec)
                keyGenerator.generateKey()
            } catch (ex: ProviderException) {
                // Provider failures during generation are rethrown as GeneralSecurityException, so
                // callers handle a single checked type.
                throw GeneralSecurityException(ex.message, ex)
            }
        }
    }
    val keyAlias = keyGenParameterSpec.keystoreAlias
    // Both configs must be registered before getPrimitive below, or the keysets cannot produce
    // primitives.
    DeterministicAeadConfig.register()
    AeadConfig.register()
    val appContext = context.applicationContext
    // A deterministic AES-SIV keyset and an AES-GCM keyset are stored under separate entries in
    // the same preferences file, each encrypted by the keystore key named by the alias URI.
    val deterministicAeadKeyset = AndroidKeysetManager.Builder()
        .withKeyTemplate(KeyTemplates.get("AES256_SIV"))
        .withSharedPref(
            appContext,
            "__androidx_security_crypto_encrypted_prefs_key_keyset__",
            "tordelor_auth_prefs",
        )
        .withMasterKeyUri("android-keystore://$keyAlias")
        .build()
        .keysetHandle
    val aeadKeyset = AndroidKeysetManager.Builder()
        .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
        .withSharedPref(
            appContext,
            "__androidx_security_crypto_encrypted_prefs_value_keyset__",
            "tordelor_auth_prefs",
        )
        .withMasterKeyUri("android-keystore://$keyAlias")
        .build()
        .keysetHandle
    val daead: DeterministicAead = deterministicAeadKeyset.getPrimitive(DeterministicAead::class.java)
    val aead2: Aead = aeadKeyset.getPrimitive(Aead::class.java)
    val prefs = appContext.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE)
    return u6.b_2(prefs, aead2, daead)
}

/**
 * Returns a canonical lowercase host or null. IPv6 text is parsed and printed in compressed
 * lowercase hex, and other hosts go through IDN to ASCII.
 */
internal fun String.normalizeHost(): String? {
    // Any colon sends the host down the IPv6 path; square brackets, if present, are stripped
    // before parsing.
    if (":" in this) {
        val address = (if (startsWith("[") && endsWith("]")) {
            parseIpv6(1, length - 1, this)
        } else {
            parseIpv6(0, length, this)
        }) ?: return null
        val byteArray = address.address
        // A 16-byte result is printed as eight 16-bit groups, each written as hex without leading
        // zeros.
        if (byteArray.size == 16) {
            // The longest run of at least two zero groups is written as "::".
            var longestRunOffset = -1
            var longestRunLength = 0
            var i = 0
            while (i < byteArray.size) {
                var j = i
                while (j < 16 && byteArray[j].toInt() == 0 && byteArray[j + 1].toInt() == 0) {
                    j += 2
                }
                val runLength = j - i
                // Run lengths count bytes, so 4 means two zero groups; a single zero group is
                // never compressed, and on ties the first run wins because the test is strict.
                if (runLength > longestRunLength && runLength >= 4) {
                    longestRunOffset = i
                    longestRunLength = runLength
                }
                // Jumps past the non-zero group that ended the run, or past the end of the array.
                i = j + 2
            }
            val buffer = Buffer()
            i = 0
            while (i < byteArray.size) {
                // For "2001:db8:0:0:0:0:0:1" the run starts at byte 4 with length 10, so the
                // output is "2001:db8::1". A run reaching byte 16 writes the trailing separator
                // too, so all zeros give "::".
                if (i == longestRunOffset) {
                    buffer.writeByte(58)
                    i += longestRunLength
                    if (i == 16) {
                        buffer.writeByte(58)
                    }
                } else {
                    if (i > 0) {
                        buffer.writeByte(58)
                    }
                    val group = (byteArray[i].toInt() and 255) shl 8 or (byteArray[i + 1].toInt() and 255)
                    buffer.writeHexadecimalUnsignedLong(group.toLong())
                    i += 2
                }
            }
            return buffer.readUtf8()
        }
        // A 16-byte address given to InetAddress.getByAddress that maps an IPv4 address comes back
        // as a 4-byte address, which is then printed in dotted form.
        if (byteArray.size != 4) {
            throw AssertionError("Invalid IPv6 address: '$this'")
        }
        return address.hostAddress
    } else {
        try {
            val asciiHost = IDN.toASCII(this)
            val lowerCase = asciiHost.lowercase(Locale.US)
            if (lowerCase.isEmpty()) return null
            for (c in lowerCase) {
                // Rejects control characters, non-ASCII characters, spaces and URL delimiter
                // characters; an IDN conversion error also gives null.
                if (c <= '\u001f' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) {
                    return null
                }
            }
            return lowerCase
        } catch (e: IllegalArgumentException) {
            return null
        }
    }
}

/**
 * Parses input[pos, limit) as IPv6 into 16 bytes, where n is the next byte index. Returns null on
 * more than eight groups, a second "::", an empty or over-long group, a stray character, or a
 * short address with no "::".
 */
internal fun parseIpv6(pos: Int, limit: Int, input: String): InetAddress? {
    val address = ByteArray(16)
    var n = 0
    var compressIndex = -1
    var groupOffset = -1
    var i = pos
    while (i < limit) {
        if (n == address.size) return null
        // A "::" first reserves one zero group by advancing n by two, so "::" always stands for at
        // least one group. compressIndex marks where the later groups will be moved from.
        if (i + 2 <= limit && input.regionMatches(i, "::", 0, 2, ignoreCase = false)) {
            if (compressIndex != -1) return null
            n += 2
            compressIndex = n
            // A trailing "::" ends parsing; the zero groups are filled in after the loop.
            if (i + 2 == limit) break
            groupOffset = i + 2
        } else {
            // After the first group each group must follow a single colon, unless a dot shows that
            // the last group began an IPv4 tail.
            if (n != 0) {
                if (input.regionMatches(i, ":", 0, 1, ignoreCase = false)) {
                    i++
                } else if (input.regionMatches(i, ".", 0, 1, ignoreCase = false)) {
                    // The group just read was the first octet of an embedded IPv4 address.
                    if (!input.decodeIpv4Suffix(groupOffset, limit, n - 2, address)) return null
                    // The IPv4 tail wrote four bytes starting where the overwritten group began,
                    // so n moves two bytes further; the address must end there.
                    n += 2
                    break
                } else {
                    return null
                }
            }
            groupOffset = i
        }
        var value = 0
        i = groupOffset
        while (i < limit) {
            val hexDigit = input[i].parseHexDigit()
            if (hexDigit == -1) {
                break
            }
            value = (value shl 4) + hexDigit
            i++
        }
        val groupLength = i - groupOffset
        // Groups may have one to four hex digits; a group that is too long or empty is rejected.
        if (groupLength == 0 || groupLength > 4) return null
        val groupIndex = n + 1
        address[n] = ((value ushr 8) and 255).toByte()
        n += 2
        address[groupIndex] = (value and 255).toByte()
    }
    if (n != address.size) {
        if (compressIndex == -1) return null
        // Groups after "::" are moved to the end of the array and the gap is zeroed. For "1::2",
        // the bytes for 2 move from offset 4 to offset 14, and bytes 2 to 13 become zero.
        System.arraycopy(address, compressIndex, address, 16 - (n - compressIndex), n - compressIndex)
        Arrays.fill(address, compressIndex, compressIndex + (16 - n), 0.toByte())
    }
    return InetAddress.getByAddress(address)
}

/**
 * Writes four decimal octets into address from addressOffset. It fails on a missing dot, an empty
 * octet, a leading zero such as "01", a value over 255, more than four octets, or running out of
 * room.
 */
private fun String.decodeIpv4Suffix(pos: Int, limit: Int, addressOffset: Int, address: ByteArray): Boolean {
    var n = addressOffset
    var i = pos
    while (i < limit) {
        if (n == address.size) {
            return false
        }
        if (n != addressOffset) {
            if (get(i) != '.') {
                return false
            }
            i++
        }
        var value = 0
        val octetStart = i
        while (i < limit) {
            val c = get(i)
            if (c < '0' || c > '9') {
                break
            }
            // Leading zeros are rejected.
            if (value == 0 && octetStart != i) {
                return false
            }
            value = value * 10 + c.code - '0'.code
            if (value > 255) {
                return false
            }
            i++
        }
        if (i - octetStart == 0) {
            return false
        }
        address[n] = value.toByte()
        n++
    }
    // Fewer than four octets, as in "1.2.3", also fail here.
    return n == addressOffset + 4
}

// Int.MIN_VALUE stands for an unspecified alignment line.
fun u1.k0_2.calculateAlignmentLine(alignmentLine: s1.n_2): Int {
    // A null child is treated as a broken invariant and throws IllegalStateException.
    val child = q0() ?: error("Child of $this cannot be null when calculating alignment line")
    // A value already stored for this line is returned directly. A stored null falls through to
    // Int.MIN_VALUE without asking the child.
    if (u0().c().containsKey(alignmentLine)) {
        val position = u0().c()[alignmentLine] as Int?
        if (position != null) {
            return position
        }
    } else {
        val position = child.p0(alignmentLine)
        if (position != Int.MIN_VALUE) {
            // The flags on the child and on this object are set only for the duration of the y0
            // call and are cleared right after it.
            child.n = true
            o = true
            y0()
            child.n = false
            o = false
            // The child's position is shifted by the low 32 bits of child.w0().
            return position + if (alignmentLine is s1.n_2) {
                (child.w0() and 0xffffffffL).toInt()
            } else {
                (child.w0() shr 32).toInt()
            }
        }
    }
    return Int.MIN_VALUE
}

/**
 * Returns null for a blank URL or one without an extension. The fragment and query are dropped,
 * the last path segment is taken, and its extension is lowercased, so "/a/Video.MP4?t=1#x" looks
 * up "mp4".
 */
fun mimeTypeFromUrl(url: String): String? {
    if (url.isBlank()) {
        return null
    }
    val path = url.substringBefore('#').substringBefore('?')
    // A path with no slash is used whole; a segment with no dot gives an empty extension.
    val extension = path.substringAfterLast('/', path).substringAfterLast('.', "")
    if (extension.isBlank()) {
        return null
    }
    val lowerCase = extension.lowercase(Locale.ROOT)
    // The app's own table is consulted first, and the platform map is used only when it has no
    // entry.
    return w7.i_2.a[lowerCase] ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerCase)
}

/**
 * Stores the dispatcher in the database's backing map, so later calls reuse the one dispatcher
 * made from the query executor.
 */
internal fun getQueryDispatcher(db: RoomDatabase): CoroutineDispatcher {
    return db.backingFieldMap.getOrPut("QueryDispatcher") {
        db.queryExecutor.asCoroutineDispatcher()
    } as CoroutineDispatcher
}

/**
 * Reads every remaining row from the cursor's current position. The cursor is not closed here, so
 * the caller keeps ownership of it.
 */
internal fun readForeignKeys(cursor: Cursor): List<ForeignKeyWithSequence> {
    val idColumnIndex = cursor.getColumnIndex("id")
    val seqColumnIndex = cursor.getColumnIndex("seq")
    val fromColumnIndex = cursor.getColumnIndex("from")
    val toColumnIndex = cursor.getColumnIndex("to")
    val foreignKeys = buildList {
        while (cursor.moveToNext()) {
            val id = cursor.getInt(idColumnIndex)
            val seq = cursor.getInt(seqColumnIndex)
            val from = cursor.getString(fromColumnIndex)
            val to = cursor.getString(toColumnIndex)
            add(ForeignKeyWithSequence(id, seq, from, to))
        }
    }
    // Sorting by the entries' natural order keeps results stable regardless of the order SQLite
    // returns rows.
    return foreignKeys.sorted()
}

@Throws(IOException::class)
internal fun readIndexInfo(db: SupportSQLiteDatabase, indexName: String, unique: Boolean): TableInfo.Index? {
    // The use block closes the cursor on every path, including the early null return.
    db.query("PRAGMA index_xinfo(`$indexName`)").use { cursor ->
        val xInfoSeqNoColumnIndex = cursor.getColumnIndex("seqno")
        val xInfoCidColumnIndex = cursor.getColumnIndex("cid")
        val xInfoColumnNameColumnIndex = cursor.getColumnIndex("name")
        val xInfoDescendingColumnIndex = cursor.getColumnIndex("desc")
        return if (xInfoSeqNoColumnIndex == -1 || xInfoCidColumnIndex == -1 || xInfoColumnNameColumnIndex == -1 || xInfoDescendingColumnIndex == -1) {
            // We're missing a valid column, so just bail early
            null
        } else {
            // Sorted maps keyed by seqno give the columns and their orders in index order, even if
            // rows arrive out of order.
            val columnsMap = sortedMapOf<Int, String>()
            val ordersMap = sortedMapOf<Int, String>()
            while (cursor.moveToNext()) {
                // Rows with a negative cid are not named table columns (the rowid or an
                // expression), so they are skipped.
                if (cursor.getInt(xInfoCidColumnIndex) < 0) continue

                val seqNo = cursor.getInt(xInfoSeqNoColumnIndex)
                val columnName = cursor.getString(xInfoColumnNameColumnIndex)
                val descending = cursor.getInt(xInfoDescendingColumnIndex)
                // Any positive desc value counts as descending; zero means ascending.
                val order = if (descending > 0) "DESC" else "ASC"
                columnsMap[seqNo] = columnName
                ordersMap[seqNo] = order
            }
            TableInfo.Index(indexName, unique, columnsMap.values.toList(), ordersMap.values.toList())
        }
    }
}
