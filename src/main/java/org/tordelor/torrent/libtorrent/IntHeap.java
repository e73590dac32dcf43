/*
 * Array-backed binary min-heap of int keys that returns a stable handle for each pushed key. keys
 * holds the heap, positions holds the handle stored at each heap index, and slots maps each live
 * handle to its heap index while free slots form a chain that starts at freeHead; swap keeps all
 * three arrays consistent.
 */
package org.tordelor.torrent.libtorrent;

import java.io.Serializable;

public final class IntHeap {
    public int size;
    public int freeHead;
    public Object keys;
    public Serializable positions;
    public Object slots;

    public int push(int i) {
        int it = this.size + 1;
        int[] itemNumber = (int[]) this.keys;
        // The key and position arrays double in length when the next size would exceed their
        // length.
        if (it > itemNumber.length) {
            int newSize = itemNumber.length * 2;
            int[] it2 = new int[newSize];
            int[] itemNumber2 = new int[newSize];
            kotlin.collections.ArraysKt.copyInto(itemNumber, it2, 0, 0, itemNumber.length);
            kotlin.collections.ArraysKt.copyInto((int[]) this.positions, itemNumber2, 0, 0, ((int[]) this.positions).length);
            this.keys = it2;
            this.positions = itemNumber2;
        }
        int index = this.size;
        this.size = index + 1;
        int[] it3 = (int[]) this.slots;
        if (this.freeHead >= it3.length) {
            int newSize2 = it3.length * 2;
            int[] it4 = new int[newSize2];
            int it5 = 0;
            // Each new slot points to the next index, extending the free chain; the old slots are
            // then passed to e9.l_2.b0 together with the new array.
            while (it5 < newSize2) {
                it4[it5] = it5 + 1;
                it5++;
            }
            kotlin.collections.ArraysKt.copyInto((int[]) this.slots, it4, 0, 0, ((int[]) this.slots).length);
            this.slots = it4;
        }
        int freeHead2 = this.freeHead;
        int[] it6 = (int[]) this.slots;
        // Taking the head handle moves freeHead to the slot that handle pointed at.
        this.freeHead = it6[freeHead2];
        int[] it7 = (int[]) this.keys;
        it7[index] = i;
        int[] it8 = (int[]) this.positions;
        it8[index] = freeHead2;
        it6[freeHead2] = index;
        int freeHead3 = it7[index];
        // sift the new key up towards the root
        while (index > 0) {
            // Parent of index n is ((n+1)>>1)-1, e.g. 5 gives 2 and 2 gives 0; a parent key equal
            // to the new key stops the climb.
            int parent = ((index + 1) >> 1) - 1;
            if (it7[parent] <= freeHead3) {
                break;
            }
            swap(parent, index);
            index = parent;
        }
        return freeHead2;
    }

    public void swap(int i, int i2) {
        int[] itemNumber = (int[]) this.keys;
        int[] itemNumber2 = (int[]) this.positions;
        int[] itemNumber3 = (int[]) this.slots;
        int temp = itemNumber[i];
        itemNumber[i] = itemNumber[i2];
        itemNumber[i2] = temp;
        int temp2 = itemNumber2[i];
        itemNumber2[i] = itemNumber2[i2];
        itemNumber2[i2] = temp2;
        // After the exchange, the slot of each moved handle is pointed at that handle's new heap
        // index.
        itemNumber3[itemNumber2[i]] = i;
        itemNumber3[itemNumber2[i2]] = i2;
    }
}
