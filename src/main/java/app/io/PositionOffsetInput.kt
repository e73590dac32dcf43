/*
 * Packs several unrelated roles into one class, chosen by the constructor and recorded in kind,
 * with bits and delegate reused by each role. As a stream wrapper (kind 0x00), every call is
 * forwarded to the wrapped input, and reported positions and length are reduced by bits. As a
 * bitset (kind 0x0a), bits holds 64 bits and delegate optionally chains a child chunk for higher
 * indices, so bit i lives i / 64 links down the chain. Other roles use delegate as a synchronized
 * handle map, a held state or a line source read into headers, and each method casts delegate to
 * its own role's type.
 */
package app.io

import app.background.task.MutableState
import app.background.task.Updater
import app.background.task.Window
import app.player.ViewState
import app.request.Headers
import gesture.GestureHandler
import headers.HeaderListBuilder
import java.io.EOFException
import loading.PlayerLoadState
import org.tordelor.torrent.libtorrent.PieceRangePlan
import source.LineSource
import app.util2.HelperUtils

/**
 * Forwards to a wrapped input with positions shifted by an offset. Depending on the constructor
 * used, it instead serves as a growable bitset, a synchronized handle map or a header reader.
 */
class PositionOffsetInput : FranchiseItemResponseCompanion,
    ClickHandler {

    /**
     * Set once by the constructor; only toString reads it, to choose the binary form for the 0x0a
     * bitset role.
     */
    val kind: Int
    /**
     * Holds the skipped byte count in the wrapper role, the low 64 bits in the bitset role, the
     * index for kind 8 and the remaining header budget for kind 0x0c.
     */
    var bits: Long = 0

    constructor(kind: Int, bits: Long, delegate: Any?) {
        this.kind = kind
        this.bits = bits
        this.delegate = delegate
    }

    constructor(kind: Int ) {
        this.kind = kind
        // Each kind chooses what delegate starts with: 0x0a begins as an empty bitset chunk with
        // no child, and any unlisted kind holds a state created by Updater.stateOf.
        when (kind) {
            0x0a -> {
                this.bits = 0
            }
            0x07 -> this.delegate = LinkedHashMap<Any, Any>()
            0x05 -> this.delegate = HashMap<Any, Any>()
            0x04 -> {
                this.delegate = null
            }
            else -> this.delegate = Updater.stateOf(null, Window.DEFAULT)
        }
    }

    constructor(_playbackstate: PlayerLoadState) {
        kind = 0x0b
        this.delegate = _playbackstate
    }

    /**
     * Constructor used for decorating a [FranchiseItemResponseCompanion].
     *
     * @param input The [FranchiseItemResponseCompanion] to wrap; its position must be at least
     *     `bytesToSkip`.
     * @param bytesToSkip The number of bytes to subtract from the positions reported by
     *     `input`.
     */
    constructor(input: FranchiseItemResponseCompanion, bytesToSkip: Long ) {
        kind = 0x00
        this.delegate = input
        val available = input.getPosition()
        // The wrapped input must already be at or past bytesToSkip, so shifted positions start at
        // zero or higher; for example, an input at 100 with bytesToSkip 40 reports position 60.
        HelperUtils.checkArgumentFlag(available >= bytesToSkip)
        this.bits = bytesToSkip
    }

    constructor(index: Long, maxSize: LongArray) {
        this.kind = 8
        this.delegate = maxSize
        bits = index
    }

    constructor(handler: GestureHandler ) {
        this.kind = 9
        this.delegate = handler
        this.bits = 0
    }

    constructor(
        _source: LineSource  ) {
        this.kind = 0x0c
        this.delegate = _source
        // Starts the header budget at 262144 bytes (1 shl 18); readHeaders passes it to each
        // readLine call and subtracts each line's length.
        this.bits = 1L shl 18
    }

    override fun readFully(
        wFrom: ByteArray?,
        offset: Int,
        readLength: Int,
        allowEndExclusive: Boolean,
    ): Boolean{
        return (this.delegate as FranchiseItemResponseCompanion).readFully( wFrom, offset, readLength, allowEndExclusive)
    }

    override fun getPeekPosition(): Long{
        // Peek position, position and length are all shifted by the same bits, so they stay
        // consistent with each other.
        return (this.delegate as FranchiseItemResponseCompanion).getPeekPosition() - this.bits
    }

    override fun endTracks() {
        ( this.delegate as ClickHandler).endTracks()
    }

    override fun peek(
        arrayStartOrigin: ByteArray?,
        bts: Int,
        readLength: Int,
    ): Int{
        return (this.delegate as FranchiseItemResponseCompanion).peek( arrayStartOrigin, bts, readLength)
    }

    override fun resetPeekPosition() {
        (this.delegate as FranchiseItemResponseCompanion).resetPeekPosition()
    }

    override fun skipFully(
        bts: Int,
        allowEndExclusive: Boolean,
    ): Boolean{
        return ( this.delegate as FranchiseItemResponseCompanion).skipFully( bts, allowEndExclusive)
    }

    override fun getPosition(): Long{
        return ( this.delegate as FranchiseItemResponseCompanion).getPosition() - this.bits
    }

    override fun advancePeekPosition(peekOffsetMax: Int) {
        ( this.delegate as FranchiseItemResponseCompanion).advancePeekPosition( peekOffsetMax)
    }

    override fun track(id: Int, type: Int): LoadRequest{
        return (this.delegate as ClickHandler).track( id, type)
    }

    override fun peekFully(
        data: ByteArray?,
        offset: Int,
        length: Int,
        allowEndExclusive: Boolean,
    ): Boolean{
        return ( this.delegate as FranchiseItemResponseCompanion).peekFully( data, offset, length, allowEndExclusive)
    }

    override fun getLength(): Long{
        return ( this.delegate as FranchiseItemResponseCompanion).getLength() - this.bits
    }

    override fun peekFully(
        wFrom: ByteArray?,
        readoffset: Int,
        length: Int,
    ) {
        ( this.delegate as FranchiseItemResponseCompanion).peekFully( wFrom, readoffset, length)
    }

    override fun skip(): Int{
        return ( this.delegate as FranchiseItemResponseCompanion).skip()
    }

    override fun skipFully(length: Int) {
        ( this.delegate as FranchiseItemResponseCompanion).skipFully( length)
    }

    /**
     * Holds the wrapped input, child bitset, map, state, load state or line source, depending on
     * the constructor.
     */
    var delegate: Any? = null

    override fun read(
        buffer: ByteArray?,
        offset: Int,
        readLength: Int,
    ): Int{
        return  (this.delegate as FranchiseItemResponseCompanion).read(
             buffer,  offset,  readLength)
    }

    override fun readFully(
        target: ByteArray?,
        offset: Int,
        length: Int,
    ) {
        ( this.delegate as FranchiseItemResponseCompanion).readFully( target, offset, length)
    }

    override fun seekMap(
        start: BufferCeiling
    ) {
        (this.delegate as ClickHandler).seekMap( OffsetBufferCeiling(this,start,start))
    }

    override fun toString(): String {
        // For a bitset chunk, the child's string comes first, then xx, then this chunk in binary
        // without leading zeros, so higher indices print to the left.
        return when (kind) {
            0x0a -> {
                if (this.delegate == null) {
                    java.lang.Long.toBinaryString(this.bits)
                } else {
                    this.delegate.toString() + "xx" + java.lang.Long.toBinaryString(this.bits)
                }
            }

            else -> super.toString()
        }
    }

//----------------------

    /** Returns the bit at the given index. Least significant bit if index == 0 */
    fun getBit(index: Int): Boolean {
        // Indices from 64 up go to the child at index - 64; even a read creates an empty child if
        // there is none.
        if (index >= 64) {
            ensureChild()
            return (delegate as PositionOffsetInput).getBit(index - 64)
        }
        return bits and (1L shl index) != 0L
    }

    /** Sets the bit at the given index. Least significant bit if index == 0 */
    fun setBit(index: Int) {
        if (index >= 64) {
            ensureChild()
            (delegate as PositionOffsetInput).setBit(index - 64)
            return
        }

        bits = bits or (1L shl index)
    }

    /** Clears the bit at the given index. Least significant bit if index == 0 */
    fun clearBit(index: Int) {
        // Unlike setBit, clearing a high index never creates a child, since a missing child
        // already reads as all zeros.
        if (index >= 64) {
            (delegate as PositionOffsetInput?)?.clearBit(index - 64)
            return
        }
        val mask = 1L shl index
        bits = bits and mask.inv()
    }

    /** Clears the bits. */
    fun clearAll() {
        // Clears this chunk and every chained child but keeps the children in place.
        bits = 0
        (delegate as PositionOffsetInput?)?.clearAll()
    }

    /** Inserts the given bit at `index`, shifting any bits at an index >= `index` left.  */
    fun insertBit(index: Int, value: Boolean) {
        if (index >= 64) {
            // The index lies in the child bitset.
            ensureChild()
            (delegate as PositionOffsetInput).insertBit(index - 64, value)
            return
        }

        // Keep track of whether the most significant bit is 1 so that it can be inserted into the
        // child once it's pushed off.
        val pushedOut = bits and (1L shl 63) != 0L

        // Splice in the new bit, using a mask where all bits below index are 1.
        val bitsBeforeIndexMask = (1L shl index) - 1
        // Bits below index stay put and bits from index up move left one place. For example, bits
        // 0b1011 with insertBit(1, false) gives 0b10101 after clearBit(1). Bit 63 falls off here,
        // which is why it was saved first.
        bits =
            bits and bitsBeforeIndexMask or (bits and bitsBeforeIndexMask.inv() shl 1)
        if (value) {
            setBit(index)
        } else {
            clearBit(index)
        }

        if (pushedOut || delegate != null) {
            // Either a bit is pushed into the child or the child already exists, so shift it too.
            ensureChild()
            (delegate as PositionOffsetInput).insertBit(0, pushedOut)
        }
    }

    /**
     * Remove the bit at `index` as shift all of the bits set at a position > `index` to
     * the right.
     *
     * @return returns the bit removed.
     */
    fun shiftOutBit(index: Int): Boolean {
        if (index >= 64) {
            ensureChild()
            return (delegate as PositionOffsetInput).shiftOutBit(index - 64)
        }
        val mask = 1L shl index
        val value=bits and mask != 0L

        // The removed bit is cleared first, so the rotation below can only carry a zero into bit
        // 63.
        bits = bits and mask.inv()

        val bitsBeforeIndexMask = mask - 1
        // For example, bits 0b10110 at index 1 give value true, then 0b10100, then 0b1010, so each
        // bit above index moves down one place.
        bits = bits and bitsBeforeIndexMask or
            java.lang.Long.rotateRight(bitsBeforeIndexMask.inv() and bits, 1)

        (delegate as PositionOffsetInput?)?.let {
            if (it.getBit(0)) {
                setBit(63)
            }
            it.shiftOutBit(0)
        }

        return value
    }

    /**
     * Counts the set bits below the given index.
     *
     * LSB has index 0.
     */
    fun countBitsBefore(index: Int): Int {
        // With a child, an index of 64 or more adds all of this chunk's bits to the child's count
        // below index - 64. Without a child, any such index counts just this chunk. For example,
        // bits 0b1011 and index 2 count 2.
        val bs= (delegate as PositionOffsetInput?)
        if(bs != null){
            if (index < 64) {
                val a= 1L shl index
                val b=bits and (a - 1)
                return b.countOneBits()
            }
            return bits.countOneBits() + bs.countBitsBefore(index - 64)
        }

        if (index >= 64) {
            return bits.countOneBits()
        }
        val mask = (1L shl index) - 1
        return (bits and mask).countOneBits()
    }

    /**
     * Creates the next 64-bit chunk on demand with kind 0x0a, so it also prints in the bitset
     * form.
     */
    fun ensureChild() {
        if (delegate == null) {
            delegate = PositionOffsetInput(0x0a)
        }
    }

    // --------------------------

    /** Returns the current value of the held state. */
    fun getCachedValue(): ViewState {
        // Reads the state that only the default constructor branch stores; other roles fail the
        // cast.
        return (delegate as MutableState<*>).value as ViewState
    }

    fun takeHandle(hash: String): PieceRangePlan? {
        @Suppress("UNCHECKED_CAST") val map = (delegate as HashMap<String, PieceRangePlan>)
        // Locks on the map itself, so takeHandle and putHandle on the same map don't interleave;
        // removal hands each handle out once and gives null when it is absent.
        return synchronized(map) {
            map.remove(hash)
        }
    }

    /** Puts the given handle in the map under `hash` unless one is already there. */
    fun putHandle(hash: String, taken: PieceRangePlan) {
        // Both the 0x05 HashMap and the 0x07 LinkedHashMap satisfy this cast; putIfAbsent keeps
        // the first handle stored under a hash and drops later ones.
        @Suppress("UNCHECKED_CAST") val map= delegate as HashMap<String, PieceRangePlan>
        synchronized(map) {
            map.putIfAbsent(hash, taken)
        }
    }

    // ----------------------------
    // Header parsing

    /** Reads header lines up to the first empty line. */
    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val headersReader = HeaderListBuilder(6)
        while (true) {
            val line = (delegate as LineSource).readLine( bits)
            // Each line's length is charged against the budget in bits, which is never reset
            // between calls.
            bits -= line.length
            // An empty line ends the header block and is not added.
            if (line.length == 0) break
            // Searching from index 1 lets a leading colon belong to the name, so :path:/ gives
            // name :path and value /. The value is not trimmed, so Host: x yields a value with a
            // leading space.
            var colon = line.indexOf(':', 1)
            if (colon != -1) {
                val name = line.substring(0, colon)
                val value = line.substring(colon + 1)
                headersReader.add( name, value)
            } else if (line[0] == ':') {
                // Header line starting with a colon: empty name, skip the ':'.
                headersReader.add( "", line.substring(1))
            } else {
                // A line with no separating colon becomes a value under an empty name.
                headersReader.add( "", line)
            }
        }
        return headersReader.build()
    }

}
