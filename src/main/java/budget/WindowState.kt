/*
 * Where the disk budget's release window stands. Only in Binding does a release pass free
 * pieces; Open means the file is under its cut, Withdrawn that there is no limit to hold to.
 */
package budget

enum class WindowState {
    Open,
    Binding,
    Withdrawn,
}
