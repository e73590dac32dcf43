/*
 * Lookup table from StorageType ordinals to switch branch numbers: ordinal 0 maps to 1 and ordinal
 * 1 to 2, and any other ordinal stays 0.
 */
package app.tvdetails;

import app.storage.StorageType;

public abstract class StorageTypeMap {
    public static final int[] $SwitchMap$app$storage$StorageType;

    // Maps storage type ordinals to switch branch numbers.
    static {
        int[] map = new int[StorageType.values().length];
        try {
            StorageType type = StorageType.Disk;
            // A NoSuchFieldError from the enum reference skips only this entry.
            map[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            StorageType type = StorageType.Disk;
            map[1] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$storage$StorageType = map;
    }
}
