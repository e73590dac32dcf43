/*
 * Wraps another okio FileSystem and forwards every call to it unchanged, with three exceptions:
 * opening a write sink first creates the file's parent directories, directory listings come back
 * sorted, and metadata that carries a symlink target is rebuilt field by field. Callers hold only
 * this wrapper, and the delegate performs all real I/O.
 */
package app.storage

import okio.FileMetadata
import okio.FileSystem
import okio.Path
import okio.Sink

/**
 * 将所有操作委托给另一个文件系统，写入文件前会先创建其父目录。
 *
 * @param delegate 此装饰器处理输入和输出的底层文件系统。
 */
class ForwardingFileSystem(
    @get:JvmName("delegate") val delegate: FileSystem,
) : FileSystem() {
    override fun sink(file: Path, mustCreate: Boolean): Sink {
        // This runs before the delegate opens the sink, so writing a/b/c.txt creates a/b first; a
        // root path has no parent and skips this step.
        file.parent?.let { createDirectories(it) }
        return delegate.sink(file, mustCreate)
    }

    override fun appendingSink(file: Path) = delegate.appendingSink(file)

    override fun atomicMove(source: Path, target: Path) = delegate.atomicMove(source, target)

    override fun createDirectory(dir: Path) = delegate.createDirectory(dir)

    override fun delete(path: Path) = delegate.delete(path)

    override fun list(dir: Path): List<Path> {
        // 返回排序后的副本
        return delegate.list(dir).toMutableList().apply { sort() }
    }

    override fun metadataOrNull(path: Path): FileMetadata? {
        // 仅在存在符号链接目标时重新构建元数据
        return delegate.metadataOrNull(path)?.run {
            // When symlinkTarget is null, the delegate's object is returned as is; otherwise every
            // field, extras included, is copied unchanged into a new instance.
            if (symlinkTarget == null) this else FileMetadata(
                isRegularFile = isRegularFile,
                isDirectory = isDirectory,
                symlinkTarget = symlinkTarget,
                size = size,
                createdAtMillis = createdAtMillis,
                lastModifiedAtMillis = lastModifiedAtMillis,
                lastAccessedAtMillis = lastAccessedAtMillis,
                extras = extras,
            )
        }
    }

    override fun openReadOnly(file: Path) = delegate.openReadOnly(file)

    override fun openReadWrite(file: Path) = delegate.openReadWrite(file)

    override fun source(file: Path) = delegate.source(file)

    override fun toString() = "${this::class.simpleName}($delegate)"
}
