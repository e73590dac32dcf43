/*
 * Removes .apk and .part regular files from one directory without recursing; subdirectories are
 * skipped, and a missing directory or a failed listing does nothing.
 */
package app.update

import java.io.File

/**
 * Deletes `.apk` and `.part` files from [updatesDir].
 *
 * @param updatesDir the directory to scan.
 * @param isCancelled probe called before each iteration.
 */
object UpdateCleaner {

    fun deleteStaleFiles(
        updatesDir: File,
        isCancelled: () -> Boolean,
    ) {
        if (!updatesDir.isDirectory()) return
        updatesDir.listFiles()?.forEach iteration@ { entry ->
            if (isCancelled()) return
            if (!entry.isFile()) return@iteration
            val name = entry.name
            // APK files and any `.part` files.
            if (name.endsWith(".apk") || name.endsWith(".part")) {
                entry.delete()
            }
        }
    }

}
