/*
 * Forwards close to a wrapped EntryEditor, releasing the entry pin that editor holds.
 */
package app.storage;

public final class EditorCloser implements AutoCloseable {
    public final EntryEditor editor;

    public EditorCloser(EntryEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void close() {
        this.editor.close();
    }
}
