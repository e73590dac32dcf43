/*
 * Stores ten ints and a bitmask of which slots are set; copyFrom takes only the other's set slots.
 */
package app.slots

/** Десять int-слотов с битовой маской заполненных. */
class IndexedSlots {
    var mask: Int = 0
    val values = IntArray(10)

    // Слот 7, если он задан, иначе 65535.
    val limit: Int get() = if (mask and 0x80 != 0) values[7] else 65535

    fun setSlot(index: Int, value: Int) {
        // Out-of-range indexes are ignored, so bits above nine never enter mask.
        if (index < 0 || index >= values.size) return
        mask = mask or (1 shl index)
        values[index] = value
    }

    fun copyFrom(other: IndexedSlots) {
        for (index in values.indices) {
            if (other.mask and (1 shl index) != 0) setSlot(index, other.values[index])
        }
    }
}
