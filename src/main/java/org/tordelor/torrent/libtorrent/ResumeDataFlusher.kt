/*
 * Applies one of two actions to a torrent's resume directory, chosen by caseId at construction and
 * run on the File passed to invoke.
 */
package org.tordelor.torrent.libtorrent

import kotlin.Function1
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption

/**
 * Действие над каталогом resume-данных: [caseId] 0 — fsync файла и каталога,
 * иначе — удаление resume-файлов и отметка ожидающих записей каталога.
 */
internal class ResumeDataFlusher(
    private val store: ResumeFileStore,
    private val caseId: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any? = when (caseId) {
        0 -> {
            val file = p0 as File
            // The resume file is synced before the directory entry, and any IOException from
            // either step turns the result into false.
            try {
                val resume = ResumeFileStore.resumeFileOf(file)
                if (resume.isFile) {
                    RandomAccessFile(resume, "r").use { raf ->
                        raf.fd.sync()
                    }
                }
                if (file.isDirectory) {
                    FileChannel.open(file.toPath(), StandardOpenOption.READ).use { fch ->
                        fch.force(true)
                    }
                }
                true
            } catch (e: IOException) {
                false
            }
        }
        else -> {
            val dir = p0 as File
            val rf = ResumeFileStore.resumeFileOf(dir)
            val legacy = File(dir, "resume.boot")
            // A missing file counts as released, so the result is false only when an existing file
            // fails to delete.
            val releasedA = if (rf.exists()) rf.delete() else true
            val releasedB = if (legacy.exists()) legacy.delete() else true
            // Under the writes lock, the keys whose location directory equals dir are collected
            // into a list first, and then each of those entries has its count raised by one.
            synchronized(store.receiptSizes) {
                val pointers = store.receiptSizes.keys.filter { p -> p.pool.directory == dir }
                for (p in pointers) {
                    store.receiptSizes.merge(p, 1L) { a, b -> (a as Long) + (b as Long) }
                }
                releasedA && releasedB
            }
        }
    }
}
